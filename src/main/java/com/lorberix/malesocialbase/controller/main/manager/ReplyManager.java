/*
 * Loads, posts and deletes comments for articles and question threads. Every public method builds
 * a POST request in an anonymous HttpWithUiTask whose run() returns the parsed HttpResult to the
 * caller's HttpUiCallBack. GETREPLY serves both the ordinary comment list and the question
 * sub-comment list, which differ in the parameters sent. POSTREPLY serves three kinds of post,
 * told apart by a "type" of "0", "1" or "2" and by how "parentId" and "commentParentId" are
 * filled. All three list loads switch off the waiting dialog; posting and deleting leave it as set
 * on the task.
 */
package com.lorberix.malesocialbase.controller.main.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.model.main.ReplyListBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

public class ReplyManager {

    /**
     * 获取评论列表
     *
     * @param activity          activity对象
     * @param articleId         文章ID
     * @param userId            用户ID
     * @param hotPageNow        热门评论页码
     * @param pageNow           评论页码
     * @param isQuestion        是否为问答类型
     * @param httpUiCallBack  回调接口
     */
    public static void getReply(BaseActivity activity, final String articleId, final String userId, final String hotPageNow, final String pageNow, final boolean isQuestion, HttpUiCallBack<ReplyListBean> httpUiCallBack) {
        HttpWithUiTask<ReplyListBean> task = new HttpWithUiTask<ReplyListBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyListBean> run() throws Exception {
                String url;
                /*创建HttpRequest.Builder对象*/
                HttpRequest.Builder<HttpResult<ReplyListBean>> builder = new HttpRequest.Builder<>();
                /*设置返回值的解析类型*/
                builder.setResultType(new TType<HttpResult<ReplyListBean>>(){});
                /*指定请求方式*/
                builder.setHttpMethod(HttpMethod.POST);
                /*设置请求URL*/
                url = ConstUrl.GETREPLY;
                /*设置参数*/
                builder.setUrl(url);
                // Both hotPageNow and pageNow are sent as given on every call, so the caller keeps
                // two separate page counters, for example hot page "1" with full page "3".
                builder.addParam("articleId", articleId);
                builder.addParam("userId", userId);
                builder.addParam("hotPageNow", hotPageNow);
                builder.addParam("pageNow", pageNow);

                // specType is added only for question threads, with the fixed value "1". For
                // ordinary articles the key is left out rather than sent with another value.
                if(isQuestion) {
                    builder.addParam("specType", "1");
                }

                /*构建对象，并发送请求，返回response*/
                return builder.build().request();
            }
        };
        // List loads run without a waiting dialog, as in the other two list methods of this class.
        task.setShowWaitingDialog(false);
        task.start();
    }


    /**
     * 获取问题的评论列表
     *
     * @param activity          activity对象
     * @param articleId         文章(问题)ID
     * @param userId            用户ID
     * @param pageNow           评论页码
     * @param httpUiCallBack              回调接口
     */
    public static void getReplyFromHost(BaseActivity activity, final String articleId, final String userId, final String pageNow, HttpUiCallBack<ReplyListBean> httpUiCallBack) {
        HttpWithUiTask<ReplyListBean> task = new HttpWithUiTask<ReplyListBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyListBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ReplyListBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ReplyListBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                // This uses the GETHOSTREPLY endpoint with a single pageNow: no hot page number
                // and no specType are sent.
                url = ConstUrl.GETHOSTREPLY;
                builder.setUrl(url);
                builder.addParam("articleId", articleId);
                builder.addParam("userId", userId);
                builder.addParam("pageNow", pageNow);
                return builder.build().request();
            }
        };
        task.setShowWaitingDialog(false);
        task.start();
    }

    /**
     * 删除评论
     *
     * @param activity          activity对象
     * @param commentId         评论ID
     * @param httpUiCallBack    回调接口
     */
    public static void removeReply(BaseActivity activity, String commentId, HttpUiCallBack<Void> httpUiCallBack) {
        HttpWithUiTask<Void> task = new HttpWithUiTask<Void>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<Void>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<Void>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.DELETECOMMENT;
                builder.setUrl(url);
                // Only the comment ID is sent; no user ID or article ID goes with the delete
                // request.
                builder.addParam("commentId", commentId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 评论文章
     *
     * @param activity                  activity对象
     * @param articleId                 文章ID
     * @param commentContent            评论内容
     * @param userId                    用户ID
     * @param httpUiCallBack          回调接口
     */
    public static void postReplyForArticle(BaseActivity activity, String articleId, String commentContent, String userId, HttpUiCallBack<ReplyBean> httpUiCallBack) {
        HttpWithUiTask<ReplyBean> task = new HttpWithUiTask<ReplyBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ReplyBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ReplyBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.POSTREPLY;
                builder.setUrl(url);
                builder.addParam("articleId", articleId);
                builder.addParam("commentContent", commentContent);
                // A top-level comment is marked with type "0" and uses the article ID itself as
                // "parentId"; no "commentParentId" is sent. For example, articleId "42" gives
                // articleId=42, parentId=42, type=0.
                builder.addParam("parentId", articleId);
                builder.addParam("type", "0");
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 评论评论
     *
     * @param activity              activity对象
     * @param articleId             文章ID
     * @param commentContent        评论内容
     * @param userId                用户ID
     * @param commentId             评论已有的评论ID
     * @param httpUiCallBack  回调接口
     */
    public static void postReplyForReply(BaseActivity activity, String articleId, String commentContent, String userId, String commentId, HttpUiCallBack<ReplyBean> httpUiCallBack) {
        HttpWithUiTask<ReplyBean> task = new HttpWithUiTask<ReplyBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ReplyBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ReplyBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.POSTREPLY;
                builder.setUrl(url);
                builder.addParam("articleId", articleId);
                builder.addParam("commentContent", commentContent);
                // A reply to a comment uses type "1" and sends commentId as both "commentParentId"
                // and "parentId". For example, commentId "7" on article "42" gives
                // commentParentId=7, parentId=7, type=1.
                builder.addParam("commentParentId", commentId);
                builder.addParam("parentId", commentId);
                builder.addParam("type", "1");
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 问答评论评论
     *
     * @param activity              activity对象
     * @param articleId             文章ID
     * @param commentContent        评论内容
     * @param userId                用户ID
     * @param hostCommentId         问题评论ID
     * @param commentId             子评论ID
     * @param httpUiCallBack        回调函数
     */
    public static void postReplyForReplyInQuestion(BaseActivity activity, String articleId, String commentContent, String userId, String hostCommentId, String commentId, HttpUiCallBack<ReplyBean> httpUiCallBack) {
        // There are two adjacent String IDs, hostCommentId then commentId. Passing them in the
        // wrong order compiles silently and swaps the two parent fields.
        HttpWithUiTask<ReplyBean> task = new HttpWithUiTask<ReplyBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ReplyBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ReplyBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                url = ConstUrl.POSTREPLY;
                builder.setUrl(url);
                builder.addParam("articleId", articleId);
                builder.addParam("commentContent", commentContent);
                // Type "2" splits the two parent fields: "commentParentId" takes hostCommentId,
                // the question's comment, and "parentId" takes commentId, the child being
                // answered. For example, hostCommentId "7" with commentId "15" gives
                // commentParentId=7, parentId=15, type=2.
                builder.addParam("commentParentId", hostCommentId);
                builder.addParam("parentId", commentId);
                builder.addParam("type", "2");
                builder.addParam("userId", userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * 获取问答评论评论列表
     *
     * @param activity              activity对象
     * @param articleId             文章ID
     * @param userId                用户ID
     * @param hostCommentId         问题评论ID
     * @param commentId             子评论ID
     * @param hotPageNow            热门评论页码
     * @param pageNow               评论页码
     * @param httpUiCallBack        回调函数
     */
    public static void getReplyForReplyInQuestion(BaseActivity activity, final String articleId, final String userId, final String hostCommentId, final String commentId, final String hotPageNow, final String pageNow, HttpUiCallBack<ReplyListBean> httpUiCallBack) {
        HttpWithUiTask<ReplyListBean> task = new HttpWithUiTask<ReplyListBean>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<ReplyListBean> run() throws Exception {
                String url;
                HttpRequest.Builder<HttpResult<ReplyListBean>> builder = new HttpRequest.Builder<>();
                builder.setResultType(new TType<HttpResult<ReplyListBean>>(){});
                builder.setHttpMethod(HttpMethod.POST);
                // This request shares the GETREPLY endpoint with getReply. It differs by adding
                // commentId and commentParentId and by never sending specType.
                url = ConstUrl.GETREPLY;
                builder.setUrl(url);
                builder.addParam("articleId", articleId);
                // The question comment goes as "commentParentId" and the child as "commentId".
                builder.addParam("commentId", commentId);
                builder.addParam("commentParentId", hostCommentId);
                builder.addParam("userId", userId);
                // As in getReply, both page counters go on every request and are kept by the
                // caller.
                builder.addParam("hotPageNow", hotPageNow);
                builder.addParam("pageNow", pageNow);
                return builder.build().request();

            }
        };
        // The waiting dialog is disabled here, as it is for the other list loads.
        task.setShowWaitingDialog(false);
        task.start();
    }
}
