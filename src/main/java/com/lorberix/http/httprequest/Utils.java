/*
 * Small helpers for the HTTP code: closing streams while ignoring errors, turning a response body
 * into a typed value, and checking a runtime permission.
 */
package com.lorberix.http.httprequest;

import android.content.Context;
import android.support.v4.content.PermissionChecker;

import com.google.gson.Gson;

import java.io.Closeable;
import java.lang.reflect.Type;

public class Utils {

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null type throws, null content yields null, and a String type returns the body untouched.
     * Anything else goes through a new Gson instance, which throws JsonSyntaxException on
     * malformed JSON.
     */
    public static <T> T fromJson(String content, Type type) {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }
        if (content == null) {
            return null;
        }
        if (type.equals(String.class)) {
            return (T) content;
        }

        Gson gson = new Gson();
        return gson.fromJson(content, type);
    }

    public static boolean checkPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }
}
