/*
 * Robolectric tests of the main screen's home feed against a local test server: a guest browses
 * the hot channel, the banner, a second page, a swipe, a pull to refresh and a login; and built-in
 * channels appear while the server is stopped. Each test launches MainActivity through launch(),
 * which records its controller in started so tearDown can take every screen through its lifecycle.
 * Every wait goes through await, which advances the main looper and draws the window before
 * checking. Helpers read state off the shown page: tags() reads the focus bar, page() picks the
 * pager child at the current scroll, and list() and titles() read that page's list adapter.
 */
package com.lorberix.malesocialbase.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.main.adapter.MainListViewAdapter;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.server.AppServer;
import com.lorberix.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Holds every controller launch() built, not just the last one, so a test that launches twice
     * still has both screens torn down.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        // the singletons outlive the test before: no cached pages, a guest
        StorageManager.getInstance(RuntimeEnvironment.getApplication()).clear();
        User.getInstance().change2Guest();
    }

    @After
    public void tearDown() {
        // their observers must not reach the next test
        for (ActivityController<MainActivity> screen : started) {
            // Steps run in lifecycle order: pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void guestBrowsesHotChannelsBannersRefreshAndPages() throws Exception {
        // 入门 gets 10 more articles, so it has a second page
        for (int i = 1; i <= 10; i++) {
            // Each article goes to category "1" through post(), so 入门 ends up with these ten plus
            // the three it already has. That makes 13, which the paging checks below depend on.
            post("1", "入门第" + i + "课");
        }
        // a guest's first start builds the channel pages twice; each article shows once all the same
        main = launch();
        // The channel list is cached under the key "Channel" by the time the first page has
        // titles.
        await(() -> StorageManager.getInstance(main).getBean("Channel", List.class) != null && titles().size() > 0);
        // the second build's page 1 comes in as well
        Thread.sleep(500);
        // The sleep gives the second page-1 fetch real time to return. This always-true condition
        // then runs one idle-and-draw round, so that result reaches the list before the titles are
        // compared.
        await(() -> true);
        assertEquals(asList("表白成功的三个信号", "被夸了一整天的穿搭", "第一次约会该聊什么"), titles());
        assertEquals(asList("热帖", "入门", "形象建立", "关系升级", "挽回"), tags());
        View row = rowOf("第一次约会该聊什么");
        assertEquals("情感导师老王", text(row, R.id.user_bar_name));
        // rowOf builds a fresh row from the adapter, so the counts come from the bean and not from
        // whatever child is on screen.
        assertEquals("4", text(row, R.id.social_bar_discuss_count));
        assertEquals("6", text(rowOf("表白成功的三个信号"), R.id.social_bar_up_count));

        // the banner header may be added again after the articles: scroll back to it until it shows
        await(() -> {
            if (list().getFirstVisiblePosition() != 0) {
                list().setSelection(0);
            }
            // Exactly one header is required, so a banner that was added twice keeps the wait
            // going.
            return list().getHeaderViewsCount() == 1 && list().getFirstVisiblePosition() == 0;
        });
        ListView list = list();
        // With the first visible position at 0, child 0 is the banner header.
        View banner = list.getChildAt(0);
        ViewPager ad = (ViewPager) banner.findViewById(R.id.ad_pager);
        assertEquals(3, ad.getAdapter().getCount());
        // a tap on the banner row itself opens nothing; a tap on the picture opens its page
        list.performItemClick(banner, 0, 0);
        // launch() cleared earlier starts, so null here means the row tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ad.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives the page for article 1 in the ClickUrl extra.
        assertEquals("http://api.qa-service.example/tls/H5/articleShow.html?aid=1", web.getStringExtra("ClickUrl"));

        // tagView finds the bar child at the position of this name in tags().
        tagView("入门").performClick();
        // The first page holds 10 articles, newest first, so the last lesson posted leads.
        await(() -> titles().size() == 10 && titles().get(0).equals("入门第10课"));
        ListView lessons = list();
        // Drags up at most six times and stops once all 13 titles are in. The second page adds the
        // 3 older articles.
        for (int i = 0; i < 6 && titles().size() < 13; i++) {
            scrollUp(lessons);
        }
        // Positions 0 to 9 hold 入门第10课 down to 入门第1课, so index 9 is lesson 1 and index 12 is the
        // last older article.
        assertEquals("入门第1课", titles().get(9));
        assertEquals("新手入门：先学会倾听", titles().get(12));
        // Two more drags past the end load nothing: the count stays 13 and the footer shows its
        // end text.
        scrollUp(lessons);
        scrollUp(lessons);
        assertEquals(13, titles().size());
        assertEquals("· 星语乐园良心出品 ·", text(lessons, R.id.load_more_text));

        // a swipe to the left shows 形象建立; a pull reloads it with a new article
        swipeLeft(main.findViewById(R.id.main_view_pager));
        await(() -> titles().equals(asList("保持好体态的小习惯", "衣柜里必备的五件单品", "发型决定第一印象")));
        post("2", "刚写好的穿搭课");
        // A drag from y 20 down to 420 on the shown page's refresh layout triggers the
        // pull-to-refresh.
        TestServer.drag(page().findViewById(R.id.main_fresh_layout), 20, 420);
        TestServer.settle();
        await(() -> titles().size() > 0 && titles().get(0).equals("刚写好的穿搭课"));

        // a login brings the user's own channels from the server
        TestServer.logIn(100003, "阿杰", "13800000003", "abc123");
        // The logged-in user's channels replace the guest's five tags.
        await(() -> tags().equals(asList("热帖", "形象建立", "关系升级")));
    }

    @Test
    public void serverDownShowsTheBuiltInChannelsAndRetryLoadsTheFeed() throws Exception {
        // The server is stopped before launch, so the first channel fetch fails.
        AppServer.stop();
        main = launch();
        // The built-in list has seven channels, where the server gave the guest five.
        await(() -> tags().size() == 7);
        assertEquals(asList("热帖", "入门", "形象建立", "关系升级", "挽回", "男男", "拉拉"), tags());
        View retry = page().findViewById(R.id.main_try_again_button);
        assertTrue(retry.isShown());

        TestServer.start();
        retry.performClick();
        await(() -> titles().equals(asList("表白成功的三个信号", "被夸了一整天的穿搭", "第一次约会该聊什么")));
        // The retry button is looked up again on the current page rather than reusing the earlier
        // reference.
        assertFalse(page().findViewById(R.id.main_try_again_button).isShown());
    }

    @Test
    public void serverDownShowsTheBuiltInChannelsToAUserWithoutChannelsToo() throws Exception {
        // The login comes before the stop, so the fallback is checked for a signed-in user as well
        // as for a guest.
        TestServer.logIn(100003, "阿杰", "13800000003", "abc123");
        AppServer.stop();
        main = launch();
        await(() -> tags().size() == 7);
        View retry = page().findViewById(R.id.main_try_again_button);
        assertTrue(retry.isShown());

        TestServer.start();
        retry.performClick();
        await(() -> titles().equals(asList("表白成功的三个信号", "被夸了一整天的穿搭", "第一次约会该聊什么")));
    }

    /** Waits for the condition while the screen's animations run and its frames are drawn. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Each round runs 100 ms of main-looper time, then draws the decor view onto a bitmap the
        // size of the window, then evaluates the condition. Bitmap.createBitmap throws when the
        // width or height is 0, so the window must already be laid out.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View screen = main.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            return condition.call();
        });
    }

    private static void post(String channel, String title) throws Exception {
        // Posts as user 100002 with specType "2", and wraps the title in a paragraph tag to make
        // the content.
        TestServer.post("/article/insertQestionArticle.do", "userId", "100002", "categoryId", channel,
                "specType", "2", "title", title, "content", "<p>" + title + "</p>");
    }

    private MainActivity launch() {
        // The intent is resolved from the package manager, the same way a tap on the home-screen
        // icon resolves it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorberix.malesocialbase");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher);
        started.add(screen);
        // setup() runs create, start and resume. Clearing afterwards drops anything the launch
        // itself started, such as a cover screen, so later checks see only taps.
        MainActivity activity = screen.setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private List<String> tags() {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_focus_bar_layout);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every bar child is cast to TextView, so a child of another type would throw.
            tags.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    private View tagView(String name) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_focus_bar_layout);
        // For an unknown name, indexOf gives -1 and getChildAt(-1) gives null, so the caller's
        // click fails.
        return bar.getChildAt(tags().indexOf(name));
    }

    /** The channel page the pager shows. */
    private View page() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll. For
            // example, with a 480 px width and scrollX 480, that is the child at left 480. When no
            // child lines up, the pager itself is returned, and list() may then be null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return pager;
    }

    private ListView list() {
        return (ListView) page().findViewById(R.id.main_list);
    }

    /** The titles of the articles in the shown channel, in list order (none while the pager builds its pages). */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        if (list() == null) {
            return titles;
        }
        // Reads the adapter's article list, not the visible rows, so articles scrolled off screen
        // still count.
        for (ArticleBean bean : adapter(list()).getArticleList()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    /** The row the list shows for an article. */
    private View rowOf(String title) {
        ListView list = list();
        // Passes a null convertView, so a new row is inflated. A title not in the list gives index
        // -1.
        return adapter(list).getView(titles().indexOf(title), null, list);
    }

    private static MainListViewAdapter adapter(ListView list) {
        // The list carries a header and footer, so its adapter is a HeaderViewListAdapter that has
        // to be unwrapped to reach the feed adapter.
        return (MainListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void scrollUp(ListView list) {
        TestServer.drag(list, 300, 20);
        TestServer.settle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // The touch goes down at x 300. Ten moves follow, each 28 px further left and 10 ms apart,
        // ending at x 20 (300 − 28 × 10). The up comes at 110 ms, so 280 px is covered in 110 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 28 * i, 200, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, 200, 0));
        TestServer.settle();
    }
}
