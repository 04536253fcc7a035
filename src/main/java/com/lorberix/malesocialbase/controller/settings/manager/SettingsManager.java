/*
 * Wraps the backend calls of the personal-centre screens, each as a static method that fires one
 * POST request. Every method builds an anonymous HttpWithUiTask bound to the calling activity and
 * callback. Its run() fills an HttpRequest.Builder with a ConstUrl endpoint, a result type and
 * string form parameters, then returns the parsed HttpResult. The method then calls start() on the
 * task. No state is kept between calls, so the methods can be called in any order.
 */
package com.lorberix.malesocialbase.controller.settings.manager;

import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.http.httprequest.UploadFile;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.model.settings.FansFocusesBean;
import com.lorberix.malesocialbase.model.settings.MyAnswerBeanList;
import com.lorberix.malesocialbase.model.settings.MyAskBeanList;
import com.lorberix.malesocialbase.model.settings.MyCollectionBeanList;
import com.lorberix.malesocialbase.model.settings.UserInfoBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;

import java.util.List;

/**
 * Function:个人中心Manager
 */
public class SettingsManager {
    /**获取我提出的问题*/
    public static void getMyAskList(final BaseActivity activity,final String userId,final int pageNow, HttpUiCallBack<MyAskBeanList> httpUiCallBack) {
        // The parameters read inside run() are final because the anonymous task captures them.
        // httpUiCallBack goes straight to the task constructor and is not captured, so it needs no
        // final.
        HttpWithUiTask<MyAskBeanList> task = new HttpWithUiTask<MyAskBeanList>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<MyAskBeanList> run() throws Exception {

                //获取网络上数据的url
                String url = ConstUrl.GETMYASKLIST;
                // The empty anonymous TType subclass keeps the full generic type
                // HttpResult<MyAskBeanList> in its superclass signature at runtime, which a plain
                // class literal would lose to erasure; it tells the builder what to parse the
                // response into.
                HttpRequest.Builder<HttpResult<MyAskBeanList>> builder = new HttpRequest.Builder<HttpResult<MyAskBeanList>>()
                        .setResultType(new TType<HttpResult<MyAskBeanList>>() {
                        })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                //后台需要傳過去的参数
                builder.addParam("specType", "1");
                // Form parameters are strings, so the page number is concatenated with "": pageNow
                // 3 is sent as "3".
                builder.addParam("pageNow", pageNow + "");
                builder.addParam("userId", userId);
                //把数据返回
                return builder.build().request();
            }
        };
        // Building the task only defines the request; start() is the call that sets it going.
        task.start();
    }


    /**
     *获取我回答的问题
     */
    public static void getMyAnswer(final BaseActivity activity,final String userId,final int pageNow, HttpUiCallBack<MyAnswerBeanList> httpUiCallBack) {
        // Same request shape as getMyAskList, with a different endpoint and MyAnswerBeanList as
        // the parsed result.
        HttpWithUiTask<MyAnswerBeanList> task = new HttpWithUiTask<MyAnswerBeanList>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<MyAnswerBeanList> run() throws Exception {
                //获取网络上数据的url
                String url = ConstUrl.GETMYANSWERLIST;
                HttpRequest.Builder<HttpResult<MyAnswerBeanList>> builder = new HttpRequest.Builder<HttpResult<MyAnswerBeanList>>()
                        .setResultType(new TType<HttpResult<MyAnswerBeanList>>() {
                        })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                //后台需要傳過去的参数
                builder.addParam("pageNow", pageNow + "");
                builder.addParam("userId", userId);
                // The same fixed specType "1" that getMyAskList sends.
                builder.addParam("specType", "1");
                return builder.build().request();
            }
        };
        task.start();
    }


    /**
     *@ Function: 获取我的收藏
     */
    public static void getMyCollection(final BaseActivity activity, final String userId,final String specType,final int pageNow, HttpUiCallBack<MyCollectionBeanList> httpUiCallBack) {
        // Unlike the ask and answer lists, specType here comes from the caller instead of being
        // fixed.
        HttpWithUiTask<MyCollectionBeanList> task = new HttpWithUiTask<MyCollectionBeanList>(activity, httpUiCallBack) {
            @Override
            protected HttpResult<MyCollectionBeanList> run() throws Exception {
                //获取网络上数据的url
                String url = ConstUrl.GETMYCOLLECTIONLIST;
                HttpRequest.Builder<HttpResult<MyCollectionBeanList>> builder = new HttpRequest.Builder<HttpResult<MyCollectionBeanList>>()
                        .setResultType(new TType<HttpResult<MyCollectionBeanList>>() {
                        })
                        .setHttpMethod(HttpMethod.POST)
                        .setUrl(url);
                //后台需要傳過去的参数
                builder.addParam("userId", userId);
                builder.addParam("specType", specType);
                builder.addParam("pageNow", pageNow + "");
                return builder.build().request();
            }
        };
        // Turns off the waiting dialog for this request; it must be set before start(), and the
        // methods that don't call it keep the task's default.
        task.setShowWaitingDialog(false);
        task.start();
    }

    /**
     * Fetches the users that userId follows, parsed as a plain List of FansFocusesBean rather than
     * a paged list bean.
     */
    public static void getMyFollowingList(final BaseActivity activity,final String userId,HttpUiCallBack<List<FansFocusesBean>> httpUiCallBack){

        HttpWithUiTask<List<FansFocusesBean>> task = new HttpWithUiTask<List<FansFocusesBean>>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<List<FansFocusesBean>> run() throws Exception {
                String url = ConstUrl.GETMYFOLLOWINGLIST;
                HttpRequest.Builder<HttpResult<List<FansFocusesBean>>> builder = new HttpRequest.Builder<HttpResult<List<FansFocusesBean>>>()
                        .setResultType(new TType<HttpResult<List<FansFocusesBean>>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                // The page is fixed at "1" and there is no page argument, so callers only ever get
                // the first page.
                builder.addParam("pageNow","1");
                builder.addParam("userId",userId);

                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * Fetches the followers of userId, built the same way as getMyFollowingList, including the
     * fixed first page.
     */
    public static void getMyFollowerList(final BaseActivity activity,final String userId,HttpUiCallBack<List<FansFocusesBean>> httpUiCallBack){
        HttpWithUiTask<List<FansFocusesBean>> task = new HttpWithUiTask<List<FansFocusesBean>>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<List<FansFocusesBean>> run() throws Exception {
                String url = ConstUrl.GETMYFOLLOWERS;
                HttpRequest.Builder<HttpResult<List<FansFocusesBean>>> builder = new HttpRequest.Builder<HttpResult<List<FansFocusesBean>>>()
                        .setResultType(new TType<HttpResult<List<FansFocusesBean>>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                builder.addParam("pageNow","1");
                builder.addParam("userId",userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     * Fetches the profile of userId; the only form parameter is the id.
     */
    public static void getMyUserInfo(final BaseActivity activity,final String userId,HttpUiCallBack<UserInfoBean> httpUiCallBack){
        HttpWithUiTask<UserInfoBean> task = new HttpWithUiTask<UserInfoBean>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<UserInfoBean> run() throws Exception {
                String url = ConstUrl.GETMYUSERINFO;
                HttpRequest.Builder<HttpResult<UserInfoBean>> builder = new HttpRequest.Builder<HttpResult<UserInfoBean>>()
                        .setResultType(new TType<HttpResult<UserInfoBean>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                builder.addParam("userId",userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     *修改用户个人信息
     */
    public static void updateMyUserInfo(final BaseActivity activity,final String name,final String signing,final int gender,final String intro,final String userId,HttpUiCallBack<Void> httpUiCallBack){
        // The result type is Void, so the callback only learns whether the update succeeded, not
        // any updated data.
        HttpWithUiTask<Void> task = new HttpWithUiTask<Void>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url = ConstUrl.UPDATEUSERINFO;
                HttpRequest.Builder<HttpResult<Void>> builder = new HttpRequest.Builder<HttpResult<Void>>()
                        .setResultType(new TType<HttpResult<Void>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                // The argument names differ from the form keys: name goes as nickName, signing as
                // userTitle, intro as userBrief, gender as userSex.
                builder.addParam("nickName",name);
                // gender is an int turned into text, so a gender of 1 is sent as "1".
                builder.addParam("userSex", gender + "");
                builder.addParam("userTitle",signing);
                builder.addParam("userBrief",intro);
                builder.addParam("userId",userId);
                return builder.build().request();
            }
        };
        task.start();
    }

    /**
     *获取用户我的动态
     */
    public static void getMyPostList(final BaseActivity activity,final String pageCount,final String specType,final String userId,HttpUiCallBack<ArticleListBean> httpUiCallBack){
        // Loads the user's own posts as an ArticleListBean, paged by the caller.
        HttpWithUiTask<ArticleListBean> task = new HttpWithUiTask<ArticleListBean>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<ArticleListBean> run() throws Exception {
                // Posts to the same endpoint constant as getMyAskList, but specType comes from the
                // caller and the response is parsed as ArticleListBean.
                String url = ConstUrl.GETMYASKLIST;
                HttpRequest.Builder<HttpResult<ArticleListBean>> builder = new HttpRequest.Builder<HttpResult<ArticleListBean>>()
                        .setResultType(new TType<HttpResult<ArticleListBean>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                builder.addParam("specType",specType);
                // pageCount is already a String and is forwarded unchanged as pageNow.
                builder.addParam("pageNow",pageCount);
                builder.addParam("userId",userId);
                return builder.build().request();
            }
        };
        task.setShowWaitingDialog(false);
        task.start();
    }

    /**
     * 上传照片
     * @param userId
     * @param uploadFiles
     * @param httpUiCallBack
     */
    public static void uploadPhoto(final BaseActivity activity,final String userId,final UploadFile[] uploadFiles,HttpUiCallBack<Void> httpUiCallBack){
        // Sends userId together with the chosen files in one multipart request.
        HttpWithUiTask<Void> task = new HttpWithUiTask<Void>(activity,httpUiCallBack) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                String url = ConstUrl.UPLOADPHOTO;
                HttpRequest.Builder<HttpResult<Void>> builder = new HttpRequest.Builder<HttpResult<Void>>()
                        .setResultType(new TType<HttpResult<Void>>() {})
                        .setHttpMethod(HttpMethod.POST).setUrl(url);
                builder.addParam("userId",userId);
                builder.addUploadFiles(uploadFiles);
                // upload() is used instead of request(); it is the call that carries the files
                // added by addUploadFiles.
                return builder.build().upload();
            }
        };
        task.start();
    }
}
