/*
 * Default denied handling: starts PermissionDeniedActivity in a new task, passing the denied
 * permissions and, when a subclass set it, the message.
 */
package com.lorberix.base.permission;

import android.content.Context;
import android.content.Intent;

public abstract class AbsPermissionResultCallBack extends BasePermissionResultCallBack {
    /**
     * Read once when the class loads; if the helper had no context yet, it stays null and a denial
     * shows nothing.
     */
    private static Context mContext = PermissionHelper.getApplicationContext();
    protected String message;

    @Override
    public void onPermissionDenied(String... permissions) {
        if (mContext != null){
            Intent intent = new Intent(mContext, PermissionDeniedActivity.class);
            intent.putExtra("permissions", permissions);
            if (message != null){
                intent.putExtra(PermissionDeniedActivity.DENIED_MESSAGE_EXTRA, message);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

}
