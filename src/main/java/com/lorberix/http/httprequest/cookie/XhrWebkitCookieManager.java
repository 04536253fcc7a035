/*
 * Bridges the Java cookie handler used by the HTTP stack and the WebKit cookie store. On each
 * request the stored cookie string for the URL becomes one Cookie header. On each response the
 * Set-Cookie values are written back into WebKit. The instance holds no cookies of its own; the
 * process-wide WebKit manager is the only state, shared with every WebView.
 */
package com.lorberix.http.httprequest.cookie;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieHandler that keeps its cookies in the WebKit CookieManager, so HTTP requests and
 * WebViews share one cookie store. Clearing the WebKit cookies clears the HTTP cookies too.
 */
public class XhrWebkitCookieManager extends CookieHandler {

    /**
     * The process-wide WebKit instance; every handler created here points at the same store.
     */
    private final CookieManager mWebkitCookieManager;

    public XhrWebkitCookieManager(Context context) {
        // Before API 21 the WebKit CookieManager needs a CookieSyncManager to exist first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        mWebkitCookieManager = CookieManager.getInstance();
        // Without this, WebKit would drop the cookies that put() stores.
        mWebkitCookieManager.setAcceptCookie(true);
    }

    /**
     * Never returns null: an empty map when WebKit has no cookie for the URI, otherwise
     * {"Cookie": ["a=1; b=2"]}.
     */
    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // A null map would otherwise fail later in a less clear way; the handler contract forbids
        // nulls here.
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> cookieHeaders = new HashMap<String, List<String>>();
        // WebKit matches the cookies to the full URL string, scheme and path included, and returns
        // them already joined.
        String cookie = mWebkitCookieManager.getCookie(uri.toString());
        // A null or empty string adds no header rather than an empty Cookie line.
        if (!TextUtils.isEmpty(cookie)) {
            List<String> values = new ArrayList<String>();
            values.add(cookie);
            cookieHeaders.put("Cookie", values);
        }
        return cookieHeaders;
    }

    /**
     * Stores every Set-Cookie and Set-Cookie2 value of the response for the URI. Other headers
     * are ignored.
     */
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        // Cookies are stored under the response URL; each value carries its own domain and path
        // attributes.
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            // Header names are case-insensitive; the status line comes with a null key.
            if (key == null || entry.getValue() == null
                    || !(key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            // Each value is stored on its own, so a response setting three cookies makes three
            // setCookie calls.
            for (String value : entry.getValue()) {
                if (value != null) {
                    mWebkitCookieManager.setCookie(url, value);
                }
            }
        }
    }
}
