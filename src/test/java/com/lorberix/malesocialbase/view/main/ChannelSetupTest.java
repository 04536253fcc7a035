/*
 * Tests channel setup between MainActivity and ChannelConfigureActivity under Robolectric. The
 * main tab bar, the configure screen's lists of chosen and other channels, and the server's saved
 * list must agree after channels are added, removed and reordered. The configure screen is built
 * from the intent MainActivity started for result. When it finishes, its result is handed back to
 * MainActivity by hand. Taps go through real touch events, while drags call the ItemTouchHelper
 * callback directly.
 */
package com.lorberix.malesocialbase.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.main.activity.ChannelConfigureActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.main.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelSetupTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
    }

    @Test
    public void addsRemovesReordersSavesAndJumpsToAChannel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The five starting tabs load from the server for the logged-in user, hence the wait.
        TestServer.waitFor(() -> tags(main).size() == 5);
        assertEquals(asList("热帖", "入门", "形象建立", "关系升级", "挽回"), tags(main));

        ChannelConfigureActivity conf = openConfigure(main);
        RecyclerView mine = (RecyclerView) conf.findViewById(R.id.myTab_recyclerView);
        RecyclerView others = (RecyclerView) conf.findViewById(R.id.system_recyClerView);
        assertEquals(asList("热帖", "入门", "形象建立", "关系升级", "挽回"), names(mine));
        assertEquals(asList("男男", "拉拉"), names(others));

        // Outside edit mode, tapping another channel moves it to the end of the chosen list.
        tap(others, 1);
        assertEquals(asList("热帖", "入门", "形象建立", "关系升级", "挽回", "拉拉"), names(mine));
        assertEquals(asList("男男"), names(others));

        TextView edit = (TextView) conf.findViewById(R.id.main_tv_complete);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // In edit mode, tapping chosen cells moves them to the front of the other list, except the
        // first channel. Here tapping 0 changes nothing, and tapping 2 moves its channel across.
        tap(mine, 0);
        tap(mine, 2);
        assertEquals(asList("热帖", "入门", "关系升级", "挽回", "拉拉"), names(mine));
        assertEquals(asList("形象建立", "男男"), names(others));

        // a drag to the right neighbour swaps 入门 and 关系升级
        drag(mine, 1, 2);
        assertEquals(asList("热帖", "关系升级", "入门", "挽回", "拉拉"), names(mine));

        // The back key finishes the screen with its result, which handBack then delivers.
        conf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        handBack(main, conf);
        TestServer.waitFor(() -> tags(main).equals(asList("热帖", "关系升级", "入门", "挽回", "拉拉")));
        // The server's saved list must become exactly these ids in this order, so the new order
        // has been persisted.
        TestServer.waitFor(() -> myChannels().equals(asList(0, 3, 1, 4, 6)));

        // outside edit mode a tap jumps to that channel
        ChannelConfigureActivity again = openConfigure(main);
        RecyclerView mine2 = (RecyclerView) again.findViewById(R.id.myTab_recyclerView);
        assertEquals(asList("热帖", "关系升级", "入门", "挽回", "拉拉"), names(mine2));
        // Outside edit mode a tap jumps to that channel, so the pager moves to item 3 and the tab
        // order stays the same.
        tap(mine2, 3);
        handBack(main, again);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        TestServer.waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals(asList("热帖", "关系升级", "入门", "挽回", "拉拉"), tags(main));
    }

    /**
     * Clicks the add button and skips started-for-result intents until it finds
     * CHANNEL_CONFIGURE_REQUEST; if none matches, next becomes null and the loop throws. Idling
     * the main looper afterwards lets the screen's posted work run before its lists are read.
     */
    private static ChannelConfigureActivity openConfigure(MainActivity main) throws Exception {
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.main_add_focus).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        while (next.requestCode != MainFragment.CHANNEL_CONFIGURE_REQUEST) {
            next = shadowOf(main).getNextStartedActivityForResult();
        }
        Intent intent = next.intent;
        ChannelConfigureActivity conf = Robolectric.buildActivity(ChannelConfigureActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return conf;
    }

    /** Hands the finished screen's result to MainActivity, as the system does. */
    private static void handBack(MainActivity main, Activity conf) {
        // Only a finished screen has a final result, so that is asserted before the result is
        // passed on with the same request code.
        assertEquals(true, conf.isFinishing());
        main.onActivityResult(MainFragment.CHANNEL_CONFIGURE_REQUEST, shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
    }

    private static List<String> tags(MainActivity main) {
        List<String> list = new ArrayList<>();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_focus_bar_layout);
        // A missing bar yields an empty list instead of throwing, so the helper can be called
        // before the bar exists.
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            list.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return list;
    }

    private static List<String> names(RecyclerView rv) {
        // Running the looper for 500 ms lets pending adapter changes settle so every position has
        // a bound view holder. Otherwise findViewHolderForAdapterPosition would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View cell = rv.findViewHolderForAdapterPosition(i).itemView;
            list.add(((TextView) cell.findViewById(R.id.channel_configure_name)).getText().toString());
        }
        return list;
    }

    private static List<Integer> myChannels() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // The data field of this reply is an array of categories, read in server order.
        for (JsonElement e : TestServer.post("/cate/selectMyCategory.do", "userId", "100001").getAsJsonArray("data")) {
            ids.add(e.getAsJsonObject().get("cateId").getAsInt());
        }
        return ids;
    }

    private static void tap(RecyclerView rv, int position) {
        // Called for its looper idling, so the view holders and their bounds are current.
        names(rv);
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        // The cell's centre in RecyclerView coordinates. A down event and an up event 50 ms later
        // make a tap, and idling lets the resulting click run.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what ItemTouchHelper does when a dragged cell passes over another: asks its callback. */
    private static void drag(RecyclerView rv, int from, int to) throws Exception {
        names(rv);
        ItemTouchHelper helper = null;
        // The ItemTouchHelper is attached as an item decoration; if several match, the last one
        // found is used.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) rv.getItemDecorationAt(i);
            }
        }
        // The callback is read by reflection from the private mCallback field.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder a = rv.findViewHolderForAdapterPosition(from);
        RecyclerView.ViewHolder b = rv.findViewHolderForAdapterPosition(to);
        // the pinned first channel can be neither dragged nor dropped on
        assertEquals(0, callback.getMovementFlags(rv, first));
        assertEquals(false, callback.canDropOver(rv, a, first));
        // The dragged cell must allow movement and accept the target before onMove performs the
        // swap.
        assertEquals(true, callback.getMovementFlags(rv, a) != 0 && callback.canDropOver(rv, a, b));
        callback.onMove(rv, a, b);
    }
}
