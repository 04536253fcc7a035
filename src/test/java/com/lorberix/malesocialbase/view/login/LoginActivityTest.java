/*
 * Exercises the login screen's two steps and its third-party buttons under Robolectric, with the
 * test server behind every request. An unknown number is sent on to RegisterActivity. A known
 * number reveals the hidden password step with the phone field locked; there, short and wrong
 * passwords keep the screen open, while the right one finishes it, notifies User observers and
 * stores the user. The third-party test checks which buttons are refused. It then checks that
 * Weibo, and QQ once its package is installed in the shadow package manager, each log in a
 * distinct server user whose nickname matches the server profile.
 */
package com.lorberix.malesocialbase.view.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void phoneCheckThenPasswordLogin() throws Exception {
        // A number the server does not have: the next button finishes this activity and starts
        // registration with the same number.
        LoginActivity stranger = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MaleEditText) stranger.findViewById(R.id.phone_input_phone)).setText("13900000009");
        stranger.findViewById(R.id.phone_input_next_button).performClick();
        TestServer.waitFor(stranger::isFinishing);
        Intent register = shadowOf(stranger).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000009", register.getStringExtra("phoneNum"));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loginStep = activity.findViewById(R.id.layout_login);
        MaleEditText password = (MaleEditText) activity.findViewById(R.id.login_password);
        // Before any phone check the password step is hidden and its field masks what is typed.
        assertEquals(View.GONE, loginStep.getVisibility());
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        // An empty phone field is rejected locally with a toast. That is why the assert follows
        // without a wait.
        activity.findViewById(R.id.phone_input_next_button).performClick();
        assertEquals("请输入电话号码", TestServer.toast());

        ((MaleEditText) activity.findViewById(R.id.phone_input_phone)).setText("13800000001");
        activity.findViewById(R.id.phone_input_next_button).performClick();
        // The password step appears only after the server replies, hence the wait. The checked
        // number is then copied into a disabled phone field.
        TestServer.waitFor(() -> loginStep.getVisibility() == View.VISIBLE);
        MaleEditText phone = (MaleEditText) activity.findViewById(R.id.login_phone);
        assertEquals("13800000001", phone.getText());
        assertFalse(phone.getEditText().isEnabled());

        // Five characters are refused at once by the length rule, with no request. Six wrong
        // characters reach the server and fail, and the activity stays open.
        password.setText("12345");
        activity.findViewById(R.id.login_login_button).performClick();
        assertEquals("密码必须大于6位", TestServer.toast());
        password.setText("654321");
        activity.findViewById(R.id.login_login_button).performClick();
        TestServer.waitFor(() -> "登陆失败".equals(TestServer.toast()));
        assertFalse(activity.isFinishing());

        // The observer is registered before the successful login so that the list catches the bean
        // handed to observers. Both that bean and loadUser must carry the server's user id.
        List<UserBean> notified = new ArrayList<>();
        User.getInstance().registerObserver(notified::add);
        password.setText("123456");
        activity.findViewById(R.id.login_login_button).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals(100001, notified.get(0).getUserId());
        UserBean saved = User.getInstance().loadUser();
        assertEquals(100001, saved.getUserId());
        assertEquals("13800000001", saved.getUserName());
        assertEquals("123456", saved.getPassword());
    }

    @Test
    public void thirdPartyLoginThroughWeiboAndQq() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The weixin button and the QQ button (no QQ package yet) are refused with toasts, so no
        // wait is needed.
        activity.findViewById(R.id.auth_weixin).performClick();
        assertEquals("暂不支持微信登陆，敬请期待", TestServer.toast());
        activity.findViewById(R.id.auth_qq).performClick();
        assertEquals("请先安装QQ", TestServer.toast());

        // Weibo needs no installed app here. The sina_ prefix, together with the matching server
        // profile, shows the account exists on the server.
        activity.findViewById(R.id.auth_weibo).performClick();
        TestServer.waitFor(activity::isFinishing);
        UserBean weibo = User.getInstance().getUser();
        assertTrue(weibo.getNickName().startsWith("sina_"));
        assertEquals(weibo.getNickName(), serverNickName(weibo.getUserId()));

        // Installing a package under QQ's name is what lets the QQ button proceed. A second
        // activity is built because the first one finished after the Weibo login.
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qqApp);
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        second.findViewById(R.id.auth_qq).performClick();
        TestServer.waitFor(second::isFinishing);
        UserBean qq = User.getInstance().getUser();
        assertTrue(qq.getNickName().startsWith("qq_"));
        // A different provider must produce a different server user.
        assertNotEquals(weibo.getUserId(), qq.getUserId());
        assertEquals(qq.getNickName(), serverNickName(qq.getUserId()));
        // 和手机号登录一样存到本地, 重启后仍是这个用户
        assertEquals(qq.getUserId(), User.getInstance().loadUser().getUserId());
    }

    /**
     * Fetches the server's copy of the nickname from data.user in the profile reply. The id is
     * sent as a string.
     */
    private static String serverNickName(int userId) throws Exception {
        return TestServer.post("/profile/myprofile.do", "userId", "" + userId)
                .getAsJsonObject("data").getAsJsonObject("user").get("nickName").getAsString();
    }

}
