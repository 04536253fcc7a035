/*
 * Gives every screen a shared frame: a Title bar above a content container taken from
 * activity_base. The setContentView overrides place a subclass's layout inside that container
 * instead of replacing the frame. It also offers user-info observer calls that forward to the User
 * singleton, empty loading and error hooks from BaseView, and alert dialogs. Each dialog button
 * calls workOkBtn or workCancelBtn with a caller-chosen index and object.
 */
package com.lorberix.malesocialbase.view.base.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.utils.view.BaseView;
import com.lorberix.uikit.dialog.BaseMessageDialog;
import com.lorberix.uikit.title.Title;

public abstract class BaseActivity extends FragmentActivity implements BaseView {
    private Title mTitle;
    private ViewGroup mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content is set, so this must
        // come before super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the superclass directly because this class's own setContentView writes into
        // mContent, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        mTitle = (Title) findViewById(R.id.base_title);
        mContent = (ViewGroup) findViewById(R.id.base_content);
        // Must run after the findViewById calls, because setDefaultTitle dereferences mTitle.
        setDefaultTitle();
        // On API 19 and above the status bar is made translucent, so content can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Registration, unregistration, notification and getCurrentUser all go through
     * User.getInstance(), not through state held by this activity.
     */
    public void registerUserInfoObserver(UserInfoObserver observer) {
        User.getInstance().registerObserver(observer);
    }
    public void unregisterUserInfoObserver(UserInfoObserver observer) {
        User.getInstance().unregisterObserver(observer);
    }

    public void notifyUserInfo(UserBean user) {
        User.getInstance().notify(user);
    }

    @Override
    public void setContentView(View v) {
        // Clearing first means the container always holds only the most recent content view.
        mContent.removeAllViews();
        mContent.addView(v);
    }

    @Override
    public void setContentView(int viewId) {
        // Inflates with a null parent, so layout attributes on the inflated root are not applied
        // when it is added to mContent.
        setContentView(View.inflate(this, viewId, null));
    }

    public Title getTitleBar() {
        return mTitle;
    }

    public void hideTitleBar(){
        mTitle.setVisibility(View.GONE);
    }
    public void showTitleBar(){
        mTitle.setVisibility(View.VISIBLE);
    }
    public void setDefaultTitle() {
        // Alpha 255 makes the title background fully opaque.
        mTitle.findViewById(R.id.title_bg).getBackground().setAlpha(255);
        // Searched across the whole activity, not just inside mTitle.
        ImageView left_image= (ImageView) findViewById(R.id.left_image);
        left_image.setImageResource(R.mipmap.back);

        mTitle.setOnFunctionalAreaClickListener(new Title.OnFunctionalAreaClickListener() {
            @Override
            public void onLeftClick(View v) {
                // A left-area tap finishes the activity, acting as back. The right area does
                // nothing unless a subclass installs its own listener.
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    public UserBean getCurrentUser() {
        return User.getInstance().getUser();
    }
    public void setTitleName(String name){
        TextView nameText= (TextView) findViewById(R.id.center_text);
        nameText.setText(name);
    }
    //子类设置界面的背景色
    public void setBackGroundResource(int resid){
        View v = findViewById(R.id.base_bg_layout);
        v.setBackgroundResource(resid);
    }

    @Override
    public void showLoading(String text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String msg, View.OnClickListener onClickListener) {

    }

    @Override
    public void showException(String msg, View.OnClickListener onClickListener) {

    }

    @Override
    public void showNetError(View.OnClickListener onClickListener) {

    }

    @Override
    public void showEmpty(String msg, View.OnClickListener onClickListener) {

    }

    public Dialog showNoTitleAlertDlg(String msg, String postive, String negative, int index) {

        return showAlertDlg(null, msg, postive, negative, index, null);
    }

    public Dialog showNoTitleAlertDlg(String msg, String postive, String negative, int index, Object object) {
        return showAlertDlg(null, msg, postive, negative, index, object);
    }
    /**
     * Title, message and each button are added only when their text is non-empty, so a null
     * negative label gives a one-button dialog. The returned Dialog is null if build() or show()
     * threw, so callers must check for null.
     */
    public Dialog showAlertDlg(String title, String msg, String postive, String negative, final int index, final Object object) {
        Dialog dlg = null;
        BaseMessageDialog.Builder builder = new BaseMessageDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (!TextUtils.isEmpty(postive)) {
            builder.setPositive(postive).setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the hook runs. The index and object let one
                    // activity tell apart several dialogs inside a single workOkBtn override.
                    dialog.dismiss();
                    workOkBtn(index, object);
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegative(negative).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    workCancelBtn(index, object);
                }
            });
        }
        try {
            dlg = builder.build();
            dlg.show();
        } catch (Exception e) {
            // the dialog could not be built or shown
            dlg = null;
        }

        return dlg;
    }

    /**
     * Default no-op. Subclasses override this and workCancelBtn to react to the buttons.
     */
    public void workOkBtn(int index, Object object) {

    }


    public void workCancelBtn(int index, Object object) {

    }
}
