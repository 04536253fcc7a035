package com.lorberix.base.permission;

/**
 * 权限申请回调监听
 *
 */
public interface PermissionResultCallBack {
    /**
     *  有权限需要申请时，在发起系统权限申请前回调
     *  一般可以先向用户展示申请原因，
     *  再调用request.proceed()启动系统权限申请

     * @param request 用于继续进行权限请求或取消权限申请
     */
    void onRationalShow(PermissionRequest request);

    /**
     * 权限申请结果中有被设为不再询问的权限时回调本接口
     *
     * @param permissions permissions是被禁止询问的权限组
     */
    void onNeverAskAgain(String... permissions);

    /**
     * 所有权限申请流程进行完后没有权限被拒绝
     */
    void onPermissionGranted();

    /**
     * 所有权限申请流程进行完后有的权限被拒绝
     *
     * @param permissions permissions是被拒绝的权限组
     */
    void onPermissionDenied(String... permissions);


}
