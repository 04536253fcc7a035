/*
 * Drives the questions tab of MainActivity end to end against TestServer. It seeds questions
 * through the server's insert endpoint, then checks the fragment's list through several steps: a
 * failed first load and its retry, the banner header, pull-to-refresh, load-more paging, and item
 * clicks. The fragment is always found as index 2 of the BottomTab. `questions` counts only the
 * wrapped adapter's rows, so the banner header never affects the page arithmetic.
 * `openQuestionsTab` and `questionList` are package-visible so other tests can reach the same tab.
 */
package com.lorberix.malesocialbase.view.questions;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.malesocialbase.view.questions.fragment.QuestionsFragment;
import com.lorberix.uikit.bottomtab.BottomTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The server must be running before `ask`, because every `ask` posts to it.
        TestServer.start();
        // 5 seeded + 6 here + 1 asked before the pull = 12 questions: page 1 holds 10, page 2 two
        for (int i = 1; i <= 6; i++) {
            // Each question is posted as a separate request, so the last one asked is the newest.
            ask("新问题" + i);
        }
    }

    @Test
    public void listsQuestionsUnderTheBannerRefreshesPagesToTheEndAndOpensOne() throws Exception {
        // 第一页没取到: 重新加载取的是第一页
        String port = System.getProperty("http.proxyPort");
        // With the HTTP proxy port set to 1, the first page request cannot reach the server and
        // the fragment ends up on its retry view. The previous value is saved so it can be
        // restored before retrying.
        System.setProperty("http.proxyPort", "1");
        MainActivity main = openQuestionsTab();
        ListView list = questionList(main);
        // The pause lets the failed request finish while the proxy is still broken. Without it,
        // the first load could go through the restored port and the retry path would never run.
        Thread.sleep(500);
        System.setProperty("http.proxyPort", port);
        ((View) list.getParent()).findViewById(R.id.main_try_again_button).performClick();
        // After the retry the list must hold exactly one header, the banner, and a full first page
        // of 10 questions.
        TestServer.waitFor(() -> list.getHeaderViewsCount() == 1 && questions(list) == 10);
        // Position 0 of the outer adapter is the banner header, not a question.
        View banner = list.getAdapter().getView(0, null, list);
        assertEquals(3, ((ViewPager) banner.findViewById(R.id.ad_pager)).getAdapter().getCount());
        // Row 1 is the first question. The last one seeded comes first, so the list is ordered
        // newest first.
        assertEquals("新问题6", titleOfRow(list, 1));

        // This question is posted after the first page has loaded, so it can only appear after a
        // pull-to-refresh.
        ask("刚刚提的问题");
        View refresh = ((BottomTab) main.findViewById(R.id.main_bottom_tab)).getFragment(2).getView().findViewById(R.id.main_fresh_layout);
        // A downward drag from 20 to 420 on the refresh layout pulls to refresh. `settle` lets the
        // gesture and the request run.
        TestServer.drag(refresh, 20, 420);
        TestServer.settle();
        TestServer.waitFor(() -> "刚刚提的问题".equals(titleOfRow(list, 1)));
        // A refresh replaces the first page rather than adding to it, so there are still 10 rows.
        assertEquals(10, questions(list));

        // Upward drags scroll to the end to trigger load-more. The loop stops as soon as the count
        // leaves 10 and gives up after five tries, so a stuck list fails in `waitFor` instead of
        // looping forever.
        for (int i = 0; i < 5 && questions(list) == 10; i++) {
            TestServer.drag(refresh, 350, 30);
            TestServer.settle();
        }
        // 12 rows means page 1 (10) plus page 2 (2). Reaching it shows the second page was
        // appended.
        TestServer.waitFor(() -> questions(list) == 12);
        TextView footer = (TextView) list.findViewById(R.id.load_more_text);
        // The footer changes to its end text once no further page exists.
        assertEquals("· 星语乐园良心出品 ·", footer.getText().toString());

        // 再下拉刷新回到第一页, 往下翻又能翻到第二页
        list.setSelection(0);
        // The list is moved back to the top and allowed to settle so the next pull starts from the
        // top.
        TestServer.settle();
        TestServer.drag(refresh, 20, 420);
        TestServer.settle();
        // A refresh from the top drops page 2 and goes back to 10 rows.
        TestServer.waitFor(() -> questions(list) == 10);
        // Paging must work again after the refresh, which shows the page counter restarted rather
        // than staying at the end.
        for (int i = 0; i < 5 && questions(list) == 10; i++) {
            TestServer.drag(refresh, 350, 30);
            TestServer.settle();
        }
        TestServer.waitFor(() -> questions(list) == 12);

        // 点轮播图那一行不打开问题
        list.performItemClick(banner, 0, 0);
        // Clicking the banner header must start no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        // 32 is the id expected for the question asked last, which sits in row 1.
        assertEquals(32, open.getIntExtra("ArticleId", 0));
    }

    /**
     * Posts a question as user 100002 with `categoryId` 0 and `specType` 1. The content repeats
     * the title inside the quoted text-block form the server accepts.
     */
    private static void ask(String title) throws Exception {
        TestServer.post("/article/insertQestionArticle.do", "userId", "100002", "categoryId", "0",
                "specType", "1", "title", title,
                "content", "\"type\":\"text\",\"font\":\"14\",\"content\":\"" + title + "\"<br>");
    }

    private static int questions(ListView list) {
        // `HeaderViewListAdapter` wraps the real adapter. The wrapped count leaves out header and
        // footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String titleOfRow(ListView list, int position) {
        // Passing a null `convertView` inflates a fresh row, so reading a row never depends on
        // which rows are currently on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.no_image_title)).getText().toString();
    }

    /** Starts the app from the launcher and opens the 动态 tab. */
    static MainActivity openQuestionsTab() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorberix.malesocialbase");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Clearing removes anything started during launch, so later `getNextStartedActivity` calls
        // see only activities started by the test's own clicks.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.bottom_tab_questions_layout).performClick();
        QuestionsFragment fragment = (QuestionsFragment) ((BottomTab) main.findViewById(R.id.main_bottom_tab)).getFragment(2);
        // The fragment's view can appear after the click returns, so the helper waits for it
        // before returning.
        TestServer.waitFor(() -> fragment.getView() != null);
        return main;
    }

    static ListView questionList(MainActivity main) {
        return (ListView) ((BottomTab) main.findViewById(R.id.main_bottom_tab)).getFragment(2).getView().findViewById(R.id.main_list);
    }
}
