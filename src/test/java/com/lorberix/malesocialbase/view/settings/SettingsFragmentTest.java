/*
 * Starts MainActivity from the package's launch intent with no one logged in, opens the settings
 * tab and checks the guest board, whose entries lead to LoginActivity. It then logs in through
 * TestServer, as the login screen would, waits for the profile board to fill in, and taps every
 * entry, checking which activity and extras each one starts. The tap and text helpers read from
 * mMain, which the test sets before using them.
 */
package com.lorberix.malesocialbase.view.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.FansFocusesActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyAskAnswerCollectionActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyInfoActivity;
import com.lorberix.malesocialbase.view.settings.activity.MySystemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity mMain;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void guestIsSentToLoginAndAfterLoginTheTabShowsTheProfileAndOpensEachEntry() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorberix.malesocialbase");
        mMain = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        mMain.findViewById(R.id.bottom_tab_settings_layout).performClick();
        // The test waits until the logged-out board can be found, that is, until the tab's layout
        // is in the activity.
        TestServer.waitFor(() -> mMain.findViewById(R.id.settings_logout_user_board) != null);
        // Clearing the queue drops anything started during launch, so each tap below returns only
        // the activity that tap started.
        shadowOf(mMain).clearNextStartedActivities();
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.settings_logout_user_board).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.settings_user_board).getVisibility());
        assertEquals(LoginActivity.class.getName(), tap(R.id.settings_logout_tutor_login).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(R.id.settings_my_collection_layout).getComponent().getClassName());
        // The two guest taps started exactly two LoginActivity screens and nothing else.
        assertNull(shadowOf(mMain).getNextStartedActivity());
        // 等游客资料请求 (失败) 结束, 再在登录页登录 (如 LoginActivity 所做)
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The login replaces the guest directly in TestServer, with no LoginActivity shown, so the
        // settings tab has to pick up the new user on its own.
        TestServer.logIn(100002, "情感导师老王", "13800000002", "654321");
        TestServer.waitFor(() -> "情感导师老王".equals(text(R.id.settings_tutor_name)));
        assertEquals(View.GONE, mMain.findViewById(R.id.settings_logout_user_board).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.settings_user_board).getVisibility());
        assertEquals("十年情感咨询经验", text(R.id.settings_tutor_signing));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.settings_tutor_logo).getVisibility());
        assertEquals("2", text(R.id.settings_fans_number));
        assertEquals("0", text(R.id.settings_focus_number));
        assertEquals("11", text(R.id.settings_post_number));

        Intent fans = tap(R.id.settings_fans_layout);
        assertEquals(FansFocusesActivity.class.getName(), fans.getComponent().getClassName());
        // Fans and focuses open the same FansFocusesActivity, told apart by position (1 for fans,
        // 0 for focuses); the user id travels as the string extra UserId.
        assertEquals(1, fans.getIntExtra("position", -1));
        assertEquals("100002", fans.getStringExtra("UserId"));
        assertEquals(0, tap(R.id.settings_focus_layout).getIntExtra("position", -1));
        // Posts also pass the user id; their target class is not checked.
        assertEquals("100002", tap(R.id.settings_post_layout).getStringExtra("UserId"));
        Intent page = tap(R.id.settings_my_page_layout);
        assertEquals(MainPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("100002", page.getStringExtra("UserId"));
        int[] lists = {R.id.settings_my_ask_layout, R.id.settings_my_answer_layout, R.id.settings_my_collection_layout};
        // The array order fixes the expected positions: ask 0, answer 1, collection 2; the
        // collection entry that sent the guest to LoginActivity now opens the list.
        for (int i = 0; i < lists.length; i++) {
            Intent list = tap(lists[i]);
            assertEquals(MyAskAnswerCollectionActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(i, list.getIntExtra("position", -1));
        }
        assertEquals(MyInfoActivity.class.getName(), tap(R.id.settings_more).getComponent().getClassName());
        // Both the more arrow and the whole user board open MyInfoActivity.
        assertEquals(MyInfoActivity.class.getName(), tap(R.id.settings_user_board).getComponent().getClassName());
        assertEquals(MySystemActivity.class.getName(), tap(R.id.settings_my_system_layout).getComponent().getClassName());
    }

    /**
     * Clicks the view and returns the next queued started activity, or null when the click started
     * none.
     */
    private Intent tap(int id) {
        mMain.findViewById(id).performClick();
        return shadowOf(mMain).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }
}
