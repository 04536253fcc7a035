/*
 * Registers a new phone number through RegisterActivity against TestServer. It opens the contract
 * page, requests an SMS code, submits a wrong code and then the right one, and checks that the new
 * user is handed to User observers, can log in on the server, and is saved locally. A second
 * RegisterActivity with the same number then checks that a repeat registration is refused with a
 * toast and the page stays open. The SMS code is read from `TestServer.smsCode` only after the
 * send button has disabled itself, which shows the request went out.
 */
package com.lorberix.malesocialbase.view.register;

import android.content.Intent;
import android.widget.Button;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.register.activity.RegisterActivity;
import com.lorberix.uikit.editor.MaleEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNum", "13900000009")).setup().get();
        // The contract link opens BaseWebViewActivity with a `ClickUrl` extra.
        activity.findViewById(R.id.register_contract).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getStringExtra("ClickUrl"));

        Button send = (Button) activity.findViewById(R.id.register_send_button);
        send.performClick();
        // The send button disables itself while its countdown runs, and its text ends in the
        // seconds unit.
        TestServer.waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒"));
        String code = TestServer.smsCode();
        MaleEditText verCode = (MaleEditText) activity.findViewById(R.id.register_ver_code);
        // Builds a code that is surely wrong: add 1 to the real code, wrap at 10000, and pad to
        // four digits. For example, 0412 becomes 0413 and 9999 becomes 0000.
        verCode.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        ((MaleEditText) activity.findViewById(R.id.register_password)).setText("abc123");
        activity.findViewById(R.id.register_confirm_button).performClick();
        // A rejected code shows this toast and leaves the activity open.
        TestServer.waitFor(() -> "验证码验证失败，请重试".equals(TestServer.toast()));
        assertFalse(activity.isFinishing());
        // The server's `checkAccount` call must still report `succeed` for this number after the
        // failed attempt.
        assertTrue(TestServer.post("/account/checkAccount.do", "mobile", "13900000009").get("succeed").getAsBoolean());

        // 注册成功的用户和登录一样交给关注用户的界面
        List<UserBean> handedOn = new ArrayList<>();
        // Collects every UserBean the app hands to User observers, so the successful registration
        // can be counted.
        User.getInstance().registerObserver(handedOn::add);
        verCode.setText(code);
        activity.findViewById(R.id.register_confirm_button).performClick();
        // A correct code finishes the activity.
        TestServer.waitFor(activity::isFinishing);
        // Exactly one user must have been handed on.
        assertEquals(1, handedOn.size());
        assertEquals("13900000009", handedOn.get(0).getUserName());
        // The password chosen at registration must work for a server login.
        assertTrue(TestServer.post("/account/login.do", "mobile", "13900000009", "pwd", "abc123")
                .get("succeed").getAsBoolean());
        // The new user is also saved locally with its user name and password.
        UserBean saved = User.getInstance().loadUser();
        assertEquals("13900000009", saved.getUserName());
        assertEquals("abc123", saved.getPassword());

        // 同一号码再注册: 服务器拒绝, 页面说明原因, 不关闭
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("phoneNum", "13900000009")).setup().get();
        // A fresh activity requests its own code, so the rejection below comes from the repeated
        // number and not from a stale code.
        again.findViewById(R.id.register_send_button).performClick();
        TestServer.waitFor(() -> !again.findViewById(R.id.register_send_button).isEnabled());
        ((MaleEditText) again.findViewById(R.id.register_ver_code)).setText(TestServer.smsCode());
        ((MaleEditText) again.findViewById(R.id.register_password)).setText("abc123");
        again.findViewById(R.id.register_confirm_button).performClick();
        TestServer.waitFor(() -> "该手机号已注册过".equals(TestServer.toast()));
        assertFalse(again.isFinishing());
    }
}
