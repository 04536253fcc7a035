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

    public boolean enableSSLVerification() {
        String str = mContext.getString(R.string.xhr_sslVerification);
        if ("false".equalsIgnoreCase(str))
            return false;
        return true;
    }

    public boolean enableCache() {
        String str = mContext.getString(R.string.xhr_enableCache);
        return "true".equalsIgnoreCase(str);
    }

    public int cacheMaxSize() {
        String str = mContext.getString(R.string.xhr_cacheMaxSize);
        return Integer.parseInt(str);
    }

    public File cacheDir() {
        File dir = mContext.getCacheDir();
        return dir != null ? new File(dir, "xhrcache") : null;
    }
}
