/*
 * Contract a cache implementation fulfills to plug into MaleHttpCache: store a response body under
 * a URL and its parameters, and read entries back as a string map.
 */
package com.lorberix.http.httprequest.plugin;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorberix.http.httprequest.RequestParameter;

import java.util.HashMap;

public interface IHttpCacheInterface {
    public void writeCache(@NonNull String url, @NonNull String resultJson, RequestParameter params);
    public HashMap<String,String> readCache(@NonNull String url, RequestParameter requestParameter, Context context);
}
