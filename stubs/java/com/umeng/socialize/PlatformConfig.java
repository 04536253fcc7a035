// Stand-in for the Umeng social SDK (sign-in and sharing; not served by any registry): see README.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

/**
 * Keeps which platforms the app has configured; the others refuse sign-in and sharing.
 */
public class PlatformConfig {
    private static final Set<SHARE_MEDIA> sConfigured = EnumSet.noneOf(SHARE_MEDIA.class);

    /**
     * Keys passed here are ignored; the Umeng SDK keeps them for its calls to the platform.
     */
    public static synchronized void setWeixin(String appId, String appSecret) {
        sConfigured.add(SHARE_MEDIA.WEIXIN);
        sConfigured.add(SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sConfigured.add(SHARE_MEDIA.SINA);
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        sConfigured.add(SHARE_MEDIA.QQ);
    }

    static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return sConfigured.contains(platform);
    }
}
