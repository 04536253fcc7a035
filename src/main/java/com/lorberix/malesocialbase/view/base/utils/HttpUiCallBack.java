/*
 * Callback contract for HTTP outcomes that carry a BaseActivity: a typed success, a failure
 * message, or a thrown error.
 */
package com.lorberix.malesocialbase.view.base.utils;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;

public interface HttpUiCallBack<T>{
    void onSuccess(BaseActivity activity, T response);
    void onFailure(BaseActivity activity, String msg);
    void onException(BaseActivity activity, Throwable response);
}
