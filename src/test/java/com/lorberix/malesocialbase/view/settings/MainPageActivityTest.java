/*
 * Checks MainPageActivity for the logged-in user and for another user, plus the case of a missing
 * user id. On the user's own page, posts page through 31 rows as the scroll view reaches its
 * bottom, and the collections tab opens author pages and article details. On another user's page,
 * the Fresco background and avatar requests are compared through their controllers' text, then the
 * avatar viewer, following, and the fans count entry are checked. Pages are reached the way the
 * app reaches them: `entryIntent` clicks an entry in the settings tab and returns the intent it
 * started, and each activity is built from that intent.
 */
package com.lorberix.malesocialbase.view.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.FansFocusesActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.malesocialbase.view.settings.activity.PhotoDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
    }

    @Test
    public void myPageShowsTheProfileAndPagesThroughPostsAndCollections() throws Exception {
        // 3 篇种子文章 + 28 篇: 每页 10 篇, 共 4 页
        for (int i = 1; i <= 28; i++) {
            // Adds 28 posts for user 100001. Together with the three already there, that makes 31
            // rows, loaded as pages of 10, 10, 10 and 1.
            TestServer.post("/article/insertQestionArticle.do", "userId", "100001", "specType", "2",
                    "title", "我的第" + i + "篇", "content", "<p>正文</p>");
        }
        MainPageActivity page = open(R.id.settings_my_page_layout);
        TestServer.waitFor(() -> "小明同学".equals(text(page, R.id.main_page_name)));
        assertEquals("新手上路，多多指教", text(page, R.id.main_page_signing));
        assertEquals("刚开始学着经营感情的普通上班族", text(page, R.id.main_page_intro_text));
        // Fan and follow counts shown on the page header.
        assertEquals("1", text(page, R.id.main_pager_fans_number));
        assertEquals("2", text(page, R.id.main_pager_focus_number));
        // The follow button is hidden on the user's own page.
        assertEquals(View.GONE, page.findViewById(R.id.main_page_focus).getVisibility());

        ListView posts = list(page, 0);
        // The first page loads when the page opens. Each later page needs a scroll to the bottom,
        // and the row count must go 10, 20, 30, then 31.
        for (int rows : new int[]{10, 20, 30, 31}) {
            if (rows > 10) {
                scrollToBottom(page);
            }
            TestServer.waitFor(() -> rows(posts) == rows);
        }
        // Rows run newest first, so row 0 is the last post added and row 30 is the oldest, with id
        // 5.
        assertEquals("我的第28篇", ((ArticleBean) posts.getAdapter().getItem(0)).getTitle());
        assertEquals(5, ((ArticleBean) posts.getAdapter().getItem(30)).getArticleId());

        // Opening collections adds a second fragment to the manager.
        page.findViewById(R.id.main_page_my_collection_layout).performClick();
        TestServer.waitFor(() -> page.getSupportFragmentManager().getFragments().size() == 2);
        ListView collections = list(page, 1);
        TestServer.waitFor(() -> rows(collections) == 1);
        View row = collections.getAdapter().getView(0, null, collections);
        assertEquals("被夸了一整天的穿搭", ((TextView) row.findViewById(R.id.no_image_title)).getText().toString());
        // Tapping the author's photo opens that author's page, identified by `UserId`.
        row.findViewById(R.id.my_collection_tutor_photo).performClick();
        assertEquals("100003", shadowOf(page).getNextStartedActivity().getStringExtra("UserId"));
        // Tapping the row opens DetailActivity with the collected article's id.
        collections.performItemClick(row, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("ArticleId", -1));
    }

    @Test
    public void anotherUsersPageFollowsHimAndOpensHisAvatarAndCounts() throws Exception {
        // Reaches the fans list through the settings entry; it holds a single fan.
        FansFocusesActivity fans = Robolectric.buildActivity(FansFocusesActivity.class,
                entryIntent(R.id.settings_fans_layout)).setup().get();
        ListView list = (ListView) fans.findViewById(R.id.focuses_list_view);
        TestServer.waitFor(() -> rows(list) == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(fans).getNextStartedActivity()).setup().get();
        View follow = page.findViewById(R.id.main_page_focus);
        // Waits for both the name and the follow button, because the page must show the button for
        // a user not yet followed.
        TestServer.waitFor(() -> "晴天".equals(text(page, R.id.main_page_name)) && follow.getVisibility() == View.VISIBLE);

        // Reads the user's head image URL straight from the server so the image requests can be
        // compared with it.
        String head = TestServer.post("/profile/myprofile.do", "userId", "100004")
                .getAsJsonObject("data").getAsJsonObject("user").get("headImage").getAsString();
        // 背景图按同一地址请求, 并带上本页的 (模糊) 后处理器; 头像不带
        String background = String.valueOf(((SimpleDraweeView) page.findViewById(R.id.main_page_photo_back_ground)).getController());
        SimpleDraweeView photo = (SimpleDraweeView) page.findViewById(R.id.main_pager_header_photo);
        // The trailing comma makes the URI match exactly, not just as a prefix of a longer
        // address.
        assertTrue(background, background.contains("uri=" + head + ","));
        // A class name followed by `$` means the postprocessor is a nested class of
        // MainPageActivity.
        assertTrue(background, background.contains("postprocessor=" + MainPageActivity.class.getName() + "$"));
        assertTrue(String.valueOf(photo.getController()).contains("postprocessor=null"));

        // Tapping the avatar opens PhotoDisplayActivity with the same head image URL.
        photo.performClick();
        Intent display = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoDisplayActivity.class.getName(), display.getComponent().getClassName());
        assertEquals(head, display.getStringExtra("headPhotoUrl"));

        // Following hides the button once the server has recorded the follow, and `isAttented`
        // confirms it.
        follow.performClick();
        TestServer.waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(TestServer.post("/userAttention/isAttented.do", "userId", "100001", "attUserId", "100004")
                .get("succeed").getAsBoolean());

        // The fans count finishes this page and opens FansFocusesActivity at `position` 1 for the
        // shown user.
        page.findViewById(R.id.main_pager_fans_layout).performClick();
        assertTrue(page.isFinishing());
        Intent counts = shadowOf(page).getNextStartedActivity();
        assertEquals(FansFocusesActivity.class.getName(), counts.getComponent().getClassName());
        assertEquals(1, counts.getIntExtra("position", -1));
        assertEquals("100004", counts.getStringExtra("UserId"));
    }

    @Test
    public void pageOpenedWithoutUserIdClosesWithAToast() {
        // With no `UserId` extra, the page finishes during setup and shows a toast.
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertTrue(page.isFinishing());
        // The toast uses a custom view, so its text is read from `toast_message_text`.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_text);
        assertEquals("个人主页获取失败", toast.getText().toString());
    }

    /** 从启动器进主页, 点「我的」, 再点一个入口; 返回入口发出的 intent. */
    private static Intent entryIntent(int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_tab_settings_layout).performClick();
        // The settings tab's views appear after the click, so the helper waits for the entry.
        TestServer.waitFor(() -> main.findViewById(entry) != null);
        // Clearing ensures the returned intent is the one started by this entry click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainPageActivity open(int entry) throws Exception {
        return Robolectric.buildActivity(MainPageActivity.class, entryIntent(entry)).setup().get();
    }

    private static void scrollToBottom(MainPageActivity page) {
        ScrollView scroll = (ScrollView) page.findViewById(R.id.main_page_scroll_view);
        // Scrolling by the full height of the content reaches the bottom, which triggers loading
        // the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    private static ListView list(MainPageActivity page, int index) {
        return (ListView) page.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.main_page_list);
    }

    private static int rows(ListView list) {
        // The load-more footer is counted by the adapter, so it is subtracted to get the real
        // rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(MainPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
