/*
 * Carries out one system permission request for PermissionHelper. It asks for every permission in
 * its intent at once and records which were denied and which were newly set to never ask again. It
 * then opens the settings screen for each WRITE_SETTINGS or SYSTEM_ALERT_WINDOW permission in turn
 * and rechecks each one on return. When no special permission is left, handleResult passes both
 * lists and the current intent's request code to PermissionHelper.onRequestPermissionResult and
 * finishes.
 */
package com.lorberix.base.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionHelperActivity extends Activity {

    private static final String TAG = "PermissionHelpActivity";

    /**
     * Result codes for the two settings screens; they differ so that onActivityResult can tell
     * which permission to recheck.
     */
    public static final int REQUEST_CODE_WRITE_SETTING = 0x01;

    public static final int REQUEST_CODE_ALERT_WINDOW = 0x02;

    /**
     * Permissions that had a rationale to show before the request, meaning they were denied
     * earlier without never-ask; this list is saved across recreation.
     */
    private ArrayList<String> mShouldRequestList = null;

    /**
     * Special permissions still to be sent to their settings screens; handleResult takes them from
     * the end.
     */
    private ArrayList<String> mSpecialPermissionList = null;

    /**
     * 该Activity申请的所有权限中被拒绝的权限
     */
    private ArrayList<String> mDeniedPermissions = new ArrayList<>();


    /**
     * Always a subset of mDeniedPermissions: entries are added only together with a denial and
     * removed when a settings screen grants the permission.
     */
    private ArrayList<String> mNeverAskPermissions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "PermissionHelpActivityonCreate");
        // Runs only on a fresh start, so a recreated activity does not request again; it takes
        // back the lists of the request still showing.
        if (null == savedInstanceState) {
            handleRequestPermissionsIntent(getIntent());
        } else {
            mShouldRequestList = savedInstanceState.getStringArrayList("shouldRequestList");
            mSpecialPermissionList = savedInstanceState.getStringArrayList("specialPermissionList");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("shouldRequestList", mShouldRequestList);
        outState.putStringArrayList("specialPermissionList", mSpecialPermissionList);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleResult reads the request code from getIntent().
        setIntent(intent);
        handleRequestPermissionsIntent(intent);
    }
    /**
     * 处理权限申请请求
     * @param intent 带有请求权限及申请唯一ID用于标识Activity的Intent
     */
    private void handleRequestPermissionsIntent(Intent intent) {
        // Special permissions are passed to requestPermissions along with the rest; their real
        // state is decided by onActivityResult after their settings screens.
        String[] permissions = intent.getStringArrayExtra("permissions");
       mShouldRequestList = new ArrayList<>();
        for (String permissionName : permissions) {
            // record permissions that were denied before but may still be asked,
            // so a later denial without rationale means "never ask again"
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                mShouldRequestList.add(permissionName);
            }
            // create special permission list, so special permission
            // direct to the setting activity
            if (Manifest.permission.WRITE_SETTINGS.equals(permissionName)
                    || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)) {
                // Created lazily, so the list stays null when the intent holds no special
                // permission, which handleResult treats as none left.
                if (mSpecialPermissionList == null) {
                    mSpecialPermissionList = new ArrayList<>();
                }
                mSpecialPermissionList.add(permissionName);
            }
        }
        // A missing extra falls back to 0, the same default handleResult uses.
        int requestCode = intent.getIntExtra("requestCode", 0);
        // The answer arrives in onRequestPermissionsResult; the requestCode argument passed there
        // is not used.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Example: CAMERA had a rationale before the request, so it is in mShouldRequestList. If
        // the user denies it and ticks never ask, the rationale check now returns false and CAMERA
        // goes into both lists. A first-time denial goes only into mDeniedPermissions.
        for (int i = 0; i < permissions.length; i++) {
            //将拒绝权限直接写入mDeniedPermissions
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                mDeniedPermissions.add(permissions[i]);
                if (mShouldRequestList.contains(permissions[i]) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
                    mNeverAskPermissions.add(permissions[i]);
                }
            }
        }

        // handle remaining special permissions, or report the result
        handleResult();
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void handleResult(){
        // judge if still have some special permission
        if (mSpecialPermissionList == null || mSpecialPermissionList.size() == 0) {
            int requestCode = getIntent().getIntExtra("requestCode", 0);
            PermissionHelper.onRequestPermissionResult(requestCode, mDeniedPermissions, mNeverAskPermissions);
            // Finishing after the report closes the helper only once the whole request, special
            // permissions included, is settled.
            finish();
        } else {
            // if have special permission left, then redirect user to the corresponding setting activity
            String permissionName = mSpecialPermissionList.remove(mSpecialPermissionList.size() - 1);
            // Each settings screen's result comes back to onActivityResult, which rechecks and
            // calls handleResult again, so the list drains one entry per round trip.
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ALERT_WINDOW);
            } else if (Manifest.permission.WRITE_SETTINGS.equals(permissionName)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTING);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTING:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A grant on the settings screen clears any denial recorded from the system
                    // dialog; otherwise the denial is added once, without duplicates.
                    if (!Settings.System.canWrite(this)) {
                        if (!mDeniedPermissions.contains(Manifest.permission.WRITE_SETTINGS)) {
                            mDeniedPermissions.add(Manifest.permission.WRITE_SETTINGS);
                        }
                    } else {
                        mDeniedPermissions.remove(Manifest.permission.WRITE_SETTINGS);
                        mNeverAskPermissions.remove(Manifest.permission.WRITE_SETTINGS);
                    }
                    handleResult();
                }
                break;
            case REQUEST_CODE_ALERT_WINDOW:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same recheck as above, using the overlay check.
                    if (!Settings.canDrawOverlays(this)) {
                        if (!mDeniedPermissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                            mDeniedPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                        }
                    } else {
                        mDeniedPermissions.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
                        mNeverAskPermissions.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }
                    handleResult();
                }
                break;
            default:
                break;
        }
    }

}
