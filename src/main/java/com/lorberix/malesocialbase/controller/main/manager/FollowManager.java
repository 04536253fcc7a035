/*
 * Follows a user, unfollows one, and checks the follow state. Each action is a POST request in an
 * anonymous HttpWithUiTask that passes the parsed HttpResult to the caller's callback. Every
 * method sends the target user as "attUserId" and the acting user as "userId". follow and cancel
 * parse the response as Void, so their callbacks receive no payload object, while checking parses
 * it as a String.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class FollowManager {

    /**
     * 关注
     *
     * @param activity              activity对象
     * @param followUserId          要关注的用户ID
     * @param userId                用户ID
     * @param httpUiCallBack        回调接口
     */
    public static void follow(BaseActivity activity, String followUserId, String userId, HttpUiCallBack<Void> httpUiCallBack) {
        HttpWithUiTask<Void> task = new HttpWithUiTask<Void>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<Void>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<Void>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.DOFOLLOW;
                builder.setUrl(url);
                // Both IDs are Strings taken in the order (followUserId, userId). Callers must
                // keep that order, because swapped arguments compile without error but send each
                // ID under the other's key.
                builder.addParam("attUserId", followUserId);
                builder.addParam("userId",userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 取消关注
     *
     * @param activity                      activity对象
     * @param followUserId                  要取消关注的用户ID
     * @param userId                        用户ID
     * @param httpUiCallBack                回调接口
     */
    public static void cancel(BaseActivity activity, String followUserId, String userId, HttpUiCallBack<Void> httpUiCallBack) {
        // Takes the same two IDs, in the same order and under the same keys, as follow.
        HttpWithUiTask<Void> task = new HttpWithUiTask<Void>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<Void>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<Void>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.DOFOLLOW;
                builder.setUrl(url);
                builder.addParam("attUserId", followUserId);
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 检查是否关注
     *
     * @param activity              activity对象
     * @param followUserId          要检查的用户ID
     * @param userId                用户ID
     * @param httpUiCallBack        回调接口
     */
    public static void checking(BaseActivity activity, String followUserId, String userId, HttpUiCallBack<String> httpUiCallBack) {
        HttpWithUiTask<String> task = new HttpWithUiTask<String>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<String>> builder = new HttpRequest.Builder<>();
                // The follow state comes back as a raw String inside the HttpResult; interpreting
                // it is left to the callback.
                builder.setResultType(new TType<HttpResult<String>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.CHECKFOLLOWING;
                builder.setUrl(url);
                builder.addParam("attUserId", followUserId);
                builder.addParam("userId",userId);
                // Same key mapping as follow: the checked user goes under "attUserId", the acting
                // user under "userId".
                return builder.build().request();
            }
        };
        task.start();
    }

}
