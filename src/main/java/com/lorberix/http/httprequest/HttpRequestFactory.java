/*
 * Builds HttpRequest clients that all share one Config. The static block runs once, on first use
 * of the class, and reads the application context from ContextHolder, so that context must already
 * be set. It also installs a cookie manager as the process-wide default CookieHandler, which
 * getCookieHandler then returns.
 */
package com.lorberix.http.httprequest;

import android.content.Context;
import android.webkit.CookieManager;

import com.lorberix.base.ContextHolder;
import com.lorberix.http.httprequest.OkHttp.OkHttpRequestImpl;
import com.lorberix.http.httprequest.cookie.XhrWebkitCookieManager;

import java.net.CookieHandler;

public class HttpRequestFactory {

    private String TAG = "HttpRequestFactory";

    private static Config sConfig;

    static {
        init(ContextHolder.getApplicationContext());
    }

    private static void init(Context context) {
        sConfig = new Config(context);
        XhrWebkitCookieManager cookieManager = new XhrWebkitCookieManager(context);
        CookieHandler.setDefault(cookieManager);
    }

    public static HttpRequest create() {
        return new OkHttpRequestImpl(sConfig);
    }

    public static CookieHandler getCookieHandler() {
        return CookieHandler.getDefault();
    }

    public static void clearCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

}
