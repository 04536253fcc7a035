/*
 * Drives the profile and settings screen. Either a user board (avatar, name, title, tutor badge,
 * fan, follow and post counts) or a logged-out board with a login button is shown, chosen by
 * whether User reports a guest. Profile data comes from SettingsManager.getMyUserInfo, requested
 * once when the view is created and again by the registered UserInfoObserver whenever user info
 * changes for a non-guest. All clicks go through onClick. The system-settings row always opens,
 * while every other target first passes isLogin, which sends guests to LoginActivity. A failed or
 * thrown profile request switches the screen to the logged-out board.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.settings.UserInfoBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.settings.activity.FansFocusesActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyAskAnswerCollectionActivity;
import com.lorberix.malesocialbase.view.settings.activity.MyInfoActivity;
import com.lorberix.malesocialbase.view.settings.activity.MySystemActivity;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private SimpleDraweeView mMyPhotoView;
    private TextView mMyNameText;
    private TextView mMySigningText;
    private TextView mMyFansNumberText;
    private TextView mMyFocusNumberText;
    private TextView mMyPostedNumberText;
    private ImageView mSettingsMore;
    private ImageView mMyTutorLogo;
    private Button mLoginButton;

    private View mFansLayout;
    private View mFocusLayout;
    private View mPostLayout;
    private View mMyQuestionLayout;
    private View mMyAnswerLayout;
    private View mMyCollectionLayout;
    private View mMySettingsLayout;
    private View mMyPageLayout;
    private TextView mAppVersionText;
    private View mUserBoardView;
    private View mLogoutBoardView;
    /**
     * Latest user handed to the observer, stored on each updateInfo call.
     */
    private UserBean mUser;
    /**
     * Keeps the screen in step with login changes after creation by re-choosing the visible board
     * and, for a signed-in user, reloading the profile.
     */
    private UserInfoObserver mObserver = new UserInfoObserver() {
        @Override
        public void updateInfo(UserBean user) {
            mUser = user;
            // Repeats the board choice made in initView, so signing in or out later swaps the
            // boards without rebuilding the view.
            if (User.getInstance().isGuest()) {
                mLogoutBoardView.setVisibility(View.VISIBLE);
                mUserBoardView.setVisibility(View.GONE);
            } else {
                mLogoutBoardView.setVisibility(View.GONE);
                mUserBoardView.setVisibility(View.VISIBLE);
            }
            // The profile is fetched only for a signed-in user, so a guest keeps the logged-out
            // board.
            if (!User.getInstance().isGuest()) {
                getMyUserInfo(User.getInstance().getUser().getUserId());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // The observer is registered before initView, and its updateInfo writes to
        // mLogoutBoardView and mUserBoardView, which initView assigns.
        registerUserInfoObserver(mObserver);
        initView(v);
        // This first fetch runs for guests too; if it fails, its callbacks show the logged-out
        // board.
        getMyUserInfo(User.getInstance().getUser().getUserId());
        return v;
    }

    private void initView(View v) {
        mUserBoardView = v.findViewById(R.id.settings_user_board);
        mLogoutBoardView = v.findViewById(R.id.settings_logout_user_board);
        mLoginButton = (Button) v.findViewById(R.id.settings_logout_tutor_login);
        mMyPhotoView = (SimpleDraweeView) v.findViewById(R.id.settings_tutor_photo);
        mMyNameText = (TextView) v.findViewById(R.id.settings_tutor_name);
        mMySigningText = (TextView) v.findViewById(R.id.settings_tutor_signing);
        mMyTutorLogo = (ImageView) v.findViewById(R.id.settings_tutor_logo);
        mMyFansNumberText = (TextView) v.findViewById(R.id.settings_fans_number);
        mMyFocusNumberText = (TextView) v.findViewById(R.id.settings_focus_number);
        mMyPostedNumberText = (TextView) v.findViewById(R.id.settings_post_number);
        mSettingsMore = (ImageView) v.findViewById(R.id.settings_more);
        mFansLayout = v.findViewById(R.id.settings_fans_layout);
        mFocusLayout = v.findViewById(R.id.settings_focus_layout);
        mPostLayout = v.findViewById(R.id.settings_post_layout);
        mMyPageLayout = v.findViewById(R.id.settings_my_page_layout);
        mMyQuestionLayout = v.findViewById(R.id.settings_my_ask_layout);
        mMyAnswerLayout = v.findViewById(R.id.settings_my_answer_layout);
        mMyCollectionLayout = v.findViewById(R.id.settings_my_collection_layout);
        mMySettingsLayout = v.findViewById(R.id.settings_my_system_layout);
        mAppVersionText = (TextView) v.findViewById(R.id.settings_app_version);
        mFansLayout.setOnClickListener(this);
        mFocusLayout.setOnClickListener(this);
        mMyQuestionLayout.setOnClickListener(this);
        mMyAnswerLayout.setOnClickListener(this);
        mMyCollectionLayout.setOnClickListener(this);
        mMySettingsLayout.setOnClickListener(this);
        mMyPageLayout.setOnClickListener(this);
        mSettingsMore.setOnClickListener(this);
        mUserBoardView.setOnClickListener(this);
        mPostLayout.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mLogoutBoardView.setOnClickListener(this);
        // Initial board: guests see only the logged-out board, signed-in users only the user
        // board.
        if (User.getInstance().isGuest()) {
            mLogoutBoardView.setVisibility(View.VISIBLE);
            mUserBoardView.setVisibility(View.GONE);
        } else {
            mLogoutBoardView.setVisibility(View.GONE);
            mUserBoardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tested before isLogin, so guests can open system settings without being sent to login.
        if (view == mMySettingsLayout) {
            Intent intent = new Intent(getActivity(), MySystemActivity.class);
            startActivity(intent);
        } else if (isLogin()) {
            if (view == mFansLayout) {
                Intent intent = new Intent(getActivity(), FansFocusesActivity.class);
                // The same activity is opened for fans and focuses, and the position extra tells
                // them apart: 1 here, 0 for focuses.
                intent.putExtra("position", 1);
                // The user id is sent as a string, so an id of 42 arrives as "42".
                intent.putExtra("UserId", "" + User.getInstance().getUser().getUserId());
                startActivity(intent);
            } else if (view == mFocusLayout) {
                Intent intent = new Intent(getActivity(), FansFocusesActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("UserId", "" + User.getInstance().getUser().getUserId());
                startActivity(intent);
            } else if (view == mPostLayout) {
                Intent intent = new Intent(getActivity(), MainPageActivity.class);
                intent.putExtra("UserId", "" + User.getInstance().getUser().getUserId());
                startActivity(intent);
            } else if (view == mMyQuestionLayout) {
                // The three list rows all open the same activity, with position 0, 1 or 2 telling
                // them apart.
                Intent intent = new Intent(getActivity(), MyAskAnswerCollectionActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            } else if (view == mMyAnswerLayout) {
                Intent intent = new Intent(getActivity(), MyAskAnswerCollectionActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            } else if (view == mMyCollectionLayout) {
                Intent intent = new Intent(getActivity(), MyAskAnswerCollectionActivity.class);
                intent.putExtra("position", 2);
                startActivity(intent);
            } else if (view == mSettingsMore) {
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
            } else if (view == mMyPageLayout) {
                Intent intent = new Intent(getActivity(), MainPageActivity.class);
                intent.putExtra("UserId", "" + User.getInstance().getUser().getUserId());
                startActivity(intent);
            } else if (view == mUserBoardView) {
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
            } else if (view == mLoginButton) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else if (view == mLogoutBoardView) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true for a signed-in user; for a guest it launches LoginActivity before returning
     * false, so callers need not start login themselves.
     */
    private boolean isLogin() {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    private void getMyUserInfo(int userId) {
        // The callback writes straight into the view fields, so it relies on initView having run
        // first.
        SettingsManager.getMyUserInfo((BaseActivity) getActivity(), "" + userId, new HttpUiCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(BaseActivity activity, UserInfoBean result) {
                // Name, avatar URI, title and tutor flag come from the nested author bean, while
                // the three counts come from the outer result.
                AuthorBean bean = result.getUser();
                mMyNameText.setText(bean.getNickName());
                mMyPhotoView.setImageURI(bean.getHeadImage());
                mMySigningText.setText(bean.getUserTitle());
                // The counts are concatenated into strings, because TextView.setText(int) would
                // treat a bare number as a string resource id; 12 fans shows as "12".
                mMyFansNumberText.setText("" + result.getFansCount());
                mMyFocusNumberText.setText("" + result.getAttitionCount());
                mMyPostedNumberText.setText("" + result.getPublishCount());
                // The tutor badge shows only when the flag is exactly 1; 0 or any other value
                // hides it.
                if (1 == bean.getIsTutor()) {
                    mMyTutorLogo.setVisibility(View.VISIBLE);
                } else {
                    mMyTutorLogo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // A failed request shows the logged-out board even for a signed-in user, the same
                // as the guest state.
                mLogoutBoardView.setVisibility(View.VISIBLE);
                mUserBoardView.setVisibility(View.GONE);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                // An exception gets the same fallback as a failure, hiding the user board.
                mLogoutBoardView.setVisibility(View.VISIBLE);
                mUserBoardView.setVisibility(View.GONE);
            }
        });
    }

}
