// Stand-in for the Umeng social SDK (sign-in and sharing; not served by any registry): see README.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in answers with this device's account on the platform; sharing succeeds only when the
 * platform's app is installed. Results are posted to the main thread, as after a return from the
 * platform's app.
 */
public class UMShareAPI {
    private static UMShareAPI sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform,
                                final UMAuthListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!PlatformConfig.isConfigured(platform)) {
                    listener.onError(platform, new IllegalStateException(platform + " is not configured"));
                    return;
                }
                String device = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (device == null) {
                    device = Integer.toHexString(Build.FINGERPRINT.hashCode());
                }
                // Only uid and name are filled; the Umeng SDK's result also has keys such as
                // iconurl and gender.
                Map<String, String> info = new HashMap<>();
                info.put("uid", platform.name().toLowerCase() + "_" + device);
                info.put("name", platform.name().toLowerCase() + "_" + device.substring(Math.max(0, device.length() - 4)));
                listener.onComplete(platform, info);
            }
        });
    }

    public void share(final Activity activity, final SHARE_MEDIA platform, String url, String title,
                      String text, final UMShareListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PlatformConfig.isConfigured(platform) && isInstall(activity, platform)) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalStateException(platform + " app is not installed"));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform app is started by this stand-in, so no result is pending.
    }
}
