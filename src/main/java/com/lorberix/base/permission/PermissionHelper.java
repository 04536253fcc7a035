/*
 * Runs a permission request in stages. request filters out permissions already held and, if any
 * remain, wraps them in a PermissionRequestImpl and hands it to the callback's onRationalShow.
 * Calling proceed on that object registers it under a fresh request code in sRequests and starts
 * PermissionHelperActivity. That activity reports back through onRequestPermissionResult, which
 * looks the request up by code, removes it, rechecks the original permissions and calls the
 * callback's never-ask, denied or granted methods. Shared state is static, and request must be
 * called on the main thread.
 */
package com.lorberix.base.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.lorberix.base.ContextHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * permission 框架的对外接口
 *
 */
public class PermissionHelper {


    /**
     * Taken from ContextHolder when this class loads, so BaseFramework.init must run before the
     * class is first used; otherwise this stays null and request throws.
     */
    private static Context sApplicationContext = ContextHolder.getApplicationContext();


    /**
     * Pending requests keyed by request code; entries are added in proceed and removed when the
     * result arrives.
     */
    private static SparseArray<PermissionRequestImpl> sRequests = new SparseArray<>();



    private static AtomicInteger sRequestCodeGen = new AtomicInteger(1);



    /**
     * The first call returns 1, and each later call returns one more than the last.
     */
    private static int getRequestCode() {
        return sRequestCodeGen.getAndIncrement();
    }



    public static Context getApplicationContext(){
        return sApplicationContext;
    }


    /**
     * 发起权限请求.
     *
     * @param permissions  权限组
     * @param callBack     权限申请回调接口
     */
    public static void request(@NonNull String[] permissions, @NonNull PermissionResultCallBack callBack) {
        if (sApplicationContext == null){
            throw new RuntimeException("Before call PermissionHelper.request()," +
                    " you must call PermissionHelper.init() once to set a context!");
        }

        // Callbacks below may run synchronously on this thread, and sRequests is a plain
        // SparseArray, so requests are confined to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()){
            throw new RuntimeException("request permission only can run in MainThread!");
        }


        // 1 just grant accessed when permission array length is 0
        if (permissions.length == 0){
            callBack.onPermissionGranted();
            return;
        }

