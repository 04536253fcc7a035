/*
 * Holds static helpers for the uikit code; the class cannot be instantiated.
 */
package com.lorberix.uikit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * uikit 内部用的小工具
 */
public class UiUtils {

    private UiUtils() {
    }

    /**
     * Only checks, never asks: returns whether the permission is already granted. A null activity
     * or permission counts as not granted.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (activity == null || permission == null) {
            return false;
        }
        // ContextCompat performs the check on any API level; before runtime permissions, a
        // permission declared in the manifest reads as granted.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
