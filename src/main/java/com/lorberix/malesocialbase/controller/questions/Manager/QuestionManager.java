/*
 * Posts a new question to ConstUrl.POSTQUESTIONS through one static method that wraps an anonymous
 * HttpWithUiTask around the caller's activity and callback. Its run() builds a POST with
 * HttpRequest.Builder and returns an HttpResult<Void>, so no payload type is declared for the
 * response.
 */
package com.lorberix.malesocialbase.controller.questions.Manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class QuestionManager {
    /**
     * Only isAnony changes the request shape; categoryId, title, content and userId are passed
     * through unchecked.
     */
    public static void postQuestion(final BaseActivity activity,
                                    final boolean isAnony,
                                    final String categoryId,
                                    final String title,
                                    final String content,
                                    final String userId,
                                    HttpUiCallBack<Void> httpUiCallBack) {

        HttpWithUiTask<Void> httpWithUiTask = new HttpWithUiTask<Void>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url = ConstUrl.POSTQUESTIONS;
                HttpRequest.Builder<HttpResult<Void>>
                        requestBuilder = new HttpRequest.Builder<>();
                requestBuilder.setResultType(new TType<HttpResult<Void>>() {
                })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                requestBuilder.addParam("categoryId",categoryId);
                requestBuilder.addParam("content", content);
                // specType is always "1" from this method, so callers cannot choose it.
                requestBuilder.addParam("specType", "1");
                requestBuilder.addParam("title", title);
                requestBuilder.addParam("userId",userId);
                // When isAnony is false, the anonymous param is left out altogether rather than
                // sent as "0".
                if (isAnony){
                    requestBuilder.addParam("anonymous", "1");
                }
                HttpRequest<HttpResult<Void>> request = requestBuilder.build();
                return request.request();
            }
        };
        // Started at once, with no reference to the task kept.
        httpWithUiTask.start();
    }
}
