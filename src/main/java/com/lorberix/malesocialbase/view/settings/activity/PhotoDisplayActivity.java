/*
 * Shows a user's head photo from the URL in the launching intent and, when opened in setting mode,
 * lets a tap on the photo start choosing a new one. A tap creates a UserAvatarManager and opens
 * its action sheet. Results that come back through onActivityResult are handed to that manager,
 * and a chosen file path arrives in getUserImg, the UserImgListener callback. That callback
 * previews the local file and uploads it. After a successful upload it refetches the user's info,
 * so the shared User singleton is saved and its observers are told about the new head image and
 * nickname.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.http.httprequest.UploadFile;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.controller.settings.manager.UserAvatarManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.settings.UserInfoBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.uikit.toast.MaleToast;

import java.io.File;
import java.net.URI;

public class PhotoDisplayActivity extends BaseActivity implements View.OnClickListener,
        UserAvatarManager.UserImgListener
{
    /**
     * SETTING_REQUEST is not read in this class; SETTING_RESULT is the result code this activity
     * reports in setting mode.
     */
    public static final int SETTING_REQUEST = 600;
    public static final int SETTING_RESULT = 601;

    /**
     * Values of the DisplayType extra: only TYPE_SETTING allows changing the photo, and a missing
     * or other value acts as view-only TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SETTING = 1;

    private int mDisplayType;
    private String mHeadUrl;
    private SimpleDraweeView mHeadView;

    /**
     * Stays null until the first tap in setting mode; each tap builds a new manager, and only the
     * latest one receives activity results.
     */
    private UserAvatarManager manager;

    @Override
    public void onCreate(Bundle onSavedInstance)
    {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_head_display);

        setTitleName("头像");

        mDisplayType = getIntent().getIntExtra("DisplayType", TYPE_NORMAL);
        mHeadUrl = getIntent().getStringExtra("headPhotoUrl");
        // The result is set before anything else happens, so the caller gets SETTING_RESULT
        // however the screen is closed, whether or not a photo was changed.
        if (TYPE_SETTING == mDisplayType)
        {
            setResult(SETTING_RESULT);
        }

        initView();
    }

    private void initView()
    {
        mHeadView = (SimpleDraweeView) findViewById(R.id.head_display_head_photo);
        mHeadView.setImageURI(mHeadUrl);
        mHeadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Taps are ignored in normal mode, so the photo there is display-only.
        if (mHeadView == v && TYPE_SETTING == mDisplayType)
        {
            setUserLogo();
        }
    }

    private void setUserLogo()
    {
        manager = new UserAvatarManager(this);
        manager.showActionSheetDialog();
    }

    @Override
    public void getUserImg(@Nullable String path)
    {
        // A null path means nothing was chosen, so neither the preview nor the upload happens.
        if (path != null)
        {
            File file = new File(path);
            if (file != null)
            {
                URI uri = file.toURI();
                // The local file is shown at once as a file URI before the upload finishes; the
                // upload callbacks only show toasts and never reset the image.
                mHeadView.setImageURI(uri.toString());
                // The signed-in user's id from the User singleton is sent as a string, with the
                // file as the only upload entry, named by its file name.
                uploadImage(User.getInstance().getUser().getUserId() + "", new UploadFile[] {new UploadFile(file.getName(), file)});
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(final String userId, UploadFile[] uploadFiles)
    {
        // Only a successful upload goes on to refresh the cached profile; failure and exception
        // both show the same failure toast.
        SettingsManager.uploadPhoto(this, userId, uploadFiles, new HttpUiCallBack<Void>()
        {
            @Override
            public void onSuccess(BaseActivity activity, Void result)
            {
                MaleToast.showMessage(PhotoDisplayActivity.this, "图片更新成功");
                saveMyUserInfo(userId);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip)
            {
                MaleToast.showMessage(PhotoDisplayActivity.this, "图片更新失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e)
            {
                MaleToast.showMessage(PhotoDisplayActivity.this, "图片更新失败");
            }
        });
    }

    private void saveMyUserInfo(String userId)
    {
        SettingsManager.getMyUserInfo(this, userId, new HttpUiCallBack<UserInfoBean>()
        {
            @Override
            public void onSuccess(BaseActivity activity, UserInfoBean result)
            {
                // The cached UserBean is changed in place with the server's head image and
                // nickname, then persisted and broadcast through User.
                UserBean bean = User.getInstance().getUser();
                AuthorBean author = result.getUser();
                bean.setHeadImage(author.getHeadImage());
                bean.setNickName(author.getNickName());
                User.getInstance().saveUser(bean);
                User.getInstance().notify(bean);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip)
            {
                MaleToast.showMessage(PhotoDisplayActivity.this, "资料获取失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e)
            {
                MaleToast.showMessage(PhotoDisplayActivity.this, "资料获取失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that arrive before any tap find no manager and are dropped.
        if (manager != null)
        {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
