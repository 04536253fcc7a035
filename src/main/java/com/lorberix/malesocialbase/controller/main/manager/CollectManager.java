/*
 * Adds an article to the user's collection, removes one, and checks whether one is present. Each
 * is a POST request run by an anonymous HttpWithUiTask, which hands the parsed HttpResult to the
 * caller's callback. collect and checkCollectOrNot send the same short keys for the same values:
 * the article ID goes as "cId", the channel ID as "cType", and the user as "userId". The three
 * methods parse different result types: CollectBean, String and CollectionCheckingBean.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.CollectBean;
import com.lorberix.malesocialbase.model.main.CollectionCheckingBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class CollectManager {

    /**
     * 收藏
     *
     * @param activity          activity对象
     * @param articleId         文章ID
     * @param catId             频道ID
     * @param title             文章标题
     * @param userId            用户ID
     * @param httpUiCallBack    回调函数
     */
    public static void collect(BaseActivity activity, String articleId, String catId, String title, String userId, HttpUiCallBack<CollectBean> httpUiCallBack) {
        HttpWithUiTask<CollectBean> task = new HttpWithUiTask<CollectBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<CollectBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<CollectBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<CollectBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.DOCOLLECT;
                builder.setUrl(url);
                // The parameters map onto the server's short names: articleId to "cId", title to
                // "cTitle" and catId to "cType". "cSrc" and "cStatus" are fixed at "0" on every
                // call from this method.
                builder.addParam("cId", articleId);
                builder.addParam("cSrc", "0");
                builder.addParam("cStatus", "0");
                builder.addParam("cTitle", title);
                builder.addParam("cType", catId);
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();

    }

    /**
     * 取消收藏
     *
     * @param activity          activity对象
     * @param articleId         文章ID
     * @param httpUiCallBack    回调函数
     */
    public static void cancel(BaseActivity activity, String articleId, HttpUiCallBack<String> httpUiCallBack) {
        HttpWithUiTask<String> task = new HttpWithUiTask<String>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<String> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<String>> builder = new HttpRequest.Builder<>();
                // The reply body is parsed as a plain String.
                builder.setResultType(new TType<HttpResult<String>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.CANCELCOLLECTION;
                builder.setUrl(url);
                // Only the article ID is sent, under the plain key "id". No user ID or channel ID
                // goes with this request, unlike the other two methods.
                builder.addParam("id", articleId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 是否已经收藏
     *
     * @param activity          activity对象
     * @param articleId         文章ID
     * @param userId            用户ID
     * @param catId             频道ID
     * @param httpUiCallBack    回调函数
     */
    public static void checkCollectOrNot(BaseActivity activity, String articleId, String userId, String catId, HttpUiCallBack<CollectionCheckingBean> httpUiCallBack) {
        // The parameter order here is articleId, userId, catId, which differs from collect's
        // articleId, catId, title, userId. Since all are Strings, the compiler will not catch
        // swapped arguments.
        HttpWithUiTask<CollectionCheckingBean> task = new HttpWithUiTask<CollectionCheckingBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<CollectionCheckingBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<CollectionCheckingBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<CollectionCheckingBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.CHECKCOLLECTION;
                builder.setUrl(url);
                // The same three keys that collect uses are sent, so the check receives the
                // article, the user and the channel, and its answer is parsed into
                // CollectionCheckingBean.
                builder.addParam("cId", articleId);
                builder.addParam("userId", userId);
                builder.addParam("cType", catId);
                return builder.build().request();
            }
        };
        task.start();
    }

}
