/*
 * Base UI handler for HTTP tasks that can re-run the task it is bound to. HttpWithUiTask binds
 * itself through setBindTask when it is given one of these, and refreshHandler then asks that task
 * to run again and hides the loading state of the optional BaseView. Failures are ignored by
 * default, and exceptions are inspected for an HTTP status code. Subclasses supply onSuccess.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import android.view.View;

import com.lorberix.http.httprequest.HttpException;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.view.BaseView;

public abstract class GeneralHttpUiHandler<T> implements HttpUiCallBack<T> {

    private String mTipsType;
    private BaseView mBaseView;
    private HttpWithUiTask mBindTask;

    public GeneralHttpUiHandler() {
        this("");
    }

    public GeneralHttpUiHandler(String tipsType) {
        this(tipsType, null);
    }

    public GeneralHttpUiHandler(BaseView baseView) {
        this("", baseView);
    }

    public GeneralHttpUiHandler(String tipsType, BaseView view) {
        mBaseView = view;
        mTipsType = tipsType;
    }

    public void setBindTask(HttpWithUiTask httpWithUiTask) {
        mBindTask = httpWithUiTask;
    }

    public HttpWithUiTask getBindTask() {
        return mBindTask;
    }

    @Override
    public void onFailure(BaseActivity activity, String tip) {
    }

    @Override
    public void onException(BaseActivity activity, Throwable t) {
        View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshHandler();
            }
        };

        if (t instanceof HttpException) {
            int statusCode = ((HttpException) t).getHttpStatusCode();

            switch (statusCode) {
                case 401:
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Does nothing until a task is bound. doAgain throws unless the task is FINISHED, and it posts
     * the restart to the main thread, so hideLoading runs before the new run begins.
     */
    public void refreshHandler() {
        if (mBindTask != null) {
            mBindTask.doAgain();
            mBindTask.getLivedActivity();
            if (mBaseView != null) {
                mBaseView.hideLoading();
            }
        }
    }
}
