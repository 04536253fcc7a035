/*
 * Sends like and unlike requests for articles and replies, and asks whether a piece of content is
 * already liked. Each static method wraps its work in an anonymous HttpWithUiTask built from the
 * caller's activity and callback. That task's run() builds a POST with HttpRequest.Builder, adds
 * the contentType, praiseContent and userId params, and returns the HttpResult that request()
 * yields; start() is called right away. Article methods send contentType "0" and reply methods
 * send "1", while the check method forwards whatever type the caller gives. The methods share no
 * state, so they can be called in any order.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.PraiseCheckingBean;
import com.lorberix.malesocialbase.model.main.ThumbsUpBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class ThumbsUpManager {
    /**
     * Likes an article by POSTing to ConstUrl.GIVETHUMBSUP with contentType "0" and the article id
     * as praiseContent; the HttpResult<ThumbsUpBean> goes to the task built from httpUiCallBack.
     */
    public static void giveTheThumbsUp2Article(final BaseActivity activity,
                                               final String articleId,
                                               final String userId,
                                               HttpUiCallBack<ThumbsUpBean> httpUiCallBack) {

        // The activity and callback go to the task's constructor; the values read inside run() are
        // declared final so the anonymous class can capture them.
        HttpWithUiTask<ThumbsUpBean> httpWithUiTask = new HttpWithUiTask<ThumbsUpBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ThumbsUpBean> run() throws Exception {
                String url = ConstUrl.GIVETHUMBSUP;
                HttpRequest.Builder<HttpResult<ThumbsUpBean>>
                        requestBuilder = new HttpRequest.Builder<>();
                // The empty anonymous TType subclass captures the full generic type
                // HttpResult<ThumbsUpBean>, a type-token idiom, because a plain class literal
                // cannot carry type arguments.
                requestBuilder.setResultType(new TType<HttpResult<ThumbsUpBean>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                // contentType "0" marks the target as an article; giveTheThumbsUp2Reply sends "1"
                // to the same endpoint with the same other params.
                requestBuilder.addParam("contentType","0");
                requestBuilder.addParam("praiseContent", articleId);
                requestBuilder.addParam("userId", userId);
                HttpRequest<HttpResult<ThumbsUpBean>> request = requestBuilder.build();

                // The HttpResult is returned from run() to the task; any exception thrown while
                // building or sending propagates out of run() as its throws clause allows.
                return request.request();
            }
        };
        // The task is started at once and no reference to it is kept, so the caller cannot reach
        // it afterwards.
        httpWithUiTask.start();
    }


    /**
     * Likes a reply: same endpoint and params as the article version, but contentType "1" and the
     * reply id as praiseContent.
     */
    public static void giveTheThumbsUp2Reply(final BaseActivity activity,
                                             final String replyId,
                                             final String userId,
                                             HttpUiCallBack<ThumbsUpBean> httpUiCallBack) {

        HttpWithUiTask<ThumbsUpBean> httpWithUiTask = new HttpWithUiTask<ThumbsUpBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ThumbsUpBean> run() throws Exception {
                String url = ConstUrl.GIVETHUMBSUP;
                HttpRequest.Builder<HttpResult<ThumbsUpBean>>
                        requestBuilder = new HttpRequest.Builder<>();
                requestBuilder.setResultType(new TType<HttpResult<ThumbsUpBean>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                requestBuilder.addParam("contentType","1");
                requestBuilder.addParam("praiseContent", replyId);
                requestBuilder.addParam("userId", userId);
                HttpRequest<HttpResult<ThumbsUpBean>> request = requestBuilder.build();

                return request.request();
            }
        };
        httpWithUiTask.start();
    }


    /**
     * Unlikes an article through ConstUrl.CANCELTHUMBSUP with contentType "0"; the result is typed
     * as a plain String rather than a bean.
     */
    public static void cancelTheThumbsUp2Article(final BaseActivity activity,
                                               final String articleId,
                                               final String userId,
                                               HttpUiCallBack<String> httpUiCallBack) {

        HttpWithUiTask<String> httpWithUiTask = new HttpWithUiTask<String>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                String url = ConstUrl.CANCELTHUMBSUP;
                HttpRequest.Builder<HttpResult<String>>
                        requestBuilder = new HttpRequest.Builder<>();
                requestBuilder.setResultType(new TType<HttpResult<String>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                requestBuilder.addParam("contentType","0");
                requestBuilder.addParam("praiseContent", articleId);
                requestBuilder.addParam("userId", userId);
                HttpRequest<HttpResult<String>> request = requestBuilder.build();

                return request.request();
            }
        };
        httpWithUiTask.start();
    }

    /**
     * Unlikes a reply: same as cancelTheThumbsUp2Article except that contentType is "1" and
     * replyId is sent as praiseContent.
     */
    public static void cancelTheThumbsUp2Reply(final BaseActivity activity,
                                               final String replyId,
                                               final String userId,
                                               HttpUiCallBack<String> httpUiCallBack) {

        HttpWithUiTask<String> httpWithUiTask = new HttpWithUiTask<String>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                String url = ConstUrl.CANCELTHUMBSUP;
                HttpRequest.Builder<HttpResult<String>>
                        requestBuilder = new HttpRequest.Builder<>();
                requestBuilder.setResultType(new TType<HttpResult<String>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                requestBuilder.addParam("contentType","1");
                requestBuilder.addParam("praiseContent", replyId);
                requestBuilder.addParam("userId", userId);
                HttpRequest<HttpResult<String>> request = requestBuilder.build();

                return request.request();
            }
        };
        httpWithUiTask.start();
    }


    /**
     * Asks ConstUrl.CHECKTHUMBSUP whether userId has liked contentId and returns a
     * PraiseCheckingBean; type is sent unchanged as contentType, and the other methods here use
     * "0" for articles and "1" for replies.
     */
    public static void  checkTheThumbsOrNot(final BaseActivity activity,
                                            final String type,
                                            final String contentId,
                                            final String userId,
                                            HttpUiCallBack<PraiseCheckingBean> httpUiCallBack){

        HttpWithUiTask<PraiseCheckingBean> httpWithUiTask = new HttpWithUiTask<PraiseCheckingBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<PraiseCheckingBean> run() throws Exception {
                String url = ConstUrl.CHECKTHUMBSUP;
                HttpRequest.Builder<HttpResult<PraiseCheckingBean>>
                        requestBuilder = new HttpRequest.Builder<>();
                requestBuilder.setResultType(new TType<HttpResult<PraiseCheckingBean>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                // This is the only method in the class whose contentType is not a fixed literal.
                requestBuilder.addParam("contentType",type);
                requestBuilder.addParam("praiseContent", contentId);
                requestBuilder.addParam("userId", userId);
                HttpRequest<HttpResult<PraiseCheckingBean>> request = requestBuilder.build();

                return request.request();
            }
        };
        httpWithUiTask.start();
    }
}
