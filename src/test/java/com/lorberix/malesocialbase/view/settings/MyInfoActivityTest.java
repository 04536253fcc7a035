/*
 * Tests the profile editor screen against TestServer as a logged-in user. The first test edits the
 * nickname in the separate modifying screen, hands its result back by hand, then switches the
 * gender, and each time checks through the profile helper what the server saved, not only what the
 * screen shows. The second logs in as an id with no server profile and checks that the avatar
 * still opens the photo screen.
 */
package com.lorberix.malesocialbase.view.settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.settings.activity.MyInfoActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyInfoModifyingActivity;
import com.lorberix.malesocialbase.view.settings.activity.PhotoDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Every test starts as user 100003, the same id the profile helper below reads back.
        TestServer.logIn(100003, "阿杰", "13800000003", "abc123");
    }

    @Test
    public void editsTheNicknameAndGenderAndSavesThemOnTheServer() throws Exception {
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        final TextView name = (TextView) myInfo.findViewById(R.id.my_info_editor_nick_name_input);
        // The current values appear as hints, not text, and the test waits until the nickname hint
        // matches before checking the others.
        TestServer.waitFor(() -> "阿杰".equals(String.valueOf(name.getHint())));
        assertEquals("分享形象管理的小心得", ((TextView) myInfo.findViewById(R.id.my_info_editor_intro_input)).getHint().toString());
        assertEquals("穿搭爱好者", ((TextView) myInfo.findViewById(R.id.my_info_editor_signing_input)).getHint().toString());
        assertTrue(((RadioButton) myInfo.findViewById(R.id.my_info_editor_gender_male_checker)).isChecked());

        name.performClick();
        ShadowActivity.IntentForResult request = shadowOf(myInfo).getNextStartedActivityForResult();
        // The editor is built from the very intent MyInfoActivity started, so it receives whatever
        // extras were put there.
        MyInfoModifyingActivity editor = Robolectric.buildActivity(MyInfoModifyingActivity.class, request.intent).setup().get();
        EditText edit = (EditText) editor.findViewById(R.id.my_info_modifying_edit);
        assertEquals("阿杰", edit.getText().toString());
        // 改回原样: 完成仍不可点
        edit.setText("阿杰哥");
        edit.setText("阿杰");
        // Done is enabled by comparing the text with the starting value, not by whether any edit
        // happened: after a round trip back to the original it stays disabled.
        assertFalse(editor.findViewById(R.id.right_title_main).isEnabled());
        edit.setText("阿杰哥");
        assertTrue(editor.findViewById(R.id.right_title_main).isEnabled());
        editor.findViewById(R.id.right_title_main).performClick();
        assertTrue(editor.isFinishing());

        Intent result = shadowOf(editor).getResultIntent();
        // Robolectric does not route results between activities it builds separately, so the
        // editor's result code and intent are delivered to MyInfoActivity here.
        shadowOf(myInfo).receiveResult(request.intent, shadowOf(editor).getResultCode(), result);
        assertEquals("阿杰哥", name.getHint().toString());
        TestServer.waitFor(() -> "阿杰哥".equals(User.getInstance().getUser().getNickName()));
        JsonObject user = profile();
        assertEquals("阿杰哥", user.get("nickName").getAsString());
        assertEquals("穿搭爱好者", user.get("userTitle").getAsString());
        assertEquals("分享形象管理的小心得", user.get("userBrief").getAsString());

        myInfo.findViewById(R.id.my_info_editor_gender_female_checker).performClick();
        assertFalse(((RadioButton) myInfo.findViewById(R.id.my_info_editor_gender_male_checker)).isChecked());
        // Gender is saved on the radio click alone, with no Done step; female is stored as userSex
        // 0, and the nickname is still the edited one afterwards.
        TestServer.waitFor(() -> profile().get("userSex").getAsInt() == 0);
        assertEquals("阿杰哥", profile().get("nickName").getAsString());
    }

    @Test
    public void theAvatarOpensEvenWhenTheProfileDidNotLoad() {
        // 服务器上没有这个用户, 资料取不到; 点头像仍打开大图 (可换头像), 只是没有地址
        TestServer.logIn(100099, "新用户", "13800000099", "abc123");
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        myInfo.findViewById(R.id.settings_header_photo_layout).performClick();
        Intent display = shadowOf(myInfo).getNextStartedActivityForResult().intent;
        assertEquals(PhotoDisplayActivity.class.getName(), display.getComponent().getClassName());
        assertNull(display.getStringExtra("headPhotoUrl"));
    }

    /**
     * Returns data.user from user 100003's profile reply; a reply without either object makes the
     * chained call throw a NullPointerException.
     */
    private static JsonObject profile() throws Exception {
        return TestServer.post("/profile/myprofile.do", "userId", "100003")
                .getAsJsonObject("data").getAsJsonObject("user");
    }
}
