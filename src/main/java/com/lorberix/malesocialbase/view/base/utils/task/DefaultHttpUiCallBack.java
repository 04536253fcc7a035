/*
 * No-op HttpUiCallBack whose success, failure and exception hooks all do nothing, so a task can
 * report its results without any UI reaction.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;

public class DefaultHttpUiCallBack<T> implements HttpUiCallBack<T> {


    @Override
    public void onSuccess(BaseActivity activity, T result) {

    }

    @Override
    public void onFailure(BaseActivity activity, String tip) {

    }

    @Override
    public void onException(BaseActivity activity, Throwable t) {

    }
}
