/*
 * Opens FansFocusesActivity from the settings tab and checks both of its pages: the follows page
 * and the fans page, each with its totals text and row fields. It then follows a tap through to
 * MainPageActivity and on to that user's empty follows list, and checks what happens when the
 * activity is recreated. Pages are fragments in the support FragmentManager. The `list` helper
 * picks one by the order it was added: 0 for the page opened from the entry, 1 for the page added
 * by switching. `setUp` logs in user 100001, so every request is made for that account.
 */
package com.lorberix.malesocialbase.view.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.FansFocusesActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansFocusesActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logIn(100001, "小明同学", "13800000001", "123456");
    }

    @Test
    public void listsFollowsAndFansWithTotalsAndATapOpensThatUsersPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_tab_settings_layout).performClick();
        // The settings tab's view is built after the click, so the test waits for the entry view
        // to exist.
        TestServer.waitFor(() -> main.findViewById(R.id.settings_focus_layout) != null);
        // Clears earlier starts so the next one read is the activity opened by the entry click.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.settings_focus_layout).performClick();
        // The activity is built from the intent the entry actually sent, so it gets the same
        // extras the app would pass.
        FansFocusesActivity activity = Robolectric.buildActivity(FansFocusesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("我的关注", text(activity.findViewById(R.id.center_text)));
        TextView total = (TextView) activity.findViewById(R.id.fans_focuses_total);
        // The totals text only changes once the follows data has loaded.
        TestServer.waitFor(() -> "共有2位朋友".equals(text(total)));
        ListView focuses = list(activity, 0);
        assertEquals("阿杰", text(row(focuses, 0).findViewById(R.id.fans_focuses_tutor_name)));
        View wang = row(focuses, 1);
        assertEquals("情感导师老王", text(wang.findViewById(R.id.fans_focuses_tutor_name)));
        assertEquals("十年情感咨询经验", text(wang.findViewById(R.id.fans_focuses_tutor_signing)));
        // In this row the logo view is shown and the header follow button is hidden.
        assertEquals(View.VISIBLE, wang.findViewById(R.id.fans_focuses_tutor_logo).getVisibility());
        assertEquals(View.GONE, wang.findViewById(R.id.fans_focuses_tutor_header_focus).getVisibility());

        // Switching to fans adds a second fragment and rewrites the shared totals text.
        activity.findViewById(R.id.fans_focuses_fan_layout).performClick();
        TestServer.waitFor(() -> "共有1位粉丝".equals(text(total)));
        ListView fans = list(activity, 1);
        assertEquals("晴天", text(row(fans, 0).findViewById(R.id.fans_focuses_tutor_name)));

        // 回到关注页, 点老王: 打开他的主页; 再从他主页的关注数进他的 (空的) 关注列表
        activity.findViewById(R.id.fans_focuses_focus_button_layout).performClick();
        // Tapping a row finishes this activity as it opens the other user's page, which is
        // identified by the `UserId` extra.
        focuses.performItemClick(wang, 1, 1);
        assertTrue(activity.isFinishing());
        Intent pageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), pageIntent.getComponent().getClassName());
        assertEquals("100002", pageIntent.getStringExtra("UserId"));
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, pageIntent).setup().get();
        // The follow count on that page opens FansFocusesActivity for that user.
        page.findViewById(R.id.main_pager_focus_layout).performClick();
        FansFocusesActivity his = Robolectric.buildActivity(FansFocusesActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView hisTotal = (TextView) his.findViewById(R.id.fans_focuses_total);
        TestServer.waitFor(() -> "你还没有朋友".equals(text(hisTotal)));
        // Subtracting the footer leaves the real row count, which must be zero for an empty list.
        assertEquals(0, list(his, 0).getAdapter().getCount() - list(his, 0).getFooterViewsCount());

        // 在粉丝页旋转: 重建后只有按入口新加的关注页, 恢复的两页不叠在下面
        ActivityController<FansFocusesActivity> turned = Robolectric.buildActivity(FansFocusesActivity.class,
                activity.getIntent()).setup();
        // Switching to fans leaves two fragments before recreation.
        turned.get().findViewById(R.id.fans_focuses_fan_layout).performClick();
        TestServer.waitFor(() -> turned.get().getSupportFragmentManager().getFragments().size() == 2);
        // `recreate` runs the activity through destruction and restoration, as a rotation would.
        turned.recreate();
        TestServer.waitFor(() -> "共有2位朋友".equals(text(turned.get().findViewById(R.id.fans_focuses_total))));
        // After recreation only the follows page added for the entry is present. The two restored
        // fragments must not remain underneath it.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    private static ListView list(FansFocusesActivity activity, int index) {
        // Fragments are picked by the order they were added, so index 0 is always the entry's
        // page.
        return (ListView) activity.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.focuses_list_view);
    }

    private static View row(ListView list, int position) {
        // A null `convertView` inflates a fresh row view for the position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
