/*
 * Tests the app's launch path and main screen. A first start shows the cover once, the bottom tabs
 * switch the title bar and the right-hand action, and back must be pressed twice to exit. A saved
 * user is logged in again on start, or falls back to guest when the password is rejected. Screens
 * are built with Robolectric.buildActivity().setup(), and screens they start are read through
 * their shadows.
 */
package com.lorberix.malesocialbase.view.main;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.main.activity.CoverActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void launcherShowsCoverOnceSwitchesTabsAndExitsOnSecondBack() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorberix.malesocialbase");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // The first launch starts CoverActivity before anything else.
        Intent cover = shadowOf(main).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
        CoverActivity coverActivity = Robolectric.buildActivity(CoverActivity.class, cover).setup().get();
        assertEquals(View.GONE, coverActivity.findViewById(R.id.base_title).getVisibility());
        assertNotNull(((ImageView) coverActivity.findViewById(R.id.cover_page_image)).getDrawable());
        // After 2100 ms of main-looper time, the cover has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(coverActivity.isFinishing());
        // within 24 h a new start shows no cover
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        TextView title = (TextView) main.findViewById(R.id.center_text);
        TextView right = (TextView) main.findViewById(R.id.right_text);
        assertEquals("精选", title.getText().toString());
        main.findViewById(R.id.bottom_tab_focus_layout).performClick();
        assertEquals("关注", title.getText().toString());
        assertEquals("定制动态", right.getText().toString());
        assertTrue(right.isShown());
        main.findViewById(R.id.bottom_tab_questions_layout).performClick();
        assertEquals("动态", title.getText().toString());
        assertEquals("寻求帮助", right.getText().toString());
        main.findViewById(R.id.bottom_tab_settings_layout).performClick();
        assertEquals("我的", title.getText().toString());
        main.findViewById(R.id.bottom_tab_main_layout).performClick();
        assertEquals("精选", title.getText().toString());
        // Runs pending main-thread work so the tab index and the fragment visibility settle before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getTabIndex());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isVisible());
        // There is one fragment per bottom tab, and after returning to the first tab only fragment
        // 0 is shown.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        assertFalse(main.getSupportFragmentManager().getFragments().get(3).isVisible());

        // The first back press only shows the exit toast; the second one, below, finishes the
        // screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_text);
        assertEquals("再按一次退出", toast.getText().toString());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedUserIsLoggedInAgainAndWrongPasswordFallsBackToGuest() throws Exception {
        // The expiry is one hour ahead (now + 3,600,000 ms), in the same yyyy-MM-dd HH:mm:ss form
        // the bean stores.
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600 * 1000));
        User.getInstance().saveUser(savedUser("123456", expires));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login on start runs in the background, so the test waits for the screen to report
        // it.
        TestServer.waitFor(() -> main.isLogin());
        UserBean user = User.getInstance().getUser();
        assertFalse(User.getInstance().isGuest());
        assertEquals(100001, user.getUserId());
        // A successful login replaces the saved expiry with a new one, and that new value is
        // stored again, so loadUser returns it.
        assertNotEquals(expires, user.getExpiresTime());
        assertEquals(user.getExpiresTime(), User.getInstance().loadUser().getExpiresTime());

        // Same user with a wrong password: the next start's login fails and leaves a guest.
        User.getInstance().saveUser(savedUser("wrong", expires));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> User.getInstance().isGuest());
    }

    /**
     * Builds the stored user with id, nicknames, user name, password and expiry, and nothing else.
     */
    private static UserBean savedUser(String password, String expires) {
        UserBean bean = new UserBean();
        bean.setUserId(100001);
        bean.setNickName("小明同学");
        bean.setUserName("13800000001");
        bean.setPassword(password);
        bean.setExpiresTime(expires);
        return bean;
    }
}
