// Stand-in for the Umeng social SDK's Base64 helper (not served by any registry): see README.
package com.umeng.socialize.net.utils;

/**
 * Hands on to the platform's Base64.
 */
public class Base64 {
    public static String encodeBase64String(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
