/*
 * Keeps one shared instance that turns page start, resume and stop events into info log lines.
 * Each line holds the event name, the page name and the current time in milliseconds. Nothing is
 * counted, sent or stored, so callers may fire events in any order.
 */
package com.lorberix.analytics;

import android.content.Context;
import android.util.Log;

/**
 * 统计管理类. 记录页面的开始、结束和恢复及其时间, 写入日志 (不接入统计服务).
 */
public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";

    private static AnalyticsManager mInstance;

    /**
     * Synchronized so two threads can't each build an instance; the context is neither kept nor
     * read.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    private AnalyticsManager() {
    }

    public void onPageStart(String pageName) {
        record("pageStart", pageName);
    }

    public void onResume(Context context) {
        // The page name is the context's simple class name, so an activity class MainActivity logs
        // "resume MainActivity 1712...".
        record("resume", context.getClass().getSimpleName());
    }

    public void onPageStop(String pageName) {
        record("pageStop", pageName);
    }

    private void record(String event, String page) {
        // Built with string concatenation, so a null page logs as the text "null" instead of
        // failing.
        Log.i(TAG, event + " " + page + " " + System.currentTimeMillis());
    }
}
