/*
 * Robolectric tests of the follow tab in MainActivity against the local server. A guest sees the
 * empty view and a title button that opens the login screen. A logged-in user sees the articles of
 * followed authors, can pull to refresh, and can page to the end with upward drags. Tapping a row
 * then opens the detail screen. Article counts come from the adapter wrapped inside the list's
 * header and footer adapter, so header and footer rows are never counted.
 */
package com.lorberix.malesocialbase.view.focus;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.view.focus.fragment.FocusFragment;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.uikit.bottomtab.BottomTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest {

    /**
     * Set by openFollowTab. fragment() and the checks on started activities read it, so
     * openFollowTab must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void guestIsAskedToLogIn() throws Exception {
        // The store is set to guest before the activity is built, so the tab loads in the guest
        // state.
        User.getInstance().change2Guest();
        ListView list = openFollowTab();
        TestServer.waitFor(() -> list.getEmptyView().isShown());
        assertEquals(0, articles(list));
        TextView right = (TextView) main.findViewById(R.id.right_text);
        assertEquals("定制动态", right.getText().toString());
        assertTrue(right.isShown());
        // Activities started earlier, such as a cover page, are cleared first, so the next check
        // sees only what the click opened.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.right_title_main).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsFollowedAuthorsArticlesRefreshesAndPagesToTheEnd() throws Exception {
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
        // 老王 and 阿杰 wrote 17 articles: page 1 holds 10, page 2 seven
        ListView list = openFollowTab();
        // A page holds 10 articles. The first page loads when the tab opens.
        TestServer.waitFor(() -> articles(list) == 10);
        assertEquals("写给刚认识的她", item(list, 0).getTitle());
        assertEquals("写给刚认识的她", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.no_image_title)).getText().toString());
        assertTrue(!main.findViewById(R.id.right_text).isShown());

        // Adds a new article through the server by user 100002, one of the followed authors, so
        // that a refresh should put it first.
        TestServer.post("/article/insertQestionArticle.do", "userId", "100002", "categoryId", "1",
                "specType", "2", "title", "关注的人刚写的", "content", "<p>关注的人刚写的</p>");
        View refresh = fragment().getView().findViewById(R.id.main_fresh_layout);
        // A drag down from 20 to 420 on the refresh layout is a pull to refresh. settle then runs
        // the release animations so the reload can start.
        TestServer.drag(refresh, 20, 420);
        TestServer.settle();
        TestServer.waitFor(() -> "关注的人刚写的".equals(item(list, 0).getTitle()));
        // After the refresh there are still 10 rows, with the new article first, so a refresh
        // reloads page 1 rather than adding to the list.
        assertEquals(10, articles(list));

        // Each upward drag may load the next page. Up to 8 tries are made, and the loop stops once
        // 18 rows are there.
        for (int i = 0; i < 8 && articles(list) < 18; i++) {
            TestServer.drag(refresh, 350, 30);
            TestServer.settle();
        }
        // 18 rows: the 17 seeded articles plus the one just added.
        TestServer.waitFor(() -> articles(list) == 18);
        // scrolling on past the end loads nothing more
        for (int i = 0; i < 3; i++) {
            TestServer.drag(refresh, 350, 30);
            TestServer.settle();
        }
        // Three more drags past the end leave the count at 18, so the end of the list is
        // respected.
        assertEquals(18, articles(list));
        Set<Integer> authors = new HashSet<>();
        for (int i = 0; i < 18; i++) {
            authors.add(item(list, i).getUser().getUserId());
        }
        // Every row belongs to one of the two followed authors, 100002 or 100003.
        assertEquals(new HashSet<>(asList(100002, 100003)), authors);
        TextView footer = (TextView) list.findViewById(R.id.load_more_text);
        // Once the last page is loaded, the footer shows its end text.
        TestServer.waitFor(() -> "· 星语乐园良心出品 ·".equals(footer.getText().toString()));
        assertEquals(18, articles(list));

        shadowOf(main).clearNextStartedActivities();
        // A tap on row 0 is expected to open DetailActivity with that row's article id as the
        // ArticleId extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(item(list, 0).getArticleId(), open.getIntExtra("ArticleId", 0));
    }

    private ListView openFollowTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_tab_focus_layout).performClick();
        // The tab's fragment creates its view asynchronously, so the looper runs until the view
        // exists.
        TestServer.waitFor(() -> fragment().getView() != null);
        return (ListView) fragment().getView().findViewById(R.id.main_list);
    }

    private FocusFragment fragment() {
        // The follow tab is fragment index 1 of the bottom tab.
        return (FocusFragment) ((BottomTab) main.findViewById(R.id.main_bottom_tab)).getFragment(1);
    }

    private static int articles(ListView list) {
        // The list's adapter is a HeaderViewListAdapter, and the wrapped adapter counts only the
        // article rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static ArticleBean item(ListView list, int i) {
        return (ArticleBean) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i);
    }
}
