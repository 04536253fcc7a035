/*
 * Tests the article detail screen end to end under Robolectric. setUp logs a user in, opens the
 * main list, taps article 1, builds DetailActivity from the intent that tap started, and waits
 * until both reply lists are filled. The tests read the screen through the helpers at the bottom,
 * which draw rows straight from the wrapped adapters, and check each UI change against the
 * server's own endpoints. Shown counts, texts and icons must therefore agree with server state.
 * Covered here are replies, likes, collections and follows with their undo, hot-reply paging after
 * a server failure, and sharing.
 */
package com.lorberix.malesocialbase.view.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.server.AppServer;
import com.lorberix.uikit.dialog.SelectiveDialog;
import com.lorberix.uikit.dialog.ShareDialog;
import com.lorberix.uikit.refresh.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    /**
     * Rebuilt in setUp, so every test starts on a freshly opened detail screen.
     */
    private DetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // This user id, 100001, is the one the server queries below use for praise, collection and
        // follow state.
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
        detail = Robolectric.buildActivity(DetailActivity.class, tapArticle(1)).setup().get();
        // Two hot and four normal replies are the starting data for article 1. Later counts such
        // as 5, 6, 7 and 14 grow from these numbers.
        TestServer.waitFor(() -> rows(hot()).size() == 2 && rows(normal()).size() == 4);
    }

    @Test
    public void showsTheArticleAndItsRepliesAndTakesCommentsAndReplies() throws Exception {
        assertEquals("第一次约会该聊什么", text(detail, R.id.detail_title_title));
        assertEquals("2024-06-01 08:00:00", text(detail, R.id.detail_title_time));
        assertEquals("101", text(detail, R.id.detail_title_observed_count));
        assertEquals("4", text(detail, R.id.detail_title_discussing_count));
        WebView web = (WebView) detail.findViewById(R.id.detail_content_web_view);
        // The body is loaded as data with a base URL, so the shadow's last such load holds the
        // article HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("约会前准备三个轻松的话题"));
        assertEquals("情感导师老王", text(detail, R.id.detail_tutor_header_name));
        assertEquals("十年情感咨询经验", text(detail, R.id.detail_tutor_header_title));
        assertEquals("专注亲密关系与沟通技巧，欢迎提问", text(detail, R.id.detail_author_intro_intro));
        assertEquals("文 | 情感导师老王", text(detail, R.id.detail_end_writer));
        // The list endpoint's readCount for article 1 must equal the 101 shown in the title.
        assertEquals(101, listed(TestServer.post("/article/selectArticlesList.do", "specType", "2", "catId", "0"), 1).get("readCount").getAsInt());

        assertEquals(asList("写得很实用，收藏了！", "下次约会试试看。"), rows(hot()));
        assertEquals(asList("写得很实用，收藏了！", "电影这个话题确实好用。", "谢谢支持，有问题随时问我。", "下次约会试试看。"), rows(normal()));
        // The writer header narrows the normal list to the author's single reply, which takes a
        // server round trip. The all header is asserted immediately, so restoring the four rows
        // must not wait on a request.
        detail.findViewById(R.id.detail_normal_review_header_writer).performClick();
        TestServer.waitFor(() -> rows(normal()).equals(asList("谢谢支持，有问题随时问我。")));
        detail.findViewById(R.id.detail_normal_review_header_all).performClick();
        assertEquals(4, rows(normal()).size());

        // an empty comment is not sent
        EditText edit = (EditText) detail.findViewById(R.id.edit_edit);
        // With empty text the post button only shows a toast, and the list stays at four.
        edit.requestFocus();
        detail.findViewById(R.id.edit_post_button).performClick();
        assertEquals("请输入回复内容", TestServer.toast());
        edit.setText("聊聊最近的电影很管用");
        detail.findViewById(R.id.edit_post_button).performClick();
        // A posted comment is appended, so it becomes row index 4, the fifth normal reply.
        TestServer.waitFor(() -> rows(normal()).size() == 5);
        assertEquals("聊聊最近的电影很管用", rows(normal()).get(4));

        // the row's reply icon replies to 阿杰's comment
        row(normal(), 1).findViewById(R.id.detail_review_discussing_logo).performClick();
        // The row's reply icon prefills the editor with a reply prefix plus the commenter's name
        // ending in ://. The typed text is appended after that prefix.
        assertEquals("回复阿杰://", edit.getText().toString());
        edit.append("我也这么觉得");
        detail.findViewById(R.id.edit_post_button).performClick();
        TestServer.waitFor(() -> rows(normal()).size() == 6);
        View quoted = row(normal(), 5);
        assertEquals("我也这么觉得", text(quoted, R.id.detail_review_content));
        // The row shows only the typed text as its content, with the quoted name and original
        // comment in the reply line. On the server it is stored with type 1 and parentId 2,
        // linking it to the comment replied to.
        assertEquals("阿杰: 电影这个话题确实好用。", text(quoted, R.id.detail_review_reply_text));
        JsonObject reply = lastReply();
        assertEquals(1, reply.get("type").getAsInt());
        assertEquals(2, reply.get("parentId").getAsInt());

        // a tap on the article closes the editor; then the last hot reply opens its action dialog
        detail.findViewById(R.id.detail_inner_layout).performClick();
        ListView hot = hot();
        // Position 2 of the full adapter is the last hot reply: one header row comes first, then
        // the two hot replies at positions 1 and 2.
        hot.performItemClick(hot.getAdapter().getView(2, null, hot), 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SelectiveDialog && dialog.isShowing());
        ListView actions = ((SelectiveDialog) dialog).getListView();
        // The first dialog action prefills the same reply prefix, this time with the hot reply's
        // author.
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        assertEquals("回复晴天://", edit.getText().toString());
        edit.append("祝顺利");
        detail.findViewById(R.id.edit_post_button).performClick();
        TestServer.waitFor(() -> rows(normal()).size() == 7);
        assertEquals("晴天: 下次约会试试看。", text(row(normal(), 6), R.id.detail_review_reply_text));
        // parentId 4 ties this reply to the hot reply chosen through the dialog.
        assertEquals(4, lastReply().get("parentId").getAsInt());

        // After change2Guest, posting opens LoginActivity instead of reaching the server.
        User.getInstance().change2Guest();
        edit.setText("游客的评论");
        detail.findViewById(R.id.edit_post_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likesCollectsAndFollowsAndUndoesEach() throws Exception {
        ImageView up = (ImageView) detail.findViewById(R.id.edit_upit);
        // Article like goes 0 to 1 and back. The icon's source resource switches between pressed
        // and plain, and the server flag for content type 0, id 1 follows as Y, then N.
        assertEquals("0", text(detail, R.id.edit_upcount));
        detail.findViewById(R.id.edit_upit_view).performClick();
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.edit_upcount)));
        assertEquals(R.mipmap.thumup_pressed, shadowOf(up.getDrawable()).getCreatedFromResId());
        assertEquals("Y", praised("0", "1"));
        detail.findViewById(R.id.edit_upit_view).performClick();
        TestServer.waitFor(() -> "0".equals(text(detail, R.id.edit_upcount)));
        assertEquals(R.mipmap.upit, shadowOf(up.getDrawable()).getCreatedFromResId());
        assertEquals("N", praised("0", "1"));

        // The first comment appears in both lists, so liking it in the hot list also moves the
        // normal row to 6. Unliking from the normal list brings the hot row back to 5 and the type
        // 1 flag back to N.
        row(hot(), 0).findViewById(R.id.detail_review_up_logo).performClick();
        TestServer.waitFor(() -> "6".equals(text(row(hot(), 0), R.id.detail_review_up_count)));
        assertEquals("6", text(row(normal(), 0), R.id.detail_review_up_count));
        assertEquals("Y", praised("1", "1"));
        row(normal(), 0).findViewById(R.id.detail_review_up_logo).performClick();
        TestServer.waitFor(() -> "5".equals(text(row(hot(), 0), R.id.detail_review_up_count)));
        assertEquals("N", praised("1", "1"));

        ImageView collect = (ImageView) detail.findViewById(R.id.edit_collection);
        assertEquals("0", text(detail, R.id.edit_collectioncount));
        detail.findViewById(R.id.edit_collection_view).performClick();
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.edit_collectioncount)));
        assertEquals(R.mipmap.collection_pressed, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Article 1 is added ahead of article 2, which this user had already collected.
        // Uncollecting leaves only 2.
        assertEquals(asList(1, 2), collectedArticles());
        detail.findViewById(R.id.edit_collection_view).performClick();
        TestServer.waitFor(() -> "0".equals(text(detail, R.id.edit_collectioncount)));
        assertEquals(R.mipmap.collection, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertEquals(asList(2), collectedArticles());

        // 小明同学 follows 老王 already: unfollow, then follow again
        TestServer.waitFor(() -> "已关注".equals(text(detail, R.id.detail_tutor_header_focus_text)));
        // followFeed reads two feed pages. Article 1 is present only while its author is followed,
        // while article 2 stays present in both states.
        assertTrue(followFeed().contains(1));
        // The header focus button toggles the follow state, and the author intro's focus text must
        // change along with the header's.
        detail.findViewById(R.id.detail_tutor_header_focus).performClick();
        TestServer.waitFor(() -> "关注".equals(text(detail, R.id.detail_tutor_header_focus_text)));
        assertEquals("关注", text(detail, R.id.detail_author_intro_focus_text));
        assertTrue(!followFeed().contains(1) && followFeed().contains(2));
        detail.findViewById(R.id.detail_tutor_header_focus).performClick();
        TestServer.waitFor(() -> "已关注".equals(text(detail, R.id.detail_tutor_header_focus_text)));
        assertTrue(followFeed().contains(1));
    }

    @Test
    public void hotLoadMoreAfterAFailureEndsLoadingAndAddsNoNormalPageTwice() throws Exception {
        // the server goes down: the tapped 更多热评 ends its loading
        TextView more = (TextView) ((LoadMoreListView) hot()).getLoadMoreView().findViewById(R.id.detail_load_more_text);
        // With the server stopped the load-more request fails. The label first shows the loading
        // text, then returns to the hot label once the request ends.
        AppServer.stop();
        ((LoadMoreListView) hot()).getLoadMoreView().performClick();
        assertEquals("正在加载更多内容", more.getText().toString());
        TestServer.waitFor(() -> "更多热评".equals(more.getText().toString()));
        // Restarted so that the inserts below reach the server.
        TestServer.start();

        // 10 more replies make a second page of normal replies
        for (int i = 1; i <= 9; i++) {
            // Nine comments from user 100003 go straight to the server, and the tenth is posted
            // from the screen so the list reloads. That makes 14 replies: 4 seeded plus 10 new, of
            // which the first page shows 10.
            TestServer.post("/articlecomment/insertcomment.do", "articleId", "1", "userId", "100003", "commentContent", "第" + i + "条");
        }
        EditText edit = (EditText) detail.findViewById(R.id.edit_edit);
        edit.requestFocus();
        edit.setText("第10条");
        detail.findViewById(R.id.edit_post_button).performClick();
        TestServer.waitFor(() -> rows(normal()).size() == 10);
        ScrollView page = (ScrollView) detail.findViewById(R.id.detail_scroll_view);
        // Idling the main looper first lets layout run, so the height read on the next line is
        // current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Content height minus viewport height is the lowest scroll position. Reaching it loads
        // the last 4 normal replies.
        page.scrollTo(0, page.getChildAt(0).getHeight() - page.getHeight());
        TestServer.waitFor(() -> rows(normal()).size() == 14);
        // 更多热评 then brings no normal reply a second time
        ((LoadMoreListView) hot()).getLoadMoreView().performClick();
        // A later hot load-more must leave the normal list at 14, so the second normal page is not
        // appended again.
        TestServer.waitFor(() -> "更多热评".equals(more.getText().toString()));
        assertEquals(14, rows(normal()).size());
    }

    @Test
    public void sharesOnlyToAnInstalledApp() throws Exception {
        // The share icon is located by its drawable resource rather than by an id.
        View shareIcon = find(detail.getWindow().getDecorView());
        shareIcon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        // Without the weibo package installed, sharing fails with a toast and the dialog closes.
        dialog.findViewById(R.id.share_weibo).performClick();
        TestServer.waitFor(() -> "分享失败".equals(TestServer.toast()));
        assertTrue(!dialog.isShowing());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Installed through the application's package manager, so the next share sees the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        shareIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo).performClick();
        TestServer.waitFor(() -> "分享成功".equals(TestServer.toast()));
        // 微信 is still not installed
        shareIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        TestServer.waitFor(() -> "分享失败".equals(TestServer.toast()));
    }

    /**
     * Opens MainActivity and waits for one header and more than four rows. It then clicks the row
     * whose ArticleBean has the given id and returns the intent that click started. Rows that are
     * not ArticleBean are skipped. Earlier started intents are cleared so that
     * getNextStartedActivity yields the detail intent. Fails the test if the id is not listed.
     */
    private static Intent tapArticle(int articleId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        TestServer.waitFor(() -> list.getHeaderViewsCount() == 1 && list.getAdapter().getCount() > 4);
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArticleBean && ((ArticleBean) item).getArticleId() == articleId) {
                // Position and id are both i, and getItem on the same adapter uses the same
                // header-inclusive index.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("article not listed");
    }

    private ListView hot() {
        return (ListView) detail.findViewById(R.id.detail_hot_review_listview);
    }

    private ListView normal() {
        return (ListView) detail.findViewById(R.id.detail_normal_review);
    }

    /** Row i of the replies (header rows left out), as the adapter draws it now. */
    private static View row(ListView list, int i) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A null convertView makes the adapter inflate a new row on every call, so the row
        // reflects the adapter's data at that moment.
        return adapter.getView(i, null, list);
    }

    /**
     * Content texts of every reply row in adapter order. Comparing these lists is how the tests
     * check both order and count.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        int n = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        for (int i = 0; i < n; i++) {
            texts.add(text(row(list, i), R.id.detail_review_content));
        }
        return texts;
    }

    private static String text(Object in, int id) {
        // Accepts either a View or the DetailActivity, since both offer findViewById without
        // sharing a type. Any other argument fails the cast, and the found view must be a
        // TextView.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((DetailActivity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The title bar's share icon: the ImageView showing R.mipmap.share. */
    private static View find(View v) {
        // Depth-first over the view tree. The first ImageView whose drawable came from the share
        // resource is returned, and null means this subtree has none.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.mipmap.share) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the article in data.catlist of a list reply, failing the test if the id is absent.
     */
    private static JsonObject listed(JsonObject envelope, int articleId) {
        for (JsonElement e : envelope.getAsJsonObject("data").getAsJsonArray("catlist")) {
            if (e.getAsJsonObject().get("articleId").getAsInt() == articleId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("article " + articleId + " not listed");
    }

    private static JsonObject lastReply() throws Exception {
        JsonObject newest = null;
        for (JsonElement e : TestServer.post("/articlecomment/getcomment.do", "articleId", "1", "userId", "100001")
                .getAsJsonObject("data").getAsJsonArray("catlist")) {
            // The highest commentId is taken as the newest comment. The method returns null if the
            // list is empty.
            if (newest == null || e.getAsJsonObject().get("commentId").getAsInt() > newest.get("commentId").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        return newest;
    }

    /**
     * Server flag for whether user 100001 praised the given content type and id; these tests
     * expect Y or N.
     */
    private static String praised(String type, String id) throws Exception {
        return TestServer.post("/praise/isPraised.do", "contentType", type, "praiseContent", id, "userId", "100001")
                .getAsJsonObject("data").get("isPraised").getAsString();
    }

    private static List<Integer> collectedArticles() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : TestServer.post("/collection/getcollection.do", "userId", "100001", "specType", "2")
                .getAsJsonObject("data").getAsJsonArray("catlist")) {
            // cid values are kept in server order, because the tests compare them with exact
            // lists.
            ids.add(e.getAsJsonObject().get("cid").getAsInt());
        }
        return ids;
    }

    private static List<Integer> followFeed() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Two pages are read so that an article listed on page 2 is still found.
        for (String page : asList("1", "2")) {
            for (JsonElement e : TestServer.post("/article/selectArticlesList.do", "specType", "3", "userId", "100001", "pageNow", page)
                    .getAsJsonObject("data").getAsJsonArray("catlist")) {
                ids.add(e.getAsJsonObject().get("articleId").getAsInt());
            }
        }
        return ids;
    }
}
