/*
 * Tests asking a question. A guest tap on the ask action leads to login, an empty title is refused
 * with a toast, the content dialog mirrors its text length and anonymous flag onto the screen, and
 * the anonymous question appears first on the server and in the list. It also checks that a
 * question asked from a screen opened with a category lands in that category. The flow starts from
 * the questions tab through QuestionsFragmentTest. Server state is read directly from the article
 * list endpoint.
 */
package com.lorberix.malesocialbase.view.questions;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionPostActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void askingNeedsLoginAndATitleThenPostsAnonymouslyAndTheListShowsItOnTop() throws Exception {
        MainActivity main = QuestionsFragmentTest.openQuestionsTab();
        ListView list = QuestionsFragmentTest.questionList(main);
        // The banner header shows the list has loaded, and the list positions below rely on it.
        TestServer.waitFor(() -> list.getHeaderViewsCount() == 1);

        // 游客点 "寻求帮助" 去登录
        main.findViewById(R.id.right_title_main).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // logIn() updates the stored user and its observers without a network call.
        logIn();
        main.findViewById(R.id.right_title_main).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionPostActivity.class.getName(), ask.getComponent().getClassName());
        QuestionPostActivity post = Robolectric.buildActivity(QuestionPostActivity.class, ask).setup().get();
        assertEquals("寻求帮助", ((TextView) post.findViewById(R.id.center_text)).getText().toString());

        // With an empty title, the post is refused before any request and a toast is shown.
        post.findViewById(R.id.question_post_finish_button).performClick();
        assertEquals("标题不能为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_result_text)).getText().toString());

        ((EditText) post.findViewById(R.id.question_post_title)).setText("相亲第一次见面聊什么");
        // Tapping the content field opens a dialog editor instead of editing in place.
        post.findViewById(R.id.question_post_content).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_question_post_content)).setText("她总说\"随便\"怎么办");
        // 她总说"随便"怎么办 is 10 characters, quotes included, so both counters read 10/800.
        assertEquals("10/800字", ((TextView) dialog.findViewById(R.id.dialog_question_post_text_length)).getText().toString());
        assertEquals("10/800字", ((TextView) post.findViewById(R.id.question_post_text_length)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.dialog_question_post_anony_check)).setChecked(true);
        assertTrue(((CheckBox) post.findViewById(R.id.question_post_anony_check)).isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        dialog.findViewById(R.id.dialog_question_post_finish_button).performClick();
        TestServer.waitFor(() -> post.isFinishing());
        assertEquals("发送成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_text)).getText().toString());

        // Page 1 of specType "1" lists newest first, so the question just posted is at 0.
        JsonObject top = TestServer.post("/article/selectArticlesList.do", "specType", "1", "pageNow", "1")
                .getAsJsonObject("data").getAsJsonArray("catlist").get(0).getAsJsonObject();
        assertEquals("相亲第一次见面聊什么", top.get("title").getAsString());
        assertEquals("她总说\"随便\"怎么办", top.get("content").getAsString());
        // An anonymous question is returned with the nickname 匿名 rather than the poster's.
        assertEquals("匿名", top.getAsJsonObject("user").get("nickName").getAsString());

        // Hands the ask screen's result back to the main screen, which reloads the list. Position
        // 1 is the first question below the banner.
        shadowOf(main).receiveResult(ask, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        TestServer.waitFor(() -> "相亲第一次见面聊什么".equals(text(list, 1, R.id.no_image_title)));
        assertEquals("匿名", text(list, 1, R.id.question_tutor_name));
        assertEquals("她总说\"随便\"怎么办", text(list, 1, R.id.no_image_content));

        // 详情里的正文和输入的一样
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup segments = (ViewGroup) detail.findViewById(R.id.no_image_content);
        // Content without images becomes a single text segment.
        TestServer.waitFor(() -> segments.getChildCount() == 1);
        assertEquals("她总说\"随便\"怎么办", ((TextView) segments.getChildAt(0).findViewById(R.id.detail_content)).getText().toString());

        // 带着栏目打开的提问页, 问题发在那个栏目下
        ask = new Intent(RuntimeEnvironment.getApplication(), QuestionPostActivity.class).putExtra("CatId", 2);
        QuestionPostActivity inCategory = Robolectric.buildActivity(QuestionPostActivity.class, ask).setup().get();
        ((EditText) inCategory.findViewById(R.id.question_post_title)).setText("第一次约会穿什么");
        inCategory.findViewById(R.id.question_post_finish_button).performClick();
        TestServer.waitFor(() -> inCategory.isFinishing());
        top = TestServer.post("/article/selectArticlesList.do", "specType", "1", "pageNow", "1")
                .getAsJsonObject("data").getAsJsonArray("catlist").get(0).getAsJsonObject();
        assertEquals("第一次约会穿什么", top.get("title").getAsString());
        assertEquals(2, top.get("categoryId").getAsInt());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void logIn() {
        UserBean bean = new UserBean();
        bean.setUserId(100001);
        bean.setNickName("小明同学");
        bean.setUserName("13800000001");
        bean.setPassword("123456");
        User.getInstance().saveUser(bean);
        // saveUser only stores the user; notify tells the observers, so the open main screen sees
        // the login.
        User.getInstance().notify(bean);
    }
}
