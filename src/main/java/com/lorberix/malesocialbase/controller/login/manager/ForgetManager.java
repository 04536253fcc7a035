/*
 * Sends a password-reset request to the GETPASSWORD endpoint as a POST carrying the phone number
 * and the new password. The request is built and issued inside the run method of an HttpWithUiTask
 * tied to the calling activity. The String result in HttpResult, or any failure, is passed on
 * through the supplied HttpUiCallBack.
 */
package com.lorberix.malesocialbase.controller.login.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class ForgetManager {

    /**
     * 找回密码,提交手机号和新密码
     */
    public static void getAccountBack(BaseActivity baseActivity, String phone, String password,
                                      HttpUiCallBack<String> httpUiCallBack){
        // The anonymous subclass captures phone and password, so both are read when run executes
        // rather than copied into fields.
        HttpWithUiTask<String> getAccountBack = new HttpWithUiTask<String>(baseActivity,
                httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                String url = ConstUrl.GETPASSWORD;
                // The anonymous TType subclass keeps the full generic type HttpResult<String> at
                // runtime, which a class literal would lose to erasure. This lets the response be
                // parsed into that type.
                HttpRequest<HttpResult<String>> httpRequest = new HttpRequest.Builder<HttpResult<String>>().
                        setResultType(new TType<HttpResult<String>>() {}).
                        setHttpMethod(HttpMethod.POST).
                        setUrl(url).
                        addParam("mobile",phone).
                        addParam("pwd",password).build();

                // The HttpResult is returned as-is, and any exception thrown by request propagates
                // out of run, as its signature allows.
                return httpRequest.request();
            }
        };

        // Nothing is sent until start is called; no waiting-dialog setting is made, so the task's
        // default applies.
        getAccountBack.start();

    }

}
