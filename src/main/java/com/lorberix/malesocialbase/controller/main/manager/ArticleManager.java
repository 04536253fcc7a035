/*
 * Fetches article lists and single-article content from the server for an activity. Each static
 * method builds its request inside an anonymous HttpWithUiTask, whose run() sets up a POST to a
 * ConstUrl endpoint, adds form parameters and returns the parsed HttpResult. The method then
 * starts the task, which was given the caller's HttpUiCallBack. No state is kept between calls, so
 * the two methods are independent.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.ArticleContentBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class ArticleManager {

    /**
     * 获取文章列表
     *
     * @param activity                  activity对象
     * @param catId                     频道ID，为null时不传
     * @param specType                  列表类型，为"3"时附带用户ID
     * @param pageNow                   页码
     * @param userId                    用户ID
     * @param shouldShowWaitingDialog   是否显示等待对话框
     * @param httpUiCallBack            回调接口
     */
    public static void getArticleList(BaseActivity activity, final String catId, final String specType, final String pageNow, final String userId, boolean shouldShowWaitingDialog, HttpUiCallBack<ArticleListBean> httpUiCallBack) {
        HttpWithUiTask<ArticleListBean> task = new HttpWithUiTask<ArticleListBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ArticleListBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ArticleListBean>> builder = new HttpRequest.Builder<>();
                // The empty anonymous subclass records the full generic type
                // HttpResult<ArticleListBean> in its class signature, which a plain class literal
                // cannot carry, so the builder knows what to parse the response into.
                builder.setResultType(new TType<HttpResult<ArticleListBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.REQUESTARTICLE;
                builder.setUrl(url);

                // A null catId leaves the catId parameter out entirely. A non-null value is sent
                // as given, even if it is empty.
                if(catId != null) {
                    builder.addParam("catId", catId);
                }
                builder.addParam("specType", specType);
                builder.addParam("pageNow", pageNow);
                // The constant-first equals is null-safe: a null specType makes the check false,
                // and userId is not sent. For example, specType "3" with pageNow "2" sends
                // specType, pageNow and userId, while specType "1" sends only specType and pageNow
                // (plus catId if one was given).
                if("3".equals(specType)) {
                    builder.addParam("userId", userId);
                }

                return builder.build().request();
            }
        };
        // Only getArticleList lets the caller choose the waiting dialog; getArticleContent leaves
        // the task's setting as it is. The setting is applied before start().
        task.setShowWaitingDialog(shouldShowWaitingDialog);
        task.start();
    }

    /**
     * 获取文章内容
     *
     * @param activity          activity对象
     * @param articleId         文章ID
     * @param httpUiCallBack    回调接口
     */
    public static void getArticleContent(BaseActivity activity, String articleId, HttpUiCallBack<ArticleContentBean> httpUiCallBack) {
        HttpWithUiTask<ArticleContentBean> task = new HttpWithUiTask<ArticleContentBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ArticleContentBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ArticleContentBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ArticleContentBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.GETARTICLECONTENT;
                builder.setUrl(url);
                // This request has no optional parameters: articleId is always added, with no null
                // check here.
                builder.addParam("articleId", articleId);
                return builder.build().request();
            }
        };
        task.start();
    }
}
