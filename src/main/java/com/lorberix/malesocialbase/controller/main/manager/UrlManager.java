/*
 * Checks whether a link string is a web address. The text is trimmed and parsed as a URI, and it
 * passes only with an http or https scheme, in any letter case, and a non-empty host.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Decides what a banner link does.
 */
public class UrlManager {

    /**
     * True when clickUrl is an http or https link with a host, which the caller opens in the web
     * page. An empty or other link opens nothing.
     */
    public static boolean parseUrl(Context context, String clickUrl) {
        if (TextUtils.isEmpty(clickUrl)) {
            return false;
        }
        Uri uri = Uri.parse(clickUrl.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
