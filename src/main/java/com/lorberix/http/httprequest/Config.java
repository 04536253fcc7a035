/*
 * Reads HTTP client settings from the Android resources of the context it is given: timeout arrays
 * for normal, download and upload requests, SSL verification, and the cache switch and size. Every
 * accessor reads the resource again on each call, so nothing is held but the context.
 */
package com.lorberix.http.httprequest;

import android.content.Context;

import com.lorberix.http.R;

import java.io.File;

public class Config {
    public static final String USER_AGENT = "User-Agent";
    public static final String CHANNEL = "channel";
    public static final String ENV_PARAMS = "EnvParams";

    private static String sUserAgent;
    private Context mContext;

    public Config(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
    }

    public int[] normalTimeoutMs() {
        return mContext.getResources().getIntArray(R.array.xhr_normal_timeoutMs);
    }

    public int[] downloadTimeoutMs() {
        return mContext.getResources().getIntArray(R.array.xhr_download_timeoutMs);
    }

    public int[] uploadTimeoutMs() {
        return mContext.getResources().getIntArray(R.array.xhr_upload_timeoutMs);
    }

    /**
     * Verification stays on for any value except "false" in any letter case, so an empty or
     * misspelled value keeps it enabled.
     */
    public boolean enableSSLVerification() {
        if ("false".equalsIgnoreCase(mContext.getString(R.string.xhr_sslVerification)))
            return false;
        return true;
    }

    /**
     * Unlike SSL verification, caching defaults off: only "true", in any letter case, enables it.
     */
    public boolean enableCache() {
        return "true".equalsIgnoreCase(mContext.getString(R.string.xhr_enableCache));
    }

    /**
     * Throws NumberFormatException unless the resource is a plain decimal integer.
     */
    public int cacheMaxSize() {
        return Integer.parseInt(mContext.getString(R.string.xhr_cacheMaxSize));
    }

    public File cacheDir() {
        File dir = mContext.getCacheDir();
        return dir != null ? new File(dir, "xhrcache") : null;
    }
}
