/*
 * Drives the forgotten-password screen under Robolectric against the test server, once with a
 * phone number the server does not know and once with one it does. The unknown number must finish
 * the screen with a toast and pass the same number on to RegisterActivity. The known number goes
 * through the SMS-code countdown and submits the code the server sent together with a new
 * password. The result is then checked through the server's login endpoint with both the old and
 * the new password.
 */
package com.lorberix.malesocialbase.view.login;

import android.content.Intent;
import android.widget.Button;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.login.activity.ForgetActivity;
import com.lorberix.malesocialbase.view.register.activity.RegisterActivity;
import com.lorberix.uikit.editor.MaleEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @Before
    public void setUp() {
        // Every click below reaches this server, so it has to be running before any activity is
        // built.
        TestServer.start();
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() throws Exception {
        // Here the number arrives as the phoneNum intent extra rather than being typed into the
        // phone field.
        ForgetActivity stranger = Robolectric.buildActivity(ForgetActivity.class,
                new Intent().putExtra("phoneNum", "13900000009")).setup().get();
        stranger.findViewById(R.id.forget_send_message).performClick();
        TestServer.waitFor(stranger::isFinishing);
        assertEquals("该手机号尚未注册", TestServer.toast());
        Intent register = shadowOf(stranger).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000009", register.getStringExtra("phoneNum"));

        ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((MaleEditText) activity.findViewById(R.id.forget_phone)).setText("13800000003");
        Button send = (Button) activity.findViewById(R.id.forget_send_message);
        send.performClick();
        // The send button disabling itself marks the code as sent. Its label then shows a
        // countdown ending in the seconds character.
        TestServer.waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒"));
        ((MaleEditText) activity.findViewById(R.id.forget_ver_code)).setText(TestServer.smsCode());
        ((MaleEditText) activity.findViewById(R.id.forget_password)).setText("newpw9");
        activity.findViewById(R.id.forget_finish_button).performClick();
        TestServer.waitFor(activity::isFinishing);

        // The old password must now fail and the new one succeed, which shows the reset reached
        // the server and not just the screen.
        assertFalse(login("13800000003", "abc123"));
        assertTrue(login("13800000003", "newpw9"));
    }

    /**
     * Reads only the succeed flag of the login endpoint's JSON reply. No UI is involved, so this
     * checks server state alone.
     */
    private static boolean login(String mobile, String pwd) throws Exception {
        return TestServer.post("/account/login.do", "mobile", mobile, "pwd", pwd).get("succeed").getAsBoolean();
    }
}
