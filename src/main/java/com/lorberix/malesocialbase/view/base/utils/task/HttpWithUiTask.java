/*
 * Extends ProgressTask to run an HTTP request in the background and route the HttpResult to an
 * HttpUiCallBack on the main thread. Each constructor goes through init, which picks the handler
 * and binds this task to a GeneralHttpUiHandler so that handler can retry it. Results and
 * exceptions reach the handler only while the activity is alive. Any exception the handler throws
 * is caught, so it cannot escape the main-thread callback.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import android.support.annotation.NonNull;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;

import java.util.concurrent.Executor;

public abstract class HttpWithUiTask<T> extends ProgressTask<HttpResult<T>> {

    private static final String TAG = "HttpWithUiTask";

    private HttpUiCallBack<T> mUiHandler;

    private boolean mHasCache = false;

    public HttpWithUiTask(@NonNull BaseActivity activity) {
        super(activity);
        init(null);
    }

    public HttpWithUiTask(@NonNull BaseActivity activity, HttpUiCallBack<T> uiHandler) {
        super(activity);
        init(uiHandler);
    }

    public HttpWithUiTask(@NonNull BaseActivity activity, HttpUiCallBack<T> uiCallBack, Executor executor) {
        super(activity, executor);
        init(uiCallBack);
    }

    private void init(HttpUiCallBack<T> uiHandler) {
        if (uiHandler == null) {
            // With no handler given, the inner subclass forwards successes to this task's own
            // onSuccess hook, so a subclass can override that hook instead of passing a callback.
            mUiHandler = new DefaultHttpUiCallBack();
        } else if (uiHandler instanceof GeneralHttpUiHandler) {
            mUiHandler = uiHandler;
            // An existing binding is kept, so a handler shared between tasks keeps retrying the
            // first task that bound it.
            if (((GeneralHttpUiHandler)uiHandler).getBindTask() == null) {
                ((GeneralHttpUiHandler)uiHandler).setBindTask(this);
            }
        } else {
            mUiHandler = uiHandler;
        }
    }

    @Override
    public void start() {
        // When the activity is gone or destroyed, the task is not started and its status stays
        // PENDING.
        BaseActivity activity = getLivedActivity();
        if (activity != null) {
            super.start();
        }
    }

    @Override
    protected void onResultSuccess(HttpResult<T> result) {
        BaseActivity activity = getLivedActivity();
        if (activity == null) {
            return;
        }

        try {
            // An empty-string payload is turned into null before it reaches the handler.
            if ("".equals(result.getData())) {
                result.setData(null);
            }
            if (result.isSucceed()) {
                mUiHandler.onSuccess(activity, result.getData());
            } else {
                // For this one exact error message the raw errMsg is passed on, and every other
                // failure passes the tips text.
                if ("该手机号已注册过".equals(result.getErrMsg())) {
                    mUiHandler.onFailure(activity, result.getErrMsg());
                } else {
                    mUiHandler.onFailure(activity, result.getTips());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onSuccess(BaseActivity activity, T result) {
    }

    @Override
    protected void onResultException(Throwable e) {
        if (!mHasCache) {
            BaseActivity activity = getLivedActivity();
            if (activity == null) {
                return;
            }
            try {
                mUiHandler.onException(activity, e);
            } catch (Exception e1) {
            }
        }
    }

    private class DefaultHttpUiCallBack extends GeneralHttpUiHandler<T> {

        @Override
        public void onSuccess(BaseActivity activity, T result) {
            HttpWithUiTask.this.onSuccess(activity, result);
        }

        @Override
        public void onFailure(BaseActivity activity, String tip) {
        }
    }
}
