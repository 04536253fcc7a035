/*
 * Declares a single refresh-data method that takes a BaseActivity and an HttpUiCallBack typed by
 * the class parameter T.
 */
package com.lorberix.malesocialbase.controller.base.manager;

import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;

public class RefreshDataManager<T> {

    public void obtainRefreshData(BaseActivity baseActivity, HttpUiCallBack<T> httpUiCallBack){

    }
}
