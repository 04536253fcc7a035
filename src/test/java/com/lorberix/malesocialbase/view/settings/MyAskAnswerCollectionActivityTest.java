/*
 * Checks MyAskAnswerCollectionActivity, which shows a user's asks, answers and collections as
 * three tabs. Each tab is a fragment added to the support FragmentManager when first opened, so
 * the `list` index follows the order tabs were opened, starting with the tab chosen by the
 * settings entry. For a seeded user, every tab lists its rows and a tap opens
 * QuestionDetailActivity; a collection row with no author must still render; and recreation keeps
 * only the entry's tab. For a freshly registered user, each tab must finish loading and show its
 * own empty view.
 */
package com.lorberix.malesocialbase.view.settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.settings.adapter.MyCollectionAdapter;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.settings.MyCollectionBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyAskAnswerCollectionActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAskAnswerCollectionActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void eachTabListsTheUsersItemsAndATapOpensTheQuestion() throws Exception {
        // Logs in here rather than in `setUp`, because the other test logs in as a user it
        // registers itself.
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
        // The ask entry makes the asks page fragment 0.
        MyAskAnswerCollectionActivity activity = open(R.id.settings_my_ask_layout);
        assertEquals("我的问题", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        LoadMoreListView asks = list(activity, 0);
        TestServer.waitFor(() -> rows(asks) == 2);
        assertEquals("异地恋总是吵架怎么办", rowText(asks, 0, R.id.my_ask_question));
        // Tapping an ask opens its question, with id 25.
        assertEquals(25, tapAndGetArticleId(activity, asks, 0));

        // Opening answers adds fragment 1. Its rows show the question's title and the user's
        // answer text.
        activity.findViewById(R.id.my_ask_answer_collection_answer_layout).performClick();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        LoadMoreListView answers = list(activity, 1);
        TestServer.waitFor(() -> rows(answers) == 1);
        assertEquals("第一次见家长要注意什么", rowText(answers, 0, R.id.no_image_title));
        assertEquals("谢谢老师，礼物准备水果可以吗？", rowText(answers, 0, R.id.no_image_content));
        assertEquals(21, tapAndGetArticleId(activity, answers, 0));

        // Opening collections adds fragment 2. Its rows also show the author's name.
        activity.findViewById(R.id.my_ask_answer_collection_collection_layout).performClick();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        LoadMoreListView collections = list(activity, 2);
        TestServer.waitFor(() -> rows(collections) == 1);
        assertEquals("约会穿什么颜色比较好", rowText(collections, 0, R.id.no_image_title));
        assertEquals("阿杰", rowText(collections, 0, R.id.my_collection_tutor_name));
        assertEquals(22, tapAndGetArticleId(activity, collections, 0));

        // 作者为空的收藏 (点头像时已判空) 也照样显示这一行
        MyCollectionBean noAuthor = new MyCollectionBean();
        // A collection whose article is empty and which has no author. It is fed to a standalone
        // adapter, so the case needs no server data.
        noAuthor.setArticle(new ArticleBean());
        MyCollectionAdapter adapter = new MyCollectionAdapter(activity);
        adapter.addList(Collections.singletonList(noAuthor));
        // The author name view is left empty instead of failing when the row is built.
        assertEquals("", ((TextView) adapter.getView(0, null, collections).findViewById(R.id.my_collection_tutor_name)).getText().toString());

        // 在收藏页旋转: 重建后只有按入口新加的问题页, 恢复的碎片不叠在下面
        ActivityController<MyAskAnswerCollectionActivity> turned = Robolectric.buildActivity(
                MyAskAnswerCollectionActivity.class, activity.getIntent()).setup();
        // After switching to collections there are two fragments: the entry's asks page and the
        // collections page.
        turned.get().findViewById(R.id.my_ask_answer_collection_collection_layout).performClick();
        TestServer.waitFor(() -> turned.get().getSupportFragmentManager().getFragments().size() == 2);
        // `recreate` runs the activity through destruction and restoration, as a rotation would.
        turned.recreate();
        TestServer.waitFor(() -> rows(list(turned.get(), 0)) == 2);
        // Only the asks page added for the entry survives. The restored fragments must not remain
        // underneath it.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aNewUserSeesTheEmptyViewOnEveryTab() throws Exception {
        // Registers a brand-new account on the server, then logs in with the id and nickname the
        // server returns.
        JsonObject user = TestServer.post("/account/register.do", "mobile", "13800000009", "pwd", "abc12345")
                .getAsJsonObject("data");
        TestServer.logIn(user.get("userId").getAsInt(), user.get("nickName").getAsString(), "13800000009", "abc12345");
        // Entering through collections makes the fragment order collections, asks, answers, which
        // matches the order of the `empty` texts.
        MyAskAnswerCollectionActivity activity = open(R.id.settings_my_collection_layout);
        activity.findViewById(R.id.my_ask_answer_collection_ask_layout).performClick();
        activity.findViewById(R.id.my_ask_answer_collection_answer_layout).performClick();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        String[] empty = {"你还没有收藏过内容", "你还没有提过问题", "你还没有回答过问题"};
        for (int i = 0; i < 3; i++) {
            LoadMoreListView list = list(activity, i);
            TextView hint = (TextView) list.getLoadMoreView().findViewById(R.id.load_more_text);
            // The footer switches to its end text once loading has finished. Only then are the
            // visibility checks meaningful.
            TestServer.waitFor(() -> "· 星语乐园良心出品 ·".equals(hint.getText().toString()));
            // With no rows, the list itself is hidden and its empty view is shown instead.
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
            // The empty view's first child holds the hint text that is specific to each tab.
            assertEquals(empty[i], ((TextView) ((ViewGroup) list.getEmptyView()).getChildAt(0)).getText().toString());
        }
    }


    /** 从启动器进主页, 点「我的」, 再点一个入口, 按它发出的 intent 打开列表页. */
    private static MyAskAnswerCollectionActivity open(int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_tab_settings_layout).performClick();
        // The settings tab builds its views after the click, so the helper waits for the entry.
        TestServer.waitFor(() -> main.findViewById(entry) != null);
        // Clearing ensures the intent read next is the one this entry click started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MyAskAnswerCollectionActivity.class, intent).setup().get();
    }

    private static LoadMoreListView list(MyAskAnswerCollectionActivity activity, int index) {
        // Fragments are picked by the order they were added.
        return (LoadMoreListView) activity.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.my_ask_answer_collection_list);
    }

    private static int rows(LoadMoreListView list) {
        // The load-more footer is counted by the adapter, so it is subtracted to get the real
        // rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String rowText(LoadMoreListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int tapAndGetArticleId(MyAskAnswerCollectionActivity activity, LoadMoreListView list, int position) {
        // The position is passed as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Returns -1 when the `ArticleId` extra is missing, so a missing id fails the caller's
        // equality check.
        return intent.getIntExtra("ArticleId", -1);
    }
}
