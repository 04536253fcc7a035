// Stand-in for the Umeng social SDK (sign-in and sharing; not served by any registry): see README.
package com.umeng.socialize.bean;

/**
 * The platforms, each with the package of its app on the device.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    QQ("com.tencent.mobileqq");

    private final String mAppPackage;

    SHARE_MEDIA(String appPackage) {
        mAppPackage = appPackage;
    }

    public String getAppPackage() {
        return mAppPackage;
    }
}
