/*
 * Robolectric tests of the request path shared by the screens, run against the local server. Each
 * test starts a request through a manager or a hand-built HttpWithUiTask, passing in a Result that
 * records which callback ran. It waits on the main looper for that callback, then checks the
 * parsed data, the failure tip, or the exception. Server state carries over between calls within a
 * test, so the toggle checks depend on the order of the calls.
 */
package com.lorberix.malesocialbase.controller;

import android.content.Intent;

import com.lorberix.http.httprequest.HttpException;
import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.TType;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.controller.login.manager.LoginManager;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.main.manager.ChannelManager;
import com.lorberix.malesocialbase.controller.main.manager.CollectManager;
import com.lorberix.malesocialbase.controller.main.manager.FollowManager;
import com.lorberix.malesocialbase.controller.main.manager.ThumbsUpManager;
import com.lorberix.malesocialbase.model.login.LoginBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.malesocialbase.model.main.CollectBean;
import com.lorberix.malesocialbase.model.main.CollectionCheckingBean;
import com.lorberix.malesocialbase.model.main.PraiseCheckingBean;
import com.lorberix.malesocialbase.model.main.ThumbsUpBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.http.HttpRequest;
import com.lorberix.malesocialbase.view.base.utils.http.HttpResult;
import com.lorberix.malesocialbase.view.base.utils.task.HttpWithUiTask;
import com.lorberix.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The request path every screen rests on: manager, HttpWithUiTask, HttpRequest, OkHttpRequestImpl,
 * against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * A BaseWebViewActivity serves as the BaseActivity that every manager call and callback needs;
     * each test gets a new one.
     */
    private BaseActivity mActivity;

    @Before
    public void setUp() {
        TestServer.start();
        // The activity needs a ClickUrl extra; about:blank keeps its web view off the network.
        Intent intent = new Intent().putExtra("ClickUrl", "about:blank");
        mActivity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    /** Records the callback a request ends in. */
    static class Result<T> implements HttpUiCallBack<T> {
        String how;
        T data;
        String tip;
        Throwable error;

        @Override
        public void onSuccess(BaseActivity activity, T result) {
            how = "success";
            data = result;
        }

        @Override
        public void onFailure(BaseActivity activity, String tip) {
            how = "failure";
            this.tip = tip;
        }

        @Override
        public void onException(BaseActivity activity, Throwable e) {
            how = "exception";
            error = e;
        }

        Result<T> await() throws Exception {
            // Polls through TestServer.waitFor, so the main looper runs until a callback has
            // fired, and the test fails after about 10 s.
            TestServer.waitFor(() -> how != null);
            return this;
        }
    }

    /**
     * Creates a fresh Result, lets the lambda start a request with it, and blocks until that
     * request has ended.
     */
    private <T> Result<T> call(Consumer<Result<T>> request) throws Exception {
        Result<T> result = new Result<>();
        request.accept(result);
        return result.await();
    }

    @Test
    public void beanListStringAndVoidAnswersReachOnSuccessParsed() throws Exception {
        Result<LoginBean> login = call(r -> LoginManager.login(mActivity, "13800000001", "123456", false, r));
        assertEquals("success", login.how);
        assertEquals(100001, login.data.getUserId());
        assertEquals("小明同学", login.data.getNickName());

        Result<List<ChannelBean>> channels = call(r -> ChannelManager.getAllChannels(mActivity, r));
        assertEquals("success", channels.how);
        assertEquals(7, channels.data.size());
        assertEquals("热帖", channels.data.get(0).getCateName());

        Result<String> check = call(r -> LoginManager.checkPhoneNumber(mActivity, "13912345678", r));
        assertEquals("success", check.how);
        // A successful phone check carries no data, so a String result arrives as null.
        assertNull(check.data);

        Result<Void> follow = call(r -> FollowManager.follow(mActivity, "100004", "100001", r));
        assertEquals("success", follow.how);
    }

    @Test
    public void failedAnswersReachOnFailureWithTheirTips() throws Exception {
        Result<LoginBean> login = call(r -> LoginManager.login(mActivity, "13800000001", "wrong1", false, r));
        assertEquals("failure", login.how);
        assertEquals("手机号或密码错误", login.tip);

        Result<String> check = call(r -> LoginManager.checkPhoneNumber(mActivity, "13800000001", r));
        assertEquals("failure", check.how);
        assertEquals("该手机号已注册过", check.tip);
    }

    @Test
    public void non2xxAndUnreachableServerReachOnException() throws Exception {
        // A direct subclass of HttpWithUiTask posts to a path the server does not serve, to show
        // that a non-2xx status ends in onException, not onFailure.
        Result<Void> missing = call(r -> new HttpWithUiTask<Void>(mActivity, r) {
            @Override
            protected HttpResult<Void> run() throws Exception {
                return new HttpRequest.Builder<HttpResult<Void>>().setResultType(new TType<HttpResult<Void>>() {
                }).setHttpMethod(HttpMethod.POST).setUrl(ConstUrl.HTTP_BASE + "/none/none.do").build().request();
            }
        }.start());
        assertEquals("exception", missing.how);
        // The error is cast to HttpException, so an error of any other type fails here with a
        // ClassCastException.
        assertEquals(404, ((HttpException) missing.error).getHttpStatusCode());

        // After the server stops, the same manager call reaches onException as well. The next
        // test's setUp starts the server again.
        AppServer.stop();
        assertEquals("exception", this.<List<ChannelBean>>call(r -> ChannelManager.getAllChannels(mActivity, r)).how);
    }

    @Test
    public void followPraiseAndCollectionChecksFlip() throws Exception {
        // follow works as a toggle: there is no follow at first, the first call adds one, and a
        // second call removes it. checking reports this as success or failure.
        assertEquals("failure", this.<String>call(r -> FollowManager.checking(mActivity, "100004", "100001", r)).how);
        this.<Void>call(r -> FollowManager.follow(mActivity, "100004", "100001", r));
        assertEquals("success", this.<String>call(r -> FollowManager.checking(mActivity, "100004", "100001", r)).how);
        this.<Void>call(r -> FollowManager.follow(mActivity, "100004", "100001", r));
        assertEquals("failure", this.<String>call(r -> FollowManager.checking(mActivity, "100004", "100001", r)).how);

        // A praise state is read from isPraised as "Y" or "N". Giving and cancelling a thumbs-up
        // flip it, and each check sees the previous change.
        assertEquals("N", this.<PraiseCheckingBean>call(r -> ThumbsUpManager.checkTheThumbsOrNot(mActivity, "0", "3", "100001", r)).data.getIsPraised());
        assertEquals("success", this.<ThumbsUpBean>call(r -> ThumbsUpManager.giveTheThumbsUp2Article(mActivity, "3", "100001", r)).how);
        assertEquals("Y", this.<PraiseCheckingBean>call(r -> ThumbsUpManager.checkTheThumbsOrNot(mActivity, "0", "3", "100001", r)).data.getIsPraised());
        this.<String>call(r -> ThumbsUpManager.cancelTheThumbsUp2Article(mActivity, "3", "100001", r));
        assertEquals("N", this.<PraiseCheckingBean>call(r -> ThumbsUpManager.checkTheThumbsOrNot(mActivity, "0", "3", "100001", r)).data.getIsPraised());

        assertEquals("N", this.<CollectionCheckingBean>call(r -> CollectManager.checkCollectOrNot(mActivity, "3", "100001", "0", r)).data.getIsCollected());
        assertEquals("success", this.<CollectBean>call(r -> CollectManager.collect(mActivity, "3", "0", "标题", "100001", r)).how);
        CollectionCheckingBean collected = this.<CollectionCheckingBean>call(r -> CollectManager.checkCollectOrNot(mActivity, "3", "100001", "0", r)).data;
        assertEquals("Y", collected.getIsCollected());
        // Cancelling takes the id of the collection record returned by the check, not the article
        // id.
        assertEquals("success", this.<String>call(r -> CollectManager.cancel(mActivity, "" + collected.getId(), r)).how);
        assertEquals("N", this.<CollectionCheckingBean>call(r -> CollectManager.checkCollectOrNot(mActivity, "3", "100001", "0", r)).data.getIsCollected());
    }

    @Test
    public void articlePagesEndWithAnEmptyList() throws Exception {
        // On page 2 of category 2 all 10 slots are filled; page 3 returns an empty list rather
        // than a failure.
        assertEquals(10, this.<ArticleListBean>call(r -> ArticleManager.getArticleList(mActivity, null, "2", "2", "100040", false, r)).data.getCatlist().size());
        assertTrue(this.<ArticleListBean>call(r -> ArticleManager.getArticleList(mActivity, null, "2", "3", "100040", false, r)).data.getCatlist().isEmpty());
    }
}
