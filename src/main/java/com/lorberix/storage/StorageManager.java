/*
 * Persists strings, ints and Gson-serialized objects in SharedPreferences files through one shared
 * instance. getString, putString, getBean and putBean use a default file; getStorage hands out
 * other named files and records each name in a separate index file, which clear walks to wipe them
 * all along with the default. Every write uses commit, so it is on disk before the call returns.
 */
package com.lorberix.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * 存储管理类. 基于 SharedPreferences 的键值存储, 对象以 Gson 的 JSON 保存;
 * getStorage(name) 返回指定名字的存储, clear() 清空所管理的全部存储.
 */
public class StorageManager {
    private static final String DEFAULT_NAME = "StorageManager";
    // 记录用过的存储名字, clear() 时一并清空
    private static final String NAMES = "StorageManager.names";

    private static StorageManager mInstance;

    private Context mContext;
    private Storage mDefault;
    private Gson mGson = new Gson();

    public static synchronized StorageManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            mInstance = new StorageManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private StorageManager(Context context) {
        mContext = context;
        mDefault = new Storage(context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return mDefault.getString(key);
    }

    public void putString(String key, String value) {
        mDefault.putString(key, value);
    }

    /**
     * 读取 JSON 保存的对象, 不存在时返回 null. type 可以是 Class 或 TypeToken 的 Type.
     */
    public <T> T getBean(String key, Type type) {
        String json = getString(key);
        // A missing key yields null without calling Gson; e.g. getBean("user", User.class) before
        // any putBean returns null.
        return json == null ? null : mGson.<T>fromJson(json, type);
    }

    public void putBean(String key, Object bean) {
        putString(key, mGson.toJson(bean));
    }

    public synchronized Storage getStorage(String name) {
        SharedPreferences names = mContext.getSharedPreferences(NAMES, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> set = new HashSet<>(names.getStringSet(NAMES, new HashSet<String>()));
        // Only a new name costs a write; a repeated name just opens the same file.
        if (set.add(name)) {
            names.edit().putStringSet(NAMES, set).commit();
        }
        return new Storage(mContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * 清空默认存储和所有用过的命名存储.
     */
    public synchronized void clear() {
        SharedPreferences names = mContext.getSharedPreferences(NAMES, Context.MODE_PRIVATE);
        // The index of names is left in place, so files opened again later are still covered by
        // the next clear.
        for (String name : names.getStringSet(NAMES, new HashSet<String>())) {
            mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        mDefault.mPreferences.edit().clear().commit();
    }

    /**
     * 一个命名存储.
     */
    public static class Storage {
        private SharedPreferences mPreferences;

        Storage(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public String getString(String key) {
            return mPreferences.getString(key, null);
        }

        public void putString(String key, String value) {
            mPreferences.edit().putString(key, value).commit();
        }

        public int getInt(String key) {
            // A missing key reads as 0, the same as a stored 0.
            return mPreferences.getInt(key, 0);
        }

        public void putInt(String key, int value) {
            mPreferences.edit().putInt(key, value).commit();
        }
    }
}
