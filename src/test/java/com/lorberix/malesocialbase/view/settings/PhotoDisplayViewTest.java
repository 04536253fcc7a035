/*
 * Opens PhotoDisplayActivity in view-only mode with no user logged in, passing another user's head
 * image URL read from the server, and checks that the title and photo are shown and that tapping
 * the photo neither shows a dialog nor starts a screen.
 */
package com.lorberix.malesocialbase.view.settings;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.view.settings.activity.PhotoDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDisplayViewTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsTheGivenHeadPhotoAndATapChangesNothing() throws Exception {
        String url = TestServer.post("/profile/myprofile.do", "userId", "100002")
                .getAsJsonObject("data").getAsJsonObject("user").get("headImage").getAsString();
        Intent intent = new Intent();
        intent.putExtra("DisplayType", PhotoDisplayActivity.TYPE_NORMAL);
        intent.putExtra("headPhotoUrl", url);
        // The screen is built from an intent carrying only DisplayType and headPhotoUrl, with no
        // component, since Robolectric builds the class it is given.
        PhotoDisplayActivity activity = Robolectric.buildActivity(PhotoDisplayActivity.class, intent).setup().get();

        assertEquals("头像", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        SimpleDraweeView head = (SimpleDraweeView) activity.findViewById(R.id.head_display_head_photo);
        assertTrue(String.valueOf(head.getController()).contains("uri=" + url + ","));

        // 只看模式下点头像: 不弹出选择, 不打开任何页面
        head.performClick();
        // getLatestDialog is null here because Robolectric resets shadow state between tests, so
        // no dialog from an earlier test is seen.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
