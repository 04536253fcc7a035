/*
 * Serves as the Tinker application entry point and builds a shared thread pool when the process
 * starts. Then it initializes the framework helpers, loads the saved user and starts Fresco, and
 * finally publishes itself through the static getInstance.
 */
package com.lorberix.malesocialbase.view.base.application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorberix.base.BaseFramework;
import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends TinkerApplication {


    private ThreadPoolExecutor mThreadPoolExecutor;

    private static BaseApplication mInstance;

    public static BaseApplication getInstance() {

        return mInstance;
    }

    public BaseApplication() {
        // Enables all Tinker patch types and names the delegate class by string, so renaming that
        // class requires updating this literal.
        super(
                ShareConstants.TINKER_ENABLE_ALL,
                "com.lorberix.malesocialbase.view.base.application.BaseApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With 4 CPUs the pool gets 5 core threads and up to 10 in total. With 12 CPUs it gets 13
        // core threads and up to 24.
        int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        int MAX_COUNT;
        if (CPU_COUNT < 8) {
            MAX_COUNT = 10;
        } else {
            MAX_COUNT = CPU_COUNT * 2;
        }

        // Threads beyond the core count start only after the 128-slot queue is full, and they exit
        // after 1 idle second. When both the queue and the maximum thread count are full, the
        // default rejection policy throws.
        mThreadPoolExecutor = new ThreadPoolExecutor(CPU_COUNT + 1, MAX_COUNT, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                // Threads are numbered from 1, for example "MaleAPP Thread #1".
                return new Thread(r, "MaleAPP Thread #" + mCount.getAndIncrement());
            }
        });

        ContextHolder.init(this);
        BaseFramework.init(this);
        // Runs after ContextHolder and BaseFramework are initialized.
        User.getInstance().loadUser();

        Fresco.initialize(this);
        // Assigned last, so getInstance returns null until onCreate has finished.
        mInstance = this;
    }


    /**
     * Returns null if called before onCreate has built the pool.
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        return mThreadPoolExecutor;
    }

}
