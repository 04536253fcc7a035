/*
 * Process-wide holder for one pluggable cache implementation. Until register is called, writeCache
 * does nothing and readCache returns null, so callers must handle a null result. Registering again
 * replaces the previous cache.
 */
package com.lorberix.http.httprequest.plugin;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorberix.http.httprequest.RequestParameter;

import java.util.HashMap;

public class MaleHttpCache {

	private IHttpCacheInterface mHttpCache;
	private boolean mInitialized = false;
	public static MaleHttpCache sInstance;

	private MaleHttpCache () {}

	public static MaleHttpCache getInstance () {
		if (sInstance == null) {
			synchronized (MaleHttpCache.class) {
				if (sInstance == null) {
					sInstance = new MaleHttpCache();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Takes the result before the URL, but forwards them to IHttpCacheInterface.writeCache in
	 * URL-then-result order.
	 */
	public void writeCache(@NonNull String result, @NonNull String url, RequestParameter params) {
		if (mInitialized)
			mHttpCache.writeCache(url, result, params);
	}

	public HashMap<String,String> readCache(@NonNull String url, RequestParameter params, Context context) {
		if (mInitialized)
			return mHttpCache.readCache(url, params, context);
		else return null;
	}

	public void register (IHttpCacheInterface cache) {
		mHttpCache = cache;
		mInitialized = true;
	}
}
