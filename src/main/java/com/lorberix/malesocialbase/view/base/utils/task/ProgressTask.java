/*
 * Base for one-shot background jobs tied to an activity. start, called on the main thread, shows
 * an optional progress dialog and hands a runnable to an executor. That runnable calls the
 * abstract run, captures its value or throwable, and posts finish back to the main thread. finish
 * marks the task FINISHED, calls onResultSuccess or onResultException and dismisses the dialog.
 * Status moves from PENDING to RUNNING to FINISHED, and doAgain resets it to PENDING to run again.
 * The activity is held weakly and checked again before any dialog work.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.uikit.dialog.MaleProgressDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ProgressTask<T> {

    private static final String TAG = "ProgressTask";

    private CharSequence mTip;

    private boolean mShowWaitingDialog = true;

    private WeakReference<BaseActivity> mActivityWeakReference;

    private MaleProgressDialog mProgressDialog;

    private Runnable mRunnable;

    private Executor mExecutor;

    private Status mStatus = Status.PENDING;

    /**
     * Shared by every task that has no custom executor. Threads are created on demand, reused
     * while idle, and numbered from 1 in their names.
     */
    private static final Executor DEFAULT_THREAD_POOL = Executors.newCachedThreadPool(new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ProgressTask Thread #" + mCount.getAndIncrement());
        }
    });

    private static Handler sHandler;

    /**
     * Creates one main-looper Handler on first use, with double-checked locking. Every result and
     * restart is posted through it.
     */
    protected static Handler getHandler() {
        if (sHandler == null) {
            synchronized (ProgressTask.class) {
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }

    public ProgressTask(@NonNull BaseActivity activity) {
        this(activity, null);
    }

    public ProgressTask(@NonNull BaseActivity activity, Executor executor) {
        mActivityWeakReference = new WeakReference<>(activity);

        if (executor != null) {
            mExecutor = executor;
        } else {
            mExecutor = DEFAULT_THREAD_POOL;
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Any Throwable, including errors, is captured here, so finish is posted in every
                // case and the failure reaches onResultException.
                TaskResult result = new TaskResult();
                try {
                    result.mData = ProgressTask.this.run();
                    result.mState = true;
                } catch (Throwable t) {
                    result.mThrowable = t;
                    result.mState = false;
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        };
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Runs on the main thread. Status is set before the callbacks, so a callback can already call
     * doAgain without it throwing.
     */
    private void finish(TaskResult result) {
        mStatus = Status.FINISHED;
        if (result.mState) {
            onResultSuccess(result.mData);
        } else {
            onResultException(result.mThrowable);
        }
        dismissProgress();
    }


    public void setWaitingTip(CharSequence tip) {
        // Configuration is allowed only before start, because the dialog is built at start time.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("You cannot invoke this method after running!");
        }
        mTip = tip;
    }


    public void setShowWaitingDialog(boolean showWaitingDialog) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("You cannot invoke this method after running!");
        }
        mShowWaitingDialog = showWaitingDialog;
    }

    protected void dismissProgress() {
        if (mShowWaitingDialog) {
            BaseActivity activity = getLivedActivity();
            if (activity != null && mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }


    protected void showIndeterminate() {
        if (mShowWaitingDialog) {
            BaseActivity activity = getLivedActivity();
            if (activity != null) {
                // Replaces any dialog still open from an earlier run instead of stacking a second
                // one.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new MaleProgressDialog.Builder(activity)
                        .setContent(TextUtils.isEmpty(mTip) ? "请稍等..." : mTip).build();
                mProgressDialog.show();
            }
        }
    }

    public void start() {
        // Enforces the main-thread rule, because the dialog is shown here and the status field is
        // changed without locking.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("start must be invoked in ui thread!");
        }

        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot start task: the task is already running.");
        }
        mStatus = Status.RUNNING;
        showIndeterminate();
        mExecutor.execute(mRunnable);
    }

    protected void doAgain() {
        if (mStatus != Status.FINISHED) {
            throw new IllegalStateException("Cannot do again task:  the task has not finished.");
        }
        // The reset and restart are posted, not run at once. If doAgain is called from inside a
        // finish callback, a direct start would build a new dialog that finish's dismissProgress
        // would then close. Posting lets the old dialog be dismissed first.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mStatus = Status.PENDING;
                start();
            }
        });
    }

    protected abstract T run() throws Exception;

    protected void onResultSuccess(T result) {
    }

    protected void onResultException(Throwable e) {

    }

    protected BaseActivity getLivedActivity() {
        BaseActivity activity = mActivityWeakReference.get();
        if (activity != null) {
            // isDestroyed exists only from API 17, so on older devices an activity counts as gone
            // only once it has been collected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    activity = null;
                }
            }
        }
        return activity;
    }


    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    private class TaskResult {
        T mData;
        boolean mState;
        Throwable mThrowable;
    }
}
