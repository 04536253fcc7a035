/*
 * Requests the banner list with a POST that has no parameters, and delivers the parsed
 * BannerListBean to the caller's HttpUiCallBack through an HttpWithUiTask. The class keeps no
 * state, and each call builds and starts its own task.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.BannerListBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class BannerManager {
    /**
     * 获取Banner列表
     *
     * @param activity          activity对象
     * @param httpUiCallBack   回调接口
     */
    public static void getBanners(BaseActivity activity, HttpUiCallBack<BannerListBean> httpUiCallBack) {
        HttpWithUiTask<BannerListBean> task = new HttpWithUiTask<BannerListBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<BannerListBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<BannerListBean>> builder = new HttpRequest.Builder<>();
                // The anonymous TType subclass keeps the generic result type available at runtime
                // for parsing.
                builder.setResultType(new TType<HttpResult<BannerListBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.GETBANNER;
                builder.setUrl(url);
                // No parameters are added, so the request carries only the URL and the expected
                // result type.
                return builder.build().request();
            }
        };
        // The dialog is switched off before start(), so this background load runs without a
        // waiting dialog.
        task.setShowWaitingDialog(false);
        task.start();
    }

}