        // 2 just grant accessed when SDK version less then 23(6.0)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            callBack.onPermissionGranted();
            return;
        }

        // 3 check whether it need to request permission
        String[] needReqPermissions = getPermissionListNeedReq(permissions);
        if (needReqPermissions == null || needReqPermissions.length == 0){
            // if all permission is granted, notify the caller.
            callBack.onPermissionGranted();
            return;
        }

        // 4  some permission need to request, so create a PermissionRequestImpl and
        // set relate information to the instance. When user want to proceed, they can call
        // PermissionRequestImpl.proceed() to request permission; and call PermissionRequestImpl.cancel()
        // to cancel permission requesting.
        PermissionRequestImpl request = new PermissionRequestImpl(permissions, needReqPermissions,
                callBack);

        // 5 callback "onRationalShow" first, so the caller can show a explanation to the user,
        // then we proceed a system permission request
        callBack.onRationalShow(request);
    }


    /**
     * 启动PermissionHelperActivity 进行权限申请.
     *
     * @param permission  权限申请组
     * @param requestCode 权限申请唯一ID
     */
    private static void requestPermissions(String[] permission, int requestCode) {
        // Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start the activity
        // from outside an activity.
        Intent intent = new Intent(sApplicationContext, PermissionHelperActivity.class);
        intent.putExtra("permissions", permission);
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sApplicationContext.startActivity(intent);
    }


    /**
     * Returns only the permissions not yet held, or null when none remain. WRITE_SETTINGS and
     * SYSTEM_ALERT_WINDOW are checked through their own Settings calls and are never added below
     * Android M.
     */
    private static String[] getPermissionListNeedReq(String[] permissions){
        ArrayList<String> needReqPermissions = new ArrayList<>();
        for (String permissionName : permissions){
            if (Manifest.permission.WRITE_SETTINGS.equals(permissionName)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (!Settings.System.canWrite(sApplicationContext)){
                        needReqPermissions.add(permissionName);
                    }
                }
            } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (!Settings.canDrawOverlays(sApplicationContext)){
                        needReqPermissions.add(permissionName);
                    }
                }
            } else {
                // Every other permission is kept unless it reports PERMISSION_GRANTED.
                int checkRes = ContextCompat.checkSelfPermission(sApplicationContext, permissionName);
                if (checkRes != PackageManager.PERMISSION_GRANTED){
                    needReqPermissions.add(permissionName);
                }
            }

        }

        String[] needReqPermissionArray = null;
        if (needReqPermissions.size() != 0){
            needReqPermissionArray = needReqPermissions.toArray(new String[needReqPermissions.size()]);
        }

        return needReqPermissionArray;
    }


    /**
     * PermissionHelperActivity处理完权限申请后，调用此方法来结束权限申请通知调用者
     *
     * @param requestCode PermissionHelperActivity申请权限时传入的ID，用于标识是哪一个请求
     * @param deniedPermissions  该组请求中包含的被拒绝的权限
     */
    static void onRequestPermissionResult(int requestCode, ArrayList<String> deniedPermissions
        ,ArrayList<String> neverAskPermissions){
        // The entry is removed before the callbacks run, so each code is answered at most once and
        // an unknown code is ignored.
        PermissionRequestImpl request = sRequests.get(requestCode);
        sRequests.remove(requestCode);

        if (request != null) {
            // Rechecks the full original list, not just what the activity asked for, so any
            // permission that is still missing is caught.
            String[] stillNeedReqPermissions = getPermissionListNeedReq(request.mPermissions);
            // Never-ask permissions are reported before the denied or granted call. The activity
            // adds them only together with a denial, so onPermissionDenied follows.
            if (neverAskPermissions.size() > 0){
                request.mResultCallBack.onNeverAskAgain(neverAskPermissions.toArray(new String[neverAskPermissions.size()]));
            }
            if (deniedPermissions.size() > 0){
                request.mResultCallBack.onPermissionDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            } else {
                // With no reported denials, any permission still not held is reported as denied;
                // otherwise the request counts as granted.
                if (stillNeedReqPermissions != null && stillNeedReqPermissions.length > 0){
                    request.mResultCallBack.onPermissionDenied(stillNeedReqPermissions);
                } else {
                    request.mResultCallBack.onPermissionGranted();
                }
            }
        }
    }

    /**
     * 获取到权限名称的解释，可用于对用户权限申请失败进行提示
     *
     * @param permission 权限名
     * @return 权限的解释
     */
    public static String getPermissionExplain(String permission){

        // Returns null for null and a group name shared by related permissions for known ones; for
        // example, READ_SMS and SEND_SMS both give 短信. Any other name gets a blank string.
        if (permission == null){
            return null;
        } else if (permission.equals(Manifest.permission.READ_CALENDAR) || permission.equals(Manifest.permission.WRITE_CALENDAR)){
            return "日历";
        } else if (permission.equals(Manifest.permission.CAMERA)){
            return "相机";
        } else if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS)
             || permission.equals(Manifest.permission.GET_ACCOUNTS)){
            return "通讯录";
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            return "位置信息";
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)){
            return "麦克风";
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)
                || permission.equals(Manifest.permission.CALL_PHONE)
                || permission.equals(Manifest.permission.READ_CALL_LOG)
                || permission.equals(Manifest.permission.WRITE_CALL_LOG)
                || permission.equals(Manifest.permission.ADD_VOICEMAIL)
                || permission.equals(Manifest.permission.USE_SIP)
                || permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)){
            return "电话";
        } else if (permission.equals(Manifest.permission.BODY_SENSORS)){
            return "身体传感器";
        } else if (permission.equals(Manifest.permission.SEND_SMS)
                || permission.equals(Manifest.permission.RECEIVE_SMS)
                || permission.equals(Manifest.permission.READ_SMS)
                || permission.equals(Manifest.permission.RECEIVE_WAP_PUSH)
                || permission.equals(Manifest.permission.RECEIVE_MMS)){
            return "短信";
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return "存储空间";
        } else {
            return "";
        }
    }


    /**
     * Created for each request call that has something to ask: proceed starts the system request,
     * and cancel reports the filtered permissions as denied without asking.
     */
    private static class PermissionRequestImpl implements PermissionRequest {
        // 全部权限
        private String[] mPermissions = null;
        // 需要申请的权限
        private String[] mNeedReqPermissions = null;
        // 回调接口
        private PermissionResultCallBack mResultCallBack = null;

        public PermissionRequestImpl(String[] permissions, String[] needReqPermissions,
                                     PermissionResultCallBack resultCallBack) {
            mPermissions = permissions;
            mResultCallBack = resultCallBack;
            mNeedReqPermissions = needReqPermissions;
        }

        @Override
        public void proceed() {
            // Masked to 0..32767; for example, the 32769th proceed gets 32769 from the counter,
            // and 32769 & 0x7fff = 1, so codes wrap around.
            int requestCode = getRequestCode() & 0x7fff;
            sRequests.put(requestCode, this);
            requestPermissions(mNeedReqPermissions, requestCode);
        }

        @Override
        public void cancel() {
            // Reports only the permissions that were missing, not the ones already held.
            mResultCallBack.onPermissionDenied(mNeedReqPermissions);
        }
    }
}
