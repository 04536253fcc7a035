/*
 * Walks the system settings screen as a logged-in user: it plants a cache file, checks the shown
 * size, cancels and then confirms clearing it, opens the about page, and logs out. After logout it
 * resets the User singleton by reflection to imitate a restart and checks that no saved user comes
 * back, so the logout button stays hidden.
 */
package com.lorberix.malesocialbase.view.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.settings.activity.AboutUsActivity;
import com.lorberix.malesocialbase.view.settings.activity.MySystemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySystemActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logIn(100003, "阿杰", "13800000003", "abc123");
    }

    @Test
    public void showsAndClearsTheCacheOpensAboutAndLogsOutToAGuestForGood() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_cache.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1258291 zero bytes is just over 1.2 × 1024 × 1024, so the size text is expected to
            // read 1.2MB; after clearing, it reads 0K.
            out.write(new byte[1258291]);
        }
        final MySystemActivity activity = Robolectric.buildActivity(MySystemActivity.class).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.my_system_cache_size_text);
        TestServer.waitFor(() -> "1.2MB".equals(size.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_system_confirm_button).getVisibility());

        // 先点取消: 什么都不删
        activity.findViewById(R.id.my_system_cache_size_layout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除缓存吗？", ((TextView) ask.findViewById(R.id.base_message_message_text)).getText().toString());
        ask.findViewById(R.id.base_message_negative_button).performClick();
        assertTrue(cached.exists());
        assertEquals("1.2MB", size.getText().toString());

        activity.findViewById(R.id.my_system_cache_size_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_message_positive_button).performClick();
        TestServer.waitFor(() -> "0K".equals(size.getText().toString()));
        assertFalse(cached.exists());
        assertEquals("成功清除缓存", TestServer.toast());

        activity.findViewById(R.id.my_system_about_us_layout).performClick();
        // About is started with startActivity, not for a result, so it is read with
        // getNextStartedActivity.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("关于迷妹社区", ((TextView) aboutUs.findViewById(R.id.center_text)).getText().toString());

        activity.findViewById(R.id.my_system_confirm_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("您的账户已经退出", TestServer.toast());
        // After logout the held user is not null: it carries id 100040, and isGuest is true.
        assertEquals(100040, User.getInstance().getUser().getUserId());
        // 重启后 (新的 User) 读不到保存的用户, 仍是游客, 不再显示退出按钮
        assertNull(User.getInstance().loadUser());
        assertTrue(User.getInstance().isGuest());
        Field user = User.class.getDeclaredField("mInstance");
        user.setAccessible(true);
        // Setting the private static mInstance to null makes the next User.getInstance() build a
        // fresh object, as after a restart; renaming that field breaks this test.
        user.set(null, null);
        MySystemActivity again = Robolectric.buildActivity(MySystemActivity.class).setup().get();
        // The rebuilt screen, reading from the fresh User, hides the logout button.
        assertEquals(View.GONE, again.findViewById(R.id.my_system_confirm_button).getVisibility());
    }

}
