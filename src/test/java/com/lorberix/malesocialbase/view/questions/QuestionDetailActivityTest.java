/*
 * Tests the question detail screen while logged in as user 100001. It covers the question body
 * with its text and image segments, the answers, the praise toggles on the question and on an
 * answer, collecting, following the answerer, posting an answer, and a guest tap leading to login.
 * A second test covers answer paging by scrolling, the back-to-top icon, and row reuse in the
 * answer adapter. Screens are opened through tapQuestion from the questions tab, and server state
 * is checked by calling the test server directly.
 */
package com.lorberix.malesocialbase.view.questions;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.questions.adapter.QuestionDetailListViewAdapter;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Every test starts logged in as user 100001.
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
    }

    @Test
    public void showsTheQuestionAndAnswersAndTogglesLikesCollectionAndFollowAndTakesAnAnswer() throws Exception {
        // 22 is the fourth question on the list, under the banner
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, tapQuestion(4)).setup().get();
        ListView answers = (ListView) detail.findViewById(R.id.question_detail_reply_list_view);
        // Answers load after setup, so the test waits for rows to appear.
        TestServer.waitFor(() -> answers.getChildCount() > 1);
        assertEquals("约会穿什么颜色比较好", text(detail, R.id.no_image_title));
        assertEquals("阿杰", text(detail, R.id.detail_tutor_header_name));
        ViewGroup segments = (ViewGroup) detail.findViewById(R.id.no_image_content);
        // The body is split into three segments: text, image, text.
        assertEquals(3, segments.getChildCount());
        assertEquals("夏天约会，想穿得清爽一点。", text(segments.getChildAt(0), R.id.detail_content));
        assertNotNull(segments.getChildAt(1).findViewById(R.id.detail_image));
        assertEquals("这样搭配可以吗？", text(segments.getChildAt(2), R.id.detail_content));
        assertEquals("32", text(detail, R.id.question_tool_bar_view_count));
        View answer = answers.getChildAt(0);
        assertEquals("情感导师老王", text(answer, R.id.detail_tutor_header_name));
        assertEquals("浅蓝色和白色都很清爽，适合夏天。", text(answer, R.id.question_detail_reply_content));
        // The follow state arrives after the answer rows, so it is waited on separately.
        TestServer.waitFor(() -> "已关注".equals(text(answers.getChildAt(0), R.id.question_detail_tutor_header_focus_text)));
        ImageView collect = (ImageView) detail.findViewById(R.id.edit_collection);
        // The pressed collection icon shows that this question starts out collected by the user.
        TestServer.waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.collection_pressed);

        // 给问题点赞再取消
        detail.findViewById(R.id.edit_upit_view).performClick();
        // Praise on question 22 moves the count from 1 to 2 and back. praised() asks the server
        // with contentType "0" for an article.
        TestServer.waitFor(() -> "2".equals(text(detail, R.id.edit_upcount)));
        assertEquals("Y", praised("0", "22"));
        detail.findViewById(R.id.edit_upit_view).performClick();
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.edit_upcount)));
        assertEquals("N", praised("0", "22"));

        // Praise on answer 10 uses contentType "1" for a comment and moves its count from 2 to 3
        // and back.
        answers.getChildAt(0).findViewById(R.id.question_social_bar_up_layout).performClick();
        TestServer.waitFor(() -> "3".equals(text(answers.getChildAt(0), R.id.question_social_bar_up_count)));
        assertEquals("Y", praised("1", "10"));
        answers.getChildAt(0).findViewById(R.id.question_social_bar_up_layout).performClick();
        TestServer.waitFor(() -> "2".equals(text(answers.getChildAt(0), R.id.question_social_bar_up_count)));
        assertEquals("N", praised("1", "10"));

        // 已收藏: 取消, 再收藏
        detail.findViewById(R.id.edit_collection_view).performClick();
        // The collection count goes from 1 to 0 and back to 1, and the server agrees at each step.
        TestServer.waitFor(() -> "0".equals(text(detail, R.id.edit_collectioncount)));
        assertEquals("N", collected());
        detail.findViewById(R.id.edit_collection_view).performClick();
        TestServer.waitFor(() -> "1".equals(text(detail, R.id.edit_collectioncount)));
        assertEquals("Y", collected());

        // 已关注老王: 取消, 再关注
        answers.getChildAt(0).findViewById(R.id.detail_tutor_header_focus).performClick();
        TestServer.waitFor(() -> "关注".equals(text(answers.getChildAt(0), R.id.question_detail_tutor_header_focus_text)));
        // following() asks the server whether user 100001 follows user 100002.
        assertFalse(following());
        answers.getChildAt(0).findViewById(R.id.detail_tutor_header_focus).performClick();
        TestServer.waitFor(() -> "已关注".equals(text(answers.getChildAt(0), R.id.question_detail_tutor_header_focus_text)));
        assertTrue(following());

        EditText edit = (EditText) detail.findViewById(R.id.edit_edit);
        edit.requestFocus();
        edit.setText("深色显稳重, 浅色显清爽");
        detail.findViewById(R.id.edit_post_button).performClick();
        // The new answer lands at index 1, below the existing one, and the discuss count rises to
        // 2.
        TestServer.waitFor(() -> answers.getChildCount() > 2
                && "深色显稳重, 浅色显清爽".equals(text(answers.getChildAt(1), R.id.question_detail_reply_content)));
        assertEquals("小明同学", text(answers.getChildAt(1), R.id.detail_tutor_header_name));
        assertEquals("2", text(detail, R.id.question_social_bar_discuss_count));

        // 游客点赞去登录
        User.getInstance().change2Guest();
        detail.findViewById(R.id.edit_upit_view).performClick();
        // For a guest, the praise tap starts LoginActivity instead of sending a praise.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAnswersComeBelowTheFirstPageAndScrollingBackUpShowsTheTopIcon() throws Exception {
        // 22 has one answer; with 11 more they come in pages of 10 and 2
        for (int i = 1; i <= 11; i++) {
            // Type "0" comments on article 22 are answers, here from user 100003.
            TestServer.post("/articlecomment/insertcomment.do", "articleId", "22", "userId", "100003", "type", "0",
                    "commentContent", "回答" + i);
        }
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, tapQuestion(4)).setup().get();
        ListView answers = (ListView) detail.findViewById(R.id.question_detail_reply_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter();
        // The first page holds 10 answers: the existing one plus the first nine posted.
        TestServer.waitFor(() -> rows.getCount() == 10);
        ScrollView scroll = (ScrollView) detail.findViewById(R.id.question_detail_scroll_view);
        // The content must be taller than the viewport before scrolling to the bottom can reach a
        // new position.
        TestServer.waitFor(() -> scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // ScrollView clamps the offset, so scrolling by the full content height lands at the
        // bottom. That requests page 2, which brings the total to 12.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        TestServer.waitFor(() -> rows.getCount() == 12);
        assertEquals("浅蓝色和白色都很清爽，适合夏天。", ((ReplyBean) rows.getItem(0)).getCommentContent());
        // Oldest first: the original answer is at 0 and the last one posted is at 11.
        assertEquals("回答11", ((ReplyBean) rows.getItem(11)).getCommentContent());
        assertEquals("12", text(detail, R.id.question_social_bar_discuss_count));

        View icon = detail.findViewById(R.id.question_detail_scroll_2_top_icon);
        // At the bottom the icon is hidden; scrolling 100 px back up shows it.
        assertEquals(View.GONE, icon.getVisibility());
        scroll.scrollTo(0, scroll.getScrollY() - 100);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // 没有作者的回答放进别人用过的行里, 不留那人的名字
        QuestionDetailListViewAdapter adapter = new QuestionDetailListViewAdapter(detail);
        adapter.setReplyList(Arrays.asList((ReplyBean) rows.getItem(0), new ReplyBean()));
        // The row is first filled from an answer with an author, then reused as convertView for an
        // empty ReplyBean. Its name must come back as "".
        View row = adapter.getView(0, null, answers);
        adapter.getView(1, row, answers);
        assertEquals("", text(row, R.id.detail_tutor_header_name));
    }

    private static Intent tapQuestion(int position) throws Exception {
        // The banner header takes position 0, so position n is the n-th question. Earlier starts
        // are cleared so the returned intent is the one from this tap.
        MainActivity main = QuestionsFragmentTest.openQuestionsTab();
        ListView list = QuestionsFragmentTest.questionList(main);
        TestServer.waitFor(() -> list.getHeaderViewsCount() == 1);
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Object in, int id) {
        // Accepts a View or the detail activity; any other object throws ClassCastException.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((QuestionDetailActivity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String praised(String type, String id) throws Exception {
        // Returns the server's "Y" or "N". contentType "0" is an article and "1" is a comment.
        return TestServer.post("/praise/isPraised.do", "contentType", type, "praiseContent", id, "userId", "100001")
                .getAsJsonObject("data").get("isPraised").getAsString();
    }

    private static String collected() throws Exception {
        return TestServer.post("/collection/isCollected.do", "cId", "22", "userId", "100001")
                .getAsJsonObject("data").get("isCollected").getAsString();
    }

    private static boolean following() throws Exception {
        // The answer is the response's top-level succeed flag, not a data field.
        return TestServer.post("/userAttention/isAttented.do", "userId", "100001", "attUserId", "100002")
                .get("succeed").getAsBoolean();
    }
}
