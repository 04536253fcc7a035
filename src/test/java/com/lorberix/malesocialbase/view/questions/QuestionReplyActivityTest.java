/*
 * Tests the reply thread of an answer while logged in as user 100001. It shows the answer and its
 * replies, posts plain and quoted replies, praises a reply, opens an author's page through each
 * row's option dialog, and sends a guest to login. A second test checks that replies loaded by
 * scrolling, and by tapping more hot replies, each appear exactly once, including after a failed
 * load. The thread is reached from the questions tab through the question detail screen.
 */
package com.lorberix.malesocialbase.view.questions;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionReplyActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionReplyActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Every test starts logged in as user 100001.
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
    }

    @Test
    public void showsTheAnswerWithItsRepliesTakesRepliesAndLikesThroughTheRowDialog() throws Exception {
        QuestionReplyActivity thread = openThreadOfFirstAnswerOfQuestion21();
        ListView replies = (ListView) thread.findViewById(R.id.question_detail_reply_in_reply_normal_list);
        // rowText gives null until the row exists, so the wait cannot fail on a missing row.
        TestServer.waitFor(() -> "水果和茶叶都很合适。".equals(rowText(replies, 1, R.id.question_detail_reply_in_reply_content)));
        assertEquals("评论详情", ((TextView) thread.findViewById(R.id.center_text)).getText().toString());
        assertEquals("提前了解长辈的喜好，准备一份得体的礼物，吃饭时多听少说。",
                ((TextView) thread.findViewById(R.id.question_detail_reply_in_reply_content)).getText().toString());
        assertEquals("谢谢老师，礼物准备水果可以吗？", rowText(replies, 0, R.id.question_detail_reply_in_reply_content));
        // Row 1 replies to row 0, so it quotes that reply as the author's nickname, a colon, then
        // the text.
        assertEquals("小明同学: 谢谢老师，礼物准备水果可以吗？", rowText(replies, 1, R.id.detail_review_reply_text));
        assertEquals(View.GONE, thread.findViewById(R.id.question_detail_reply_hot_title).getVisibility());

        EditText edit = (EditText) thread.findViewById(R.id.edit_edit);
        edit.requestFocus();
        edit.setText("谢谢老师");
        thread.findViewById(R.id.edit_post_button).performClick();
        TestServer.waitFor(() -> "谢谢老师".equals(rowText(replies, 2, R.id.question_detail_reply_in_reply_content)));
        // A reply with no target hides the quoted block.
        assertEquals(View.GONE, replies.getChildAt(2).findViewById(R.id.question_detail_reply_review_reply).getVisibility());

        // 输入框还在编辑时点一行只收起输入框; 再点才出对话框: 评论 回复 8
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        // Option 0 of the dialog starts a reply to that row, with the reply prefix already in the
        // input.
        chooseInDialog(0);
        assertEquals("回复小明同学://", edit.getText().toString());
        edit.append("茶叶也不错");
        thread.findViewById(R.id.edit_post_button).performClick();
        TestServer.waitFor(() -> "茶叶也不错".equals(rowText(replies, 3, R.id.question_detail_reply_in_reply_content)));
        // The new reply at row 3 quotes row 0, which it answered.
        assertEquals("小明同学: 谢谢老师，礼物准备水果可以吗？", rowText(replies, 3, R.id.detail_review_reply_text));

        // 点赞 9 (1 -> 2)
        replies.performItemClick(replies.getChildAt(1), 1, 0);
        replies.performItemClick(replies.getChildAt(1), 1, 0);
        // Option 1 praises reply 9; the server then reports it praised for contentType "1".
        chooseInDialog(1);
        TestServer.waitFor(() -> "2".equals(rowText(replies, 1, R.id.question_social_bar_up_count)));
        assertEquals("Y", TestServer.post("/praise/isPraised.do", "contentType", "1", "praiseContent", "9", "userId", "100001")
                .getAsJsonObject("data").get("isPraised").getAsString());

        replies.performItemClick(replies.getChildAt(1), 1, 0);
        // Option 2 opens the row author's page, with the id passed as the UserId extra.
        chooseInDialog(2);
        Intent page = shadowOf(thread).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("100002", page.getStringExtra("UserId"));

        // 游客在对话框里点赞去登录
        User.getInstance().change2Guest();
        replies.performItemClick(replies.getChildAt(1), 1, 0);
        // For a guest, the praise option starts LoginActivity instead.
        chooseInDialog(1);
        assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreRepliesByScrollOrByMoreHotRepliesBringEachReplyOnce() throws Exception {
        // 21 hot replies under answer 6 (hot pages of 10, 10, 1); with 8 and 9, 23 replies (pages of 10, 10, 3)
        for (int i = 1; i <= 21; i++) {
            // Type "2" comments on article 21 reply under comment 6. The new id is read back so it
            // can be praised.
            String id = TestServer.post("/articlecomment/insertcomment.do", "articleId", "21", "userId", "100003", "type", "2",
                    "commentParentId", "6", "parentId", "6", "commentContent", "热门回复" + i)
                    .getAsJsonObject("data").get("commentId").getAsString();
            for (String user : new String[] {"100002", "100003", "100004"}) {
                // Three praises from different users make each new reply count as hot.
                TestServer.post("/praise/praise.do", "userId", user, "contentType", "1", "praiseContent", id);
            }
        }
        QuestionReplyActivity thread = openThreadOfFirstAnswerOfQuestion21();
        LoadMoreListView hot = (LoadMoreListView) thread.findViewById(R.id.question_detail_reply_in_reply_hot_list);
        LoadMoreListView normal = (LoadMoreListView) thread.findViewById(R.id.question_detail_reply_in_reply_normal_list);
        // Both lists start with a first page of 10.
        TestServer.waitFor(() -> rows(hot) == 10 && rows(normal) == 10);
        assertEquals(View.VISIBLE, thread.findViewById(R.id.question_detail_reply_hot_title).getVisibility());

        // 滑到底, 再点两次更多热评: 每条回复只出现一次
        ScrollView scroll = (ScrollView) thread.findViewById(R.id.question_detail_reply_scrollview);
        TestServer.waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // 断网时滑到底: 给出提示, 网好了再滑到底取的还是第二页
        String port = System.getProperty("http.proxyPort");
        // Setting the proxy port to 1 makes requests fail. evictAll drops pooled connections so
        // the next request cannot reuse one.
        System.setProperty("http.proxyPort", "1");
        ConnectionPool.getDefault().evictAll();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestServer.waitFor(() -> "发生网络错误！请重试。".equals(TestServer.toast()));
        System.setProperty("http.proxyPort", port);
        // Scrolling away and then back to the bottom reaches the bottom again, which requests the
        // same second page that failed.
        scroll.scrollTo(0, 40);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestServer.waitFor(() -> rows(normal) == 20);
        hot.getLoadMoreView().performClick();
        // The second hot page comes with the normal list's last 3, bringing it to 23.
        TestServer.waitFor(() -> rows(normal) == 23);
        hot.getLoadMoreView().performClick();
        // The third hot page has 1 reply, and then the more view hides.
        TestServer.waitFor(() -> hot.getLoadMoreView().getVisibility() == View.GONE);
        assertEquals(21, rows(hot));
        // A set of ids as large as the row count means no reply was added twice.
        assertEquals(21, replyIds(hot).size());
        assertEquals(23, rows(normal));
        assertEquals(23, replyIds(normal).size());
        assertEquals("23", ((TextView) thread.findViewById(R.id.question_social_bar_discuss_count)).getText().toString());
    }

    private static QuestionReplyActivity openThreadOfFirstAnswerOfQuestion21() throws Exception {
        MainActivity main = QuestionsFragmentTest.openQuestionsTab();
        ListView list = QuestionsFragmentTest.questionList(main);
        TestServer.waitFor(() -> list.getHeaderViewsCount() == 1);
        shadowOf(main).clearNextStartedActivities();
        // 21 is the fifth question, under the banner
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 0);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView answers = (ListView) detail.findViewById(R.id.question_detail_reply_list_view);
        TestServer.waitFor(() -> answers.getChildCount() > 1);
        // Tapping the first answer on the detail screen starts the reply thread, which is then
        // built from that intent.
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(QuestionReplyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static void chooseInDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.selective_list);
        // The option is clicked through its adapter view, so no layout of the dialog list is
        // needed.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
    }

    private static int rows(ListView list) {
        // Counts the wrapped adapter's rows, leaving out the header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static Set<Integer> replyIds(ListView list) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            ids.add(((ReplyBean) list.getAdapter().getItem(i)).getCommentId());
        }
        return ids;
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getChildAt(position);
        // Gives null when the row or the view is not there yet, so callers can wait on it.
        TextView text = row == null ? null : (TextView) row.findViewById(id);
        return text == null ? null : text.getText().toString();
    }
}
