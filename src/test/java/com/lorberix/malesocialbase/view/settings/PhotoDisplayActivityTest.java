/*
 * Changes the avatar from the album as user 100003, building MyInfoActivity, PhotoDisplayActivity,
 * the permission screens and CropActivity by hand and passing each result back through
 * receiveResult. Three rounds run in order on the same photo screen. In the first, storage is
 * denied after a rotation while asking, which ends at the explanation page without cropping. In
 * the second, permission is granted but the pick is cancelled, which leaves the server's head
 * image alone. In the third, a real 400x300 PNG is cropped square, uploaded, stored on the User
 * and shown back on MyInfoActivity.
 */
package com.lorberix.malesocialbase.view.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.base.permission.PermissionDeniedActivity;
import com.lorberix.base.permission.PermissionHelperActivity;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.TestServer;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.settings.activity.MyInfoActivity;
import com.lorberix.malesocialbase.view.settings.activity.PhotoDisplayActivity;
import com.lorberix.uikit.crop.app.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDisplayActivityTest {

    /**
     * The one permission answered for, passed as the permissions array to
     * onRequestPermissionsResult and granted before the second round.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.logIn(100003, "阿杰", "13800000003", "abc123");
    }

    @Test
    public void changesTheAvatarFromTheAlbumAfterThePermissionAndUploadsTheCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String oldHead = headImage();
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        final SimpleDraweeView myHead = (SimpleDraweeView) myInfo.findViewById(R.id.settings_header_photo);
        TestServer.waitFor(() -> shows(myHead, oldHead));
        myInfo.findViewById(R.id.settings_header_photo_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(myInfo).getNextStartedActivityForResult();
        PhotoDisplayActivity photo = Robolectric.buildActivity(PhotoDisplayActivity.class, open.intent).setup().get();
        SimpleDraweeView head = (SimpleDraweeView) photo.findViewById(R.id.head_display_head_photo);
        assertTrue(shows(head, oldHead));

        // 权限框显示时旋转屏幕, 再拒绝存储权限: 说明页, 不裁剪
        chooseAlbum(head);
        PermissionHelperActivity helper = answerPermission(shadowOf(app).getNextStartedActivity(), PackageManager.PERMISSION_DENIED, true);
        assertTrue(helper.isFinishing());
        Intent denied = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDeniedActivity.class.getName(), denied.getComponent().getClassName());
        PermissionDeniedActivity deniedPage = Robolectric.buildActivity(PermissionDeniedActivity.class, denied).setup().get();
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explain).getMessage().toString().contains("请前往设置中打开存储空间权限后使用"));
        explain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending main-looper work so the effect of the negative button is in place before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deniedPage.isFinishing());
        // startedSinceChoosing drains every activity started after chooseAlbum cleared the queue,
        // so this shows CropActivity was never opened in the denied round.
        assertFalse(startedSinceChoosing().contains(CropActivity.class.getName()));

        // 允许后打开裁剪, 在相册里取消: 不上传
        chooseAlbum(head);
        // Once granted here, the permission stays granted for the rest of the test, and the third
        // round's chooseAlbum leads straight to CropActivity with no helper in between.
        shadowOf(app).grantPermissions(STORAGE);
        answerPermission(shadowOf(app).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED, false);
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // CropActivity starts its own picker for a result; answering that with RESULT_CANCELED and
        // no data makes the cropper finish, and its result is forwarded to the photo screen as it
        // is.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cropper.isFinishing());
        shadowOf(photo).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(shows(head, oldHead));
        assertEquals(oldHead, headImage());

        // 选一张 400x300 的图: 裁成方形并上传
        File picked = new File(app.getFilesDir(), "picked.png");
        // A 400x300 image has a shorter side of 300, and the crop is expected to come out 300x300.
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chooseAlbum(head);
        crop = shadowOf(photo).getNextStartedActivityForResult();
        cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        try (FileInputStream in = new FileInputStream(shadowOf(cropper).getResultIntent().getData().getPath())) {
            Bitmap cropped = BitmapFactory.decodeStream(in);
            assertEquals(300, cropped.getWidth());
            assertEquals(300, cropped.getHeight());
        }
        shadowOf(photo).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The server's new head image path contains u100003_, tying the upload to the logged-in
        // user; the part after it is not checked.
        TestServer.waitFor(() -> headImage().contains("/img/upload/u100003_"));
        final String newHead = headImage();
        TestServer.waitFor(() -> newHead.equals(User.getInstance().getUser().getHeadImage()));
        assertEquals(newHead, User.getInstance().loadUser().getHeadImage());
        assertEquals("图片更新成功", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_message_text)).getText().toString());

        // Tapping the left title button ends the photo screen; its result is forwarded to
        // MyInfoActivity, which then shows the new head.
        photo.findViewById(R.id.left_title_main).performClick();
        shadowOf(myInfo).receiveResult(open.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        TestServer.waitFor(() -> shows(myHead, newHead));
    }

    /** Taps the photo and 相册 in the action sheet; afterwards the started-activity queues hold only what this opened. */
    private static void chooseAlbum(View head) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        head.performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_content);
        // Every child TextView reading 相册 is clicked; if none matches, nothing is clicked and the
        // asserts that follow are what fail.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && "相册".equals(((TextView) item).getText().toString())) {
                item.performClick();
            }
        }
    }

    /**
     * Empties the application's queue of started activities, naming each by component class, or by
     * action for an intent with no component.
     */
    private static List<String> startedSinceChoosing() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    private static PermissionHelperActivity answerPermission(Intent ask, int result, boolean rotate) {
        assertEquals(PermissionHelperActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<PermissionHelperActivity> asking = Robolectric.buildActivity(PermissionHelperActivity.class, ask).setup();
        // recreate() imitates a configuration change such as rotation and returns the new instance
        // through get(), so the answer and the returned helper are the recreated one.
        PermissionHelperActivity helper = (rotate ? asking.recreate() : asking).get();
        // The request code comes from the intent's requestCode extra, defaulting to 0 when absent;
        // the result is delivered directly rather than through a system dialog.
        helper.onRequestPermissionsResult(ask.getIntExtra("requestCode", 0), STORAGE, new int[] {result});
        return helper;
    }

    /**
     * Matches the URL within the controller's toString; the trailing comma anchors the end, so for
     * a shown uri=a.png2 a search for a.png does not match.
     */
    private static boolean shows(SimpleDraweeView view, String url) {
        return String.valueOf(view.getController()).contains("uri=" + url + ",");
    }

    private static String headImage() throws Exception {
        return TestServer.post("/profile/myprofile.do", "userId", "100003")
                .getAsJsonObject("data").getAsJsonObject("user").get("headImage").getAsString();
    }
}
