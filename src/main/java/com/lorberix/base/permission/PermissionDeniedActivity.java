/*
 * Shows a dialog that cannot be cancelled, telling the user which denied permissions to enable in
 * settings; it is built from the permissions array and the optional message in the launching
 * intent. The positive button tries progressively broader settings screens and the negative button
 * just closes. Both buttons finish the activity, as does an intent with no permissions.
 */
package com.lorberix.base.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Window;

public class PermissionDeniedActivity extends Activity {

    private static final String TAG = "PermDeniedActivity";

    public static final int REQUEST_CODE_START_APP_SETTING = 3;

    public static final String DENIED_MESSAGE_EXTRA = "denied_message_extra";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "PermDeniedActivityonCreate");
        // Only a fresh start reads the intent, so recreation after a configuration change does not
        // build the dialog again.
        if (null == savedInstanceState) {
            handleOnPermissionDeniedIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new denial delivered to a running instance shows its own dialog.
        handleOnPermissionDeniedIntent(intent);
    }

    private void handleOnPermissionDeniedIntent(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissions");
        String msg = intent.getStringExtra(DENIED_MESSAGE_EXTRA);
        if (msg == null){
            msg = "由于一些必要的权限被拒绝了，相应的功能无法使用！";
        }

        // Nothing to show, so the activity closes without a dialog.
        if (permissions == null || permissions.length < 1 ){
            finish();
            return;
        }

        AlertDialog.Builder builder;
        // The Material light alert theme exists from Lollipop on; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        StringBuilder permissionNames = new StringBuilder();
        for (String permission : permissions){
            permissionNames.append(PermissionHelper.getPermissionExplain(permission)).append("、");
        }
        // Drops the trailing separator: for example, CAMERA and RECORD_AUDIO give "相机、麦克风、", which
        // becomes "相机、麦克风". The array is non-empty here, so there is always a character to delete.
        permissionNames.deleteCharAt(permissionNames.length() - 1);

        SpannableStringBuilder message = new SpannableStringBuilder(msg + "请前往设置中打开");
        // Start offset of the names, so that only the names are colored red.
        int start = message.length();
        message.append(permissionNames);
        message.setSpan(new ForegroundColorSpan(Color.RED), start, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("权限后使用。");
        builder.setMessage(message);

        builder
                .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        // 依次尝试应用详情页、应用列表页、系统设置页, 最后总是关闭本页面
                        try {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            // Each attempt falls through to the next only if starting the activity
                            // throws, for example when no screen handles the action.
                            startActivityForResult(intent, REQUEST_CODE_START_APP_SETTING);
                            return;
                        } catch (Exception ignored) {
                            try {
                                intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_START_APP_SETTING);
                            } catch (Exception ignored1) {
                                try {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, REQUEST_CODE_START_APP_SETTING);
                                } catch (Exception ignored2) {
                                }
                            }
                        } finally {
                            // Runs in every path, including after the return above, so the
                            // activity closes whichever settings screen was opened.
                            finish();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        finish();
                    }
                });
        // Back cannot dismiss the dialog; the user must pick a button, and each button finishes
        // the activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

}
