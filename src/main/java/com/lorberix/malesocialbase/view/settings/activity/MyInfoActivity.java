/*
 * Shows the signed-in user's profile and sends each edit to the server as soon as it is made. On
 * create it fetches the profile and fills in the avatar, the name, intro and signing fields (held
 * as hints, not text) and the gender radio buttons. Tapping a text field opens
 * MyInfoModifyingActivity, and its result is written back into that field's hint. Every edit,
 * including a gender switch, goes through updateMyInfoNow, which sends all four fields together.
 * After a successful update or avatar upload the profile is fetched again, and the new nickname
 * and head image are copied into the shared User singleton, saved and passed to its observers.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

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

public class MyInfoActivity extends BaseActivity implements UserAvatarManager.UserImgListener, View.OnClickListener {

    /**
     * Request codes for MyInfoModifyingActivity. The editor reads the same value from the
     * "request" extra to choose which field it edits, and this activity matches results by these
     * request codes, not by the editor's result codes.
     */
    public static int MODIFIED_NAME = 0;
    public static int MODIFIED_INTRO = 1;
    public static int MODIFIED_SIGNING = 2;

    /**
     * Profile from the latest successful fetch; stays null until the first fetch succeeds.
     */
    private AuthorBean mUser;

    private SimpleDraweeView mHeadPhoto;
    private View mHeadPhotoLayout;
    private TextView mNameText;
    private TextView mIntroText;
    private TextView mSigningText;
    private RadioButton mMaleChecker;
    private RadioButton mFemaleChecker;
    private Button mFinishButton;

    /**
     * True until the first checked-change event, which comes from onSuccess filling in the stored
     * gender. That event must not send an update, so it only clears the flag.
     */
    private boolean isFirst = true;

    private UserAvatarManager manager;

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_my_info_editor);
        setTitleName("个人资料");

        mHeadPhoto = (SimpleDraweeView) findViewById(R.id.settings_header_photo);

        mHeadPhotoLayout = findViewById(R.id.settings_header_photo_layout);

        mNameText = (TextView) findViewById(R.id.my_info_editor_nick_name_input);


        mMaleChecker = (RadioButton) findViewById(R.id.my_info_editor_gender_male_checker);
        mFemaleChecker = (RadioButton) findViewById(R.id.my_info_editor_gender_female_checker);

        mIntroText = (TextView) findViewById(R.id.my_info_editor_intro_input);

        mSigningText = (TextView) findViewById(R.id.my_info_editor_signing_input);

        mFinishButton = (Button) findViewById(R.id.my_info_editor_finish_button);

        // The avatar row opens the photo viewer, not the image picker; see onClick.
        mHeadPhotoLayout.setOnClickListener(this);
        mMaleChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // In a radio group, unchecking the old button also fires with isChecked false. Only the
                // newly checked button triggers the update, so one switch sends one update.
                if (isChecked && !isFirst) {
                    updateMyInfoNow();
                }

                isFirst = false;
            }
        });
        mFemaleChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && !isFirst) {
                    // The group unchecks the male button only after this listener, and the gender is read from it.
                    mMaleChecker.setChecked(false);
                    updateMyInfoNow();
                }
                isFirst = false;
            }
        });
        mNameText.setOnClickListener(this);
        mIntroText.setOnClickListener(this);
        mSigningText.setOnClickListener(this);

        getMyUserInfo(User.getInstance().getUser().getUserId());
    }

    /**
     * Builds the avatar manager and shows its action sheet. The manager reports the chosen image
     * back through getUserImg, and it stays in the field because onActivityResult forwards results
     * to it.
     */
    private void setUserLogo()
    {
        manager = new UserAvatarManager(this);
        manager.showActionSheetDialog();
    }

    @Override
    public void getUserImg(@Nullable String localImgPath) {
        if (localImgPath == null) {
            return;
        }



        File file = new File(localImgPath);


        if (file == null)
            return;
        // The local file is shown at once through a file URI, before the upload finishes, so a
        // failed upload leaves the new picture on screen with only a failure toast.
        URI uri = file.toURI();
        mHeadPhoto.setImageURI(uri.toString());

        // The file is sent under its own name, keyed by the signed-in user's id.
        uploadImage("" + User.getInstance().getUser().getUserId(), new UploadFile[] {new UploadFile(file.getName(), file)});



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == MODIFIED_NAME && resultCode != MyInfoModifyingActivity.UNMODIFIED_RESULT)
        {
            mNameText.setHint(data.getStringExtra(MyInfoModifyingActivity.NAME_KEY));
            updateMyInfoNow();
        }
        else if(requestCode == MODIFIED_SIGNING && resultCode != MyInfoModifyingActivity.UNMODIFIED_RESULT)
        {
            mSigningText.setHint(data.getStringExtra(MyInfoModifyingActivity.SIGNING_KEY));
            updateMyInfoNow();
        }
        else if(requestCode == MODIFIED_INTRO && resultCode != MyInfoModifyingActivity.UNMODIFIED_RESULT)
        {
            mIntroText.setHint(data.getStringExtra(MyInfoModifyingActivity.INTRO_KEY));
            updateMyInfoNow();
        }
        else
        {
            // Returning from the photo viewer with SETTING_RESULT reloads the profile so a changed
            // avatar is shown. isFirst is already false by then, so a reload that flips the gender
            // buttons sends an update. A reload that keeps the same gender does not, because
            // setChecked only notifies on a change.
            if(requestCode == PhotoDisplayActivity.SETTING_REQUEST && resultCode == PhotoDisplayActivity.SETTING_RESULT) {
                getMyUserInfo(User.getInstance().getUser().getUserId());
            }
            // Other results are forwarded to the avatar manager, which is null until setUserLogo
            // runs.
            if(manager != null)
                manager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View view) {

        if(view == mHeadPhotoLayout)
        {
            // 进入到大图模式
            Intent intent = new Intent(this, PhotoDisplayActivity.class);
            intent.putExtra("DisplayType", PhotoDisplayActivity.TYPE_SETTING);
            // mUser is set only after getMyUserInfo succeeds. Until then the viewer gets no url.
            intent.putExtra("headPhotoUrl", mUser == null ? null : mUser.getHeadImage());
            startActivityForResult(intent, PhotoDisplayActivity.SETTING_REQUEST);
        }
        else if(view == mNameText)
        {
            Intent intent = new Intent(this, MyInfoModifyingActivity.class);
            intent.putExtra("request", MODIFIED_NAME);
            // The current hint is passed as the starting text; the editor enables its done button
            // only once the text differs from it.
            intent.putExtra("content", mNameText.getHint());
            startActivityForResult(intent, MODIFIED_NAME);
        }
        else if(view == mIntroText)
        {
            Intent intent = new Intent(this, MyInfoModifyingActivity.class);
            intent.putExtra("request", MODIFIED_INTRO);
            intent.putExtra("content", mIntroText.getHint());
            startActivityForResult(intent, MODIFIED_INTRO);
        }
        else if(view == mSigningText)
        {
            Intent intent = new Intent(this, MyInfoModifyingActivity.class);
            intent.putExtra("request", MODIFIED_SIGNING);
            intent.putExtra("content", mSigningText.getHint());
            startActivityForResult(intent, MODIFIED_SIGNING);
        }
    }


    /**
     * 修改之后立即更新
     */
    private void updateMyInfoNow()
    {

        // All four values come from the hints and the male button, so the current state of every
        // field is sent even when only one changed. Gender is 1 when male is checked and 0
        // otherwise, matching the 1 == getUserSex test in getMyUserInfo.
        String name = mNameText.getHint().toString();
        int gender = mMaleChecker.isChecked() ? 1 : 0;
        String signing = mSigningText.getHint().toString();
        String intro = mIntroText.getHint().toString();

        updateMyUserInfo(name, gender, signing, intro, "" + User.getInstance().getUser().getUserId());
    }


    private void getMyUserInfo(final int userId) {
        // Fills in the screen from the server. Failures are ignored, leaving the layout defaults
        // and mUser null.
        SettingsManager.getMyUserInfo(this, "" + userId, new HttpUiCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(BaseActivity activity, UserInfoBean result) {

                AuthorBean bean = result.getUser();
                mUser = bean;
                mNameText.setHint(bean.getNickName());
                mHeadPhoto.setImageURI(bean.getHeadImage());
                mIntroText.setHint(bean.getUserBrief());
                mSigningText.setHint(bean.getUserTitle());
                // Checking a button here fires its listener. On the first load isFirst absorbs
                // that event, so loading does not send an update back to the server.
                if(1 == bean.getUserSex()) {
                    mMaleChecker.setChecked(true);
                } else {
                    mFemaleChecker.setChecked(true);
                }
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {

            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    private void updateMyUserInfo(final String name, final int gender, final String signing, final String intro, final String userId) {
        SettingsManager.updateMyUserInfo(this, name, signing, gender, intro, userId, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                MaleToast.showMessage(MyInfoActivity.this, "资料更新成功");
                // Fetches the profile again so the shared user record matches what the server
                // stored.
                saveMyUserInfo(userId);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showMessage(MyInfoActivity.this, "资料更新失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(MyInfoActivity.this, "资料更新失败");
            }
        });
    }

    private void saveMyUserInfo(final String userId) {
        SettingsManager.getMyUserInfo(this, userId, new HttpUiCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(BaseActivity activity, UserInfoBean result) {
                // Only the head image and nickname are copied into the shared user before it is
                // saved and observers are notified; the other fields are not copied.
                UserBean userBean = User.getInstance().getUser();

                AuthorBean authorBean = result.getUser();

                userBean.setHeadImage(authorBean.getHeadImage());


                userBean.setNickName(authorBean.getNickName());
                User.getInstance().saveUser(userBean);
                User.getInstance().notify(userBean);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showMessage(MyInfoActivity.this, "资料获取失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(MyInfoActivity.this, "资料获取失败");
            }
        });
    }

    private void uploadImage(final String userId, final UploadFile[] uploadFiles) {
        SettingsManager.uploadPhoto(this, userId, uploadFiles, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                MaleToast.showMessage(MyInfoActivity.this, "图片更新成功");
                // A successful upload also refreshes the shared user, so observers of User get the
                // new head image.
                saveMyUserInfo(userId);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showMessage(MyInfoActivity.this, "图片更新失败");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(MyInfoActivity.this, "图片更新失败");
            }
        });
    }
}
