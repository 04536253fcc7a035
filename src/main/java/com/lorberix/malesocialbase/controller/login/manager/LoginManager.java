/*
 * Groups three account calls, each wrapping one POST in an HttpWithUiTask typed to the expected
 * payload and reporting through the given HttpUiCallBack. login sends mobile and pwd for a
 * LoginBean and is the only one that sets the waiting-dialog flag. checkPhoneNumber sends mobile
 * alone for a String. thirdPartyLogin sends five external-account fields for a
 * ThirdPartyLoginBean.
 */
package com.lorberix.malesocialbase.controller.login.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.login.LoginBean;
import com.lorberix.malesocialbase.model.login.ThirdPartyLoginBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class LoginManager {

    /**
     * 点击登录
     */
    public static void login(BaseActivity baseActivity, String phoneNum, String password,
                             boolean shouldShowWaitingView , HttpUiCallBack<LoginBean> httpUiCallBack){

        // The task is bound to the activity and callback; phoneNum and password are captured for
        // use in run.
        HttpWithUiTask<LoginBean> loginHttpWithUiTask = new HttpWithUiTask<LoginBean>(baseActivity,
                httpUiCallBack) {

            @Override
            protected HttpResult<LoginBean> run() throws Exception {
                String url = ConstUrl.LOGIN;
                // The TType anonymous subclass carries HttpResult<LoginBean> past erasure so the
                // response parses into that type.
                HttpRequest<HttpResult<LoginBean>> httpRequest = new HttpRequest.Builder<HttpResult<LoginBean>>().
                        setResultType(new TType<HttpResult<LoginBean>>() {}).
                        setHttpMethod(HttpMethod.POST).
                        setUrl(url).
                        addParam("mobile",phoneNum).
                        addParam("pwd",password).build();

                return httpRequest.request();

            }
        };
        // Set before start so it takes effect for this request; callers pass false to run the
        // login without a waiting dialog.
        loginHttpWithUiTask.setShowWaitingDialog(shouldShowWaitingView);
        loginHttpWithUiTask.start();

    }


    /**
     * 填完手机号码后的进一步操作,验证此手机号是否有用
     */
    public static void checkPhoneNumber(BaseActivity baseActivity, String phoneNum,HttpUiCallBack<String> httpUiCallBack){

        // Posts only the mobile field; the server's verdict comes back as the String payload of
        // HttpResult.
        HttpWithUiTask<String> checkPhoneNumberHttpWithUiTask = new HttpWithUiTask<String>(baseActivity,
                httpUiCallBack){
            @Override
            protected HttpResult<String> run() throws Exception {

                String url = ConstUrl.CHECKACCOUNT;

                HttpRequest<HttpResult<String>> httpRequest = new HttpRequest.Builder<HttpResult<String>>().
                        setResultType(new TType<HttpResult<String>>() {
                        }).
                        setHttpMethod(HttpMethod.POST).
                        setUrl(url).
                        addParam("mobile", phoneNum).build();

                return httpRequest.request();

            }
        };

        // No waiting-dialog flag is set here, so the task's default applies.
        checkPhoneNumberHttpWithUiTask.start();
    }

    /**
     * 第三方登录
     */
    public static void thirdPartyLogin(BaseActivity baseActivity, String thirdAccountId, String headImage,
                                    String type, String thirdAccountName, String nickName,
                                    HttpUiCallBack<ThirdPartyLoginBean> httpUiCallBack){

        // All five arguments are captured by the task and read only when run executes.
        HttpWithUiTask<ThirdPartyLoginBean> thirdPartyLoginBeanHttpWithUiTask =
                new HttpWithUiTask<ThirdPartyLoginBean>(baseActivity ,
                        httpUiCallBack) {
            @Override
            protected HttpResult<ThirdPartyLoginBean> run() throws Exception {

                String url = ConstUrl.THIRDLOGIN;

                // The builder is kept in a variable so the parameter chain can follow as a
                // separate statement before build.
                HttpRequest.Builder<HttpResult<ThirdPartyLoginBean>> builder =
                        new HttpRequest.Builder<HttpResult<ThirdPartyLoginBean>>().
                        setResultType(new TType<HttpResult<ThirdPartyLoginBean>>(){}).
                        setHttpMethod(HttpMethod.POST).
                        setUrl(url);

                // Each value is sent under a key matching its argument name, so the keys must stay
                // as the server expects them.
                builder.addParam("thirdAccountId",thirdAccountId).
                        addParam("headImage",headImage).
                        addParam("type",type).
                        addParam("thirdAccountName",thirdAccountName).
                        addParam("nickName",nickName);

                // Builds and issues the request in one step, returning the parsed
                // HttpResult<ThirdPartyLoginBean> or throwing on failure.
                return builder.build().request();
            }
        };

        thirdPartyLoginBeanHttpWithUiTask.start();

    }
}
