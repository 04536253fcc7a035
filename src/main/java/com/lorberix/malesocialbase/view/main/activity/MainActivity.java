/*
 * Hosts the app's main screen, a four-tab bottom bar whose tab clicks rewrite the shared title
 * bar. On creation it wires the views, opens a cover screen at most once per 24 hours, adds the
 * tabs and then tries a silent re-login from the stored user. Results from other screens come back
 * through onActivityResult and are routed to tab fragments by fixed index, so the tab order set in
 * addFragments must stay in step with the indices used there. The back key needs two presses
 * within two seconds to finish.
 */
package com.lorberix.malesocialbase.view.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorberix.analytics.AnalyticsManager;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.login.manager.LoginManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.login.LoginBean;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.focus.fragment.FocusFragment;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.fragment.MainFragment;
import com.lorberix.malesocialbase.view.questions.activity.QuestionPostActivity;
import com.lorberix.malesocialbase.view.questions.fragment.QuestionsFragment;
import com.lorberix.malesocialbase.view.settings.fragment.SettingsFragment;
import com.lorberix.storage.StorageManager;
import com.lorberix.uikit.bottomtab.BottomTab;
import com.lorberix.uikit.title.Title;
import com.lorberix.uikit.toast.MaleToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BottomTab mBottomTab;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    /**
     * Set to true only by a successful background login in sendLoginMessage.
     */
    private boolean isLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // Views must be looked up before addFragments, which uses mBottomTab.
        this.initView();
        this.addCoverPage();
        this.addFragments();

        sendLoginMessage();

    }

    private void addCoverPage() {
        // When the check passes, the cover activity is started on top of this one, which keeps
        // running underneath.
        if (shouldShowCover()) {
            Intent intent = new Intent(MainActivity.this, CoverActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true on first run or when more than 24 hours (86,400,000 ms, strictly greater) have
     * passed since the stored time, and records the current time whenever it returns true.
     * Example: stored 1,000 and now 86,401,001 gives a difference of 86,400,001, so the cover
     * shows and the stored time becomes 86,401,001.
     */
    private boolean shouldShowCover() {
        String lastTime = StorageManager.getInstance(this).getString("LastCoverTime");
        if (lastTime == null) {
            // The time is kept as a decimal string of epoch milliseconds and read back with
            // Long.parseLong.
            StorageManager.getInstance(this).putString("LastCoverTime", System.currentTimeMillis() + "");
            return true;
        } else {
            long time = Long.parseLong(lastTime);
            long currentTime = System.currentTimeMillis();
            if (currentTime - time > 24 * 60 * 60 * 1000) {
                StorageManager.getInstance(this).putString("LastCoverTime", currentTime+"");
                return true;
            } else {
                return false;
            }
        }
    }

    private void initView() {
        this.mBottomTab = (BottomTab) this.findViewById(R.id.main_bottom_tab);
    }

    private void addFragments() {
        FocusFragment focusFragment = new FocusFragment();
        QuestionsFragment questionsFragment = new QuestionsFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        MainFragment mainFragment = new MainFragment();

        // Insertion order defines the tab indices used by the click listener and by
        // onActivityResult (0 main, 2 questions).
        this.mBottomTab.addTab(mainFragment);
        this.mBottomTab.addTab(focusFragment);
        this.mBottomTab.addTab(questionsFragment);
        this.mBottomTab.addTab(settingsFragment);

        // Tab order: 0 main, 1 focus, 2 questions, 3 settings
        this.mBottomTab.setOnTabClickListener(new BottomTab.TabClickListener() {

            @Override
            public void onClick(int index) {
                // Every tab starts by hiding the left title button; each branch then sets its own
                // title text and right-hand action.
                Title title = getTitleBar();
                title.hideLeft();
                if (index == 0) {
                    title.setTitle("精选");
                } else if (1 == index) {
                    title.setTitle("关注", "定制动态", null, new Title.OnFunctionalAreaClickListener() {
                        @Override
                        public void onLeftClick(View view) {
                        }

                        @Override
                        public void onRightClick(View view) {
                            // The focus tab's right button leads to login; it is shown only for
                            // guests.
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                    if (User.getInstance().isGuest()) {
                        getTitleBar().showRight();
                    } else {
                        getTitleBar().hideRight();
                    }
                } else if (2 == index) {
                    // The questions tab always shows the right button, which opens the posting
                    // screen after a login check.
                    getTitleBar().showRight();
                    setQuestionTitleStyle(title);
                } else if(3 == index) {
                    title.setTitle("我的");
                }
            }
        });

        // The listener is registered first, so selecting tab 0 here finds it in place.
        this.mBottomTab.change(0);

        AnalyticsManager.getInstance(this).onPageStart("MainActivity");

    }

    public int getTabIndex() {
        return this.mBottomTab.getTabIndex();
    }

    /**
     * 在问答的碎片上
     */
    public void setQuestionTitleStyle(Title title) {
        title.setTitle("动态", "寻求帮助", null, new Title.OnFunctionalAreaClickListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                // Guests are sent to login instead; the post screen's result returns through
                // onActivityResult with QUESTION_POST_REQUEST.
                if (areYouLogin()) {
                    Intent intent = new Intent(MainActivity.this, QuestionPostActivity.class);
                    startActivityForResult(intent, QuestionsFragment.QUESTION_POST_REQUEST);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title background is reset to fully opaque (255) every time this screen comes back to
        // the front.
        getTitleBar().findViewById(R.id.title_bg).getBackground().setAlpha(255);

        AnalyticsManager.getInstance(this).onResume(this);

    }

    @Override
    public void onClick(View v) {
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Re-logs in with the stored user name and password when a non-guest user is stored and their
     * expiry time is missing or not yet past. The expiry must parse as "yyyy-MM-dd HH:mm:ss"; an
     * unparsable value is caught, printed, and no login happens. An expired user is left
     * unchanged.
     */
    public void sendLoginMessage() {
        try {
            final UserBean user = getCurrentUser();
            if (User.getInstance().isGuest() || user == null) {
                return;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            if (user.getExpiresTime() != null)
                date = simpleDateFormat.parse(user.getExpiresTime());
            // A null date means no expiry was stored; both that and a date at or after now lead to
            // a login.
            if (null == date || !date.before(new Date())) {
                /** 账号登陆 */
                LoginManager.login(this, user.getUserName(), user.getPassword(),
                        false, new HttpUiCallBack<LoginBean>() {
                            @Override
                            public void onSuccess(BaseActivity baseActivity, LoginBean loginBean) {
                                // The new stored user takes its fields from the login response,
                                // but the user name and password from the previously stored user,
                                // since the response supplies neither.
                                UserBean userBean = new UserBean();
                                userBean.setAccountId(loginBean.getAccountId());
                                userBean.setCreateDate(loginBean.getCreateDate());
                                userBean.setExpiresTime(loginBean.getExpiresTime());
                                userBean.setHeadImage(loginBean.getHeadImage());
                                userBean.setLat(loginBean.getLat());
                                userBean.setLng(loginBean.getLng());
                                userBean.setNickName(loginBean.getNickName());
                                userBean.setToken(loginBean.getToken());
                                userBean.setUserId(loginBean.getUserId());
                                userBean.setUserIp(loginBean.getUserIp());
                                userBean.setPassword(user.getPassword());
                                userBean.setUserName(user.getUserName());
                                User.getInstance().saveUser(userBean);
                                isLogin = true;
                            }

                            @Override
                            public void onFailure(BaseActivity baseActivity, String tip) {
                                // Any failure or exception during the background login switches
                                // the app to guest mode.
                                User.getInstance().change2Guest();
                            }

                            @Override
                            public void onException(BaseActivity baseActivity, Throwable e) {
                                User.getInstance().change2Guest();
                            }
                        });

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp() {
        // Example: a press at t and another at t+1500 ms finishes the activity; a second press at
        // t+2500 ms only shows the toast again and restarts the two-second window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            MaleToast.showMessage(this, "再按一次退出");
            mExitTime = System.currentTimeMillis();
        } else {
            AnalyticsManager.getInstance(this).onPageStop("MainActivity");
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both channel results go to the fragment at tab 0; the second also carries a selected
        // channel index, which defaults to -1 when absent.
        if (MainFragment.CHANNEL_CONFIGURE_REQUEST == requestCode && MainFragment.CHANNEL_CONFIGURE_RESULT == resultCode) {
            ArrayList<ChannelBean> arrayList = data.getParcelableArrayListExtra("ChannelArrayList");
            ((MainFragment) mBottomTab.getFragment(0)).addTagName(arrayList);
        } else if (MainFragment.CHANNEL_CONFIGURE_REQUEST == requestCode && MainFragment.CHANNEL_CONFIGURE_WITH_SET_RESULT == resultCode) {
            ArrayList<ChannelBean> arrayList = data.getParcelableArrayListExtra("ChannelArrayList");
            int index = data.getIntExtra("ChannelIndex", -1);
            ((MainFragment) mBottomTab.getFragment(0)).addTagNameWithSetConfig(arrayList, index);
        } else if (QuestionsFragment.QUESTION_POST_REQUEST == requestCode && QuestionsFragment.QUESTION_POST_RESULT == resultCode) {
            ((QuestionsFragment) mBottomTab.getFragment(2)).postRefresh();
        }

    }


    /**
     * Returns false and opens the login screen for guests; returns true for a logged-in user.
     */
    private boolean areYouLogin() {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }


}
