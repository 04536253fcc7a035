/*
 * No-op HttpCallback that ignores both success and failure, for callers that need a callback but
 * act on neither outcome.
 */
package com.lorberix.malesocialbase.view.base.utils.task;

import com.lorberix.http.httprequest.HttpCallback;

public class DefaultHttpCallBack<T> extends HttpCallback<T> {

    @Override
    public void onSuccess(int httpStatusCode, T responseObject) {
    }

    @Override
    public void onFailure(int httpStatusCode, String errMsg, Throwable exception) {
    }
}
