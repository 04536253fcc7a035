/*
 * Wraps the UMeng social SDK in one shared instance for third-party login, link sharing and
 * install checks. The config methods register each platform's keys with PlatformConfig and should
 * run before verify or shareToPlatform use that platform. Every call turns the caller's int
 * platform code into a SHARE_MEDIA through toMedia, and SDK results reach the caller through the
 * iAuthStatus or iShareStatus callbacks. The hosting activity forwards its onActivityResult here,
 * so the SDK receives the results of screens it launched.
 */
package com.lorberix.share;

import android.app.Activity;
import android.content.Intent;

import com.lorberix.uikit.dialog.ShareDialog;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 分享和第三方登录管理类. 平台编号与 ShareDialog 的一致 (SHARE_WEIXIN, SHARE_FRIEND, SHARE_WEIBO, SHARE_QQ).
 */
public class ShareManager {

    public interface iAuthStatus {
        void success(Map<String, String> infoMap);

        void error();

        void cancel();
    }

    public interface iShareStatus {
        void success();

        void error();

        void cancel();
    }

    private static ShareManager mInstance;

    /**
     * One listener for all shares: set it before shareToPlatform, and a later setShareStatus
     * replaces it for any share still waiting.
     */
    private iShareStatus mShareStatus;

    /**
     * synchronized so two threads calling it first cannot create two instances.
     */
    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private ShareManager() {
    }

    public void configWeibo(String appKey, String appSecret, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appKey, appSecret, redirectUrl);
    }

    public void configQQ(String appId, String appKey) {
        PlatformConfig.setQQZone(appId, appKey);
    }

    public void configWeixin(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    /**
     * 第三方授权并获取用户信息 (uid, name, iconurl)
     */
    public void verify(final iAuthStatus authStatus, Activity activity, int platform) {
        // The listener is made per call, so each verify reports only to its own authStatus;
        // authStatus is called without a null check, so it must not be null.
        UMShareAPI.get(activity).getPlatformInfo(activity, toMedia(platform), new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, Map<String, String> data) {
                authStatus.success(data);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                authStatus.error();
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                authStatus.cancel();
            }
        });
    }

    public boolean isInstalled(Activity activity, int platform) {
        return UMShareAPI.get(activity).isInstall(activity, toMedia(platform));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void setShareStatus(iShareStatus shareStatus) {
        mShareStatus = shareStatus;
    }

    /**
     * 分享链接到平台, 结果通知 setShareStatus 设置的回调
     */
    public void shareToPlatform(int shareType, String url, String title, String desc, Activity activity) {
        // mShareStatus is read when the result arrives, not when sharing starts, and a null
        // listener just drops the result.
        UMShareAPI.get(activity).share(activity, toMedia(shareType), url, title, desc, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA media) {
                if (mShareStatus != null) {
                    mShareStatus.success();
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                if (mShareStatus != null) {
                    mShareStatus.error();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                if (mShareStatus != null) {
                    mShareStatus.cancel();
                }
            }
        });
    }

    private static SHARE_MEDIA toMedia(int platform) {
        switch (platform) {
            case ShareDialog.SHARE_FRIEND:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case ShareDialog.SHARE_WEIBO:
                return SHARE_MEDIA.SINA;
            case ShareDialog.SHARE_QQ:
                return SHARE_MEDIA.QQ;
            // Any code other than the three matched, including SHARE_WEIXIN, maps to WeChat chat;
            // e.g. an unknown 99 also shares to WEIXIN.
            default:
                return SHARE_MEDIA.WEIXIN;
        }
    }
}
