/*
 * Reads and updates a user's channel lists. Each of the four static methods builds a POST request
 * in an anonymous HttpWithUiTask, sends it to its own ConstUrl endpoint and passes a
 * HttpResult<List<ChannelBean>> to the caller's callback. Every response, including the one
 * returned by the update, is therefore parsed as a list of channels. No state is shared between
 * calls.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

import java.util.List;

public class ChannelManager {


    /**
     * Sends the caller's channels string unchanged under the key "cateStr", together with userId,
     * and parses the reply as a channel list. Any joining or formatting of channel IDs into that
     * string must be done by the caller before this call.
     */
    public static void updateMyChannel(BaseActivity activity, final String userId, final String channels, HttpUiCallBack<List<ChannelBean>> httpUiCallBack) {
        HttpWithUiTask<List<ChannelBean>> task = new HttpWithUiTask<List<ChannelBean>>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<List<ChannelBean>> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<List<ChannelBean>>> builder = new HttpRequest.Builder<>();
                // The anonymous TType subclass carries the nested generic type
                // HttpResult<List<ChannelBean>>, which a plain class literal could not express, so
                // the list elements parse as ChannelBean.
                builder.setResultType(new TType<HttpResult<List<ChannelBean>>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.UPDATEMYCHANNELS;
                builder.setUrl(url);
                builder.addParam("cateStr", channels);
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }


    /**
     * Fetches the channels saved for one user. userId is the only parameter sent.
     */
    public static void getMyChannels(BaseActivity activity, final String userId, HttpUiCallBack<List<ChannelBean>> httpUiCallBack) {
        HttpWithUiTask<List<ChannelBean>> task = new HttpWithUiTask<List<ChannelBean>>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<List<ChannelBean>> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<List<ChannelBean>>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<List<ChannelBean>>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.GETMYCHANNELS;
                builder.setUrl(url);
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 获取默认频道列表
     *
     * @param activity          activity对象
     * @param userId            用户ID
     * @param httpUiCallBack    回调接口
     */
    public static void getDefaultChannels(BaseActivity activity, final String userId, HttpUiCallBack<List<ChannelBean>> httpUiCallBack) {
        HttpWithUiTask<List<ChannelBean>> task = new HttpWithUiTask<List<ChannelBean>>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<List<ChannelBean>> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<List<ChannelBean>>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<List<ChannelBean>>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                // The default list comes from the HOTCHANNELS endpoint and is requested with the
                // user's ID.
                url = ConstUrl.HOTCHANNELS;
                builder.setUrl(url);
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }


    /**
     * 获取所有频道列表
     *
     * @param activity          activity对象
     * @param httpUiCallBack                  回调接口
     */
    public static void getAllChannels(BaseActivity activity, HttpUiCallBack<List<ChannelBean>> httpUiCallBack) {
        // Needs no user: the request carries no parameters at all.
        HttpWithUiTask<List<ChannelBean>> task = new HttpWithUiTask<List<ChannelBean>>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<List<ChannelBean>> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<List<ChannelBean>>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<List<ChannelBean>>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.GETALLCHANNELS;
                builder.setUrl(url);
                return builder.build().request();
            }
        };
        // This is the only method in the class that turns the waiting dialog off. The other three
        // leave the task's setting untouched.
        task.setShowWaitingDialog(false);
        task.start();
    }

}
