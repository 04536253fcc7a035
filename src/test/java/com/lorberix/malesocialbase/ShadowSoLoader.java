/*
 * Robolectric shadow whose init replaces SoLoader's own init with an empty body, so starting the
 * app on the JVM never tries to load native libraries.
 */
package com.lorberix.malesocialbase;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no native library folder for SoLoader to scan; Robolectric stands in for the device.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }
}
