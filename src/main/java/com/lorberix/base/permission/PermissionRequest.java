package com.lorberix.base.permission;

/**
 * 权限申请请求对外接口.
 *
 */
public interface PermissionRequest {

    /**
     * 继续进行本次权限申请的系统请求
     */
    void proceed();

    /**
     * 取消请求
     */
    void cancel();
}
