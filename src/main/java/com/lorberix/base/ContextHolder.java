/*
 * Holds one application context for the process: the first non-null init stores it and later calls
 * are ignored, so getApplicationContext returns null until init has run.
 */
package com.lorberix.base;

import android.content.Context;

/**
 * 管理 ApplicationContext 的类.
 *
 */

public final class ContextHolder {

    private static boolean sInited = false;

    private static Context sApplicationContext;

    /**
     * 初始化 ApplicationContext .
     *
     * @param applicationContext Application context
     */
    public static synchronized void init(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null");
        }

        if (!sInited) {
            sApplicationContext = applicationContext;
            sInited = true;
        }

    }
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
