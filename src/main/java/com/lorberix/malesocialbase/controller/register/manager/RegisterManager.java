/*
 * Registers a user by sending a POST to ConstUrl.REGISTER inside an HttpWithUiTask, which delivers
 * the parsed HttpResult<RegisterBean> to the supplied HttpUiCallBack. The request always carries
 * mobile, pwd and os set to android, and adds nickName only when one is given.
 */
package com.lorberix.malesocialbase.controller.register.manager;

import android.text.TextUtils;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.register.RegisterBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

/**
 * 用户注册管理类
 */
public class RegisterManager {
    /**
     * 注册
     *
     * @param mobile
     *            手机号
     * @param password
     *            密码
     */
    public static void register(BaseActivity context, final String mobile,
                                final String password, final String nickName,
                                HttpUiCallBack<RegisterBean> httpUiCallBack) {

        // run executes as the body of the task started below, and reads the final parameters
        // captured from register.
        HttpWithUiTask<RegisterBean> task = new HttpWithUiTask<RegisterBean>(
                context, httpUiCallBack) {
            @Override
            protected HttpResult<RegisterBean> run() throws Exception {

                String url = ConstUrl.REGISTER;

                // The anonymous TType subclass keeps the full generic type
                // HttpResult<RegisterBean>, so the response can be parsed into that type.
                HttpRequest.Builder requestBuilder = new HttpRequest.Builder<RegisterBean>()
                        .setResultType(new TType<HttpResult<RegisterBean>>() {
                        }).setHttpMethod(HttpMethod.POST).setUrl(url);
                //设置post参数
                requestBuilder.addParam("mobile", mobile);
                requestBuilder.addParam("pwd",password);
                // TextUtils.isEmpty is true for both null and an empty string, so either one
                // leaves nickName out of the request entirely.
                if(nickName != null && !TextUtils.isEmpty(nickName))
                    requestBuilder.addParam("nickName",nickName);
                requestBuilder.addParam("os","android");

                return requestBuilder.build().request();
            }

        };
        // register returns as soon as the task starts, and the outcome reaches the caller only
        // through httpUiCallBack.
        task.start();
    }
}
