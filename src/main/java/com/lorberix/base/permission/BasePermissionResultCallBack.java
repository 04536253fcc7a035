/*
 * Default callback behavior: any rationale is skipped by proceeding at once, and on
 * never-ask-again each permission's display name is stored as a true flag in the private
 * preferences file named by NEVER_ASK_PERMISSIONS. onPermissionDenied and onPermissionGranted are
 * left to subclasses.
 */
package com.lorberix.base.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorberix.base.ContextHolder;

/**
 * 权限申请结果回调基础实现类
 * 实现了onRationalShow, onNeverAskAgain方法
 * onPermissionDenied由子类实现。
 */
public abstract class BasePermissionResultCallBack implements PermissionResultCallBack {

    public static final String NEVER_ASK_PERMISSIONS = "never_ask_permissions";

    /**
     * 显示自定义使用原因前会调用本方法
     * 业务层可以不重写
     * 默认直接调用request.proceed()继续申请
     * @param request request.proceed()会继续权限申请
     */
    @Override
    public void onRationalShow(PermissionRequest request) {
        // Starts the system request right away without showing any explanation first.
        request.proceed();
    }

    /**
     * 权限申请的结果里有不再询问的权限时会回调本方法
     * 业务层可以不重写
     * @param permissions permissions是被禁止询问的权限组
     */
    @Override
    public void onNeverAskAgain(String... permissions) {
        //将not ask的list记录下来，以备将来可能会用到
        SharedPreferences preferences = ContextHolder.getApplicationContext().getSharedPreferences(NEVER_ASK_PERMISSIONS,
                Context.MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            for (String permission : permissions
                    ) {
                // Keys are display names, so permissions that share a group name, such as
                // READ_CONTACTS and GET_ACCOUNTS, write the same key.
                editor.putBoolean(PermissionHelper.getPermissionExplain(permission), true);
            }
            editor.apply();
        }
    }
}
