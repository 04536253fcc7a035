/*
 * Shows one user's profile page: onCreate reads the "UserId" extra, builds the views and two tab
 * fragments (posts and collection), selects the posts tab, then requests profile data and follow
 * status. getUserInfo fills the header texts and passes the head-image URL to
 * showBlurredBackground, which loads a blurred copy as the background and the plain image as the
 * avatar. change swaps tabs by hiding the fragment at mCurrentPagePosition and showing, or first
 * adding, the chosen one. Reaching the bottom of the scroll view asks the visible tab to load
 * more, and tapping the follow view checks follow status before following or unfollowing.
 */
package com.lorberix.malesocialbase.view.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.manager.FollowManager;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.settings.UserInfoBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.UiUtils;
import com.lorberix.malesocialbase.view.settings.fragment.MainPageMyCollectionFragment;
import com.lorberix.malesocialbase.view.settings.fragment.MainPageMyPostFragment;
import com.lorberix.uikit.scroll.ObservedScrollView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView mBackgroundImage;
    private SimpleDraweeView mHeadPhotoImage;
    private ImageView mBackImage;
    private TextView mName;
    private TextView mSigning;
    private View mMyFansView;
    private View mMyFollowedView;
    private View mMyUpView;
    private View mFollowView;
    private View mMyPostLine;
    private View mMyCollectionLine;
    private TextView mMyFansNumber;
    private TextView mMyFollowedNumber;
    private TextView mMyUpNumber;

    private View mMyPostLayout;
    private View mMyCollectionLayout;
    private TextView mMyPostText;
    private TextView mMyCollectionText;
    /**
     * Holds exactly two fragments, filled in initView: index 0 is the posts fragment and index 1
     * the collection fragment; change and the scroll listener index and cast by this order.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Index into mFragmentList of the visible fragment; it starts at 0, so the first change(0)
     * hides and shows the same posts fragment.
     */
    private int mCurrentPagePosition;
    private View mFragmentView;
    private TextView mMyIntroText;

    /**
     * Id of the profile owner from the intent extra, compared as a string with the signed-in
     * user's id.
     */
    private String mUserId;
    /**
     * Head image URL recorded by showBlurredBackground; it stays null until user info arrives and
     * is what the photo viewer receives.
     */
    private String mUserUrl;
    private ObservedScrollView mScrollView;
    private OnScrolledToBottomListener mListener;

    /**
     * 滑到底部的回调接口
     */
    public interface OnScrolledToBottomListener {
        void onBottom();
    }

    /**
     * 设置滑到底部的监听器
     *
     * @param listener 监听器
     */
    public void setOnScrolledToBottomListener(OnScrolledToBottomListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the stored fields; only the views registered in
        // initView reach this method.
        if (v == mHeadPhotoImage) {
            Intent intent = new Intent(this, PhotoDisplayActivity.class);
            intent.putExtra("DisplayType", PhotoDisplayActivity.TYPE_NORMAL);
            intent.putExtra("headPhotoUrl", mUserUrl);
            startActivity(intent);
        } else if (v == mMyPostLayout) {
            pressPostButton();
        } else if (v == mMyCollectionLayout) {
            pressCollectionButton();
        } else if (v == mMyFansView) {
            // 跳转到粉丝界面
            Intent intent = new Intent(MainPageActivity.this,
                    FansFocusesActivity.class);
            // Position 1 opens the fans list and 0 the followed list; finish closes this profile
            // after starting the new screen.
            intent.putExtra("position", 1);
            intent.putExtra("UserId", mUserId);
            startActivity(intent);
            finish();
        } else if (v == mMyFollowedView) {
            // 跳转到关注界面
            Intent intent = new Intent(MainPageActivity.this,
                    FansFocusesActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("UserId", mUserId);
            startActivity(intent);
            finish();
        } else if (v == mMyUpView) {

        } else if (v == mMyPostLayout) {
            pressPostButton();
        } else if (v == mMyCollectionLayout) {
            pressCollectionButton();
        } else if (v == mFollowView) {
            // The signed-in user's numeric id is turned into a String by concatenating "",
            // matching the String form of mUserId; checkFollowing then decides whether to follow
            // or unfollow.
            checkFollowing(mUserId, User.getInstance().getUser().getUserId() + "");
        } else if (v == mBackImage) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        mUserId = getIntent().getStringExtra("UserId");

        // finish only schedules the activity to close, so the rest of onCreate still runs; the
        // null check further down keeps the requests from running without an id.
        if (mUserId == null) {
            MaleToast.showMessage(this, "个人主页获取失败");
            finish();
        }

        // 隐藏标题栏
        hideTitleBar();
        // 初始化view
        initView();
        // 点击我的帖子按钮
        pressPostButton();


        // On the user's own profile the follow view is hidden. On anyone else's,
        // checkFollowingForReady sets its visibility from the server's answer. Profile info is
        // loaded in both cases.
        if (null != mUserId) {
            if (mUserId.equals(User.getInstance().getUser().getUserId() + "")) {
                mFollowView.setVisibility(View.GONE);
            } else {
                checkFollowingForReady(mUserId, User.getInstance().getUser().getUserId() + "");
            }
            // 获取个人信息
            getUserInfo(mUserId);

        }
    }

    /**
     * 点击了我的帖子
     */
    private void pressPostButton() {
        // Highlights the posts tab (underline shown, main colour) and dims the collection tab
        // before switching to fragment 0.
        mMyPostLine.setVisibility(View.VISIBLE);
        mMyPostText.setTextColor(getResources().getColor(R.color.main_color));
        mMyCollectionLine.setVisibility(View.INVISIBLE);
        mMyCollectionText.setTextColor(getResources().getColor(R.color.hint_color_black));
        change(0);
    }

    /**
     * 点击了我的收藏
     */
    private void pressCollectionButton() {
        // Mirror of pressPostButton: highlights collection, dims posts, switches to fragment 1.
        mMyPostLine.setVisibility(View.INVISIBLE);
        mMyPostText.setTextColor(getResources().getColor(R.color.hint_color_black));
        mMyCollectionLine.setVisibility(View.VISIBLE);
        mMyCollectionText.setTextColor(getResources().getColor(R.color.main_color));
        change(1);
    }

    /**
     * 改变fragment
     *
     * @param position 要改变的fragment
     */
    private void change(int position) {
        // Fragments are hidden and shown rather than replaced, so both stay alive with their
        // loaded lists. Example: the first change(0) finds the posts fragment not added, hides it
        // and then adds and shows it. The first change(1) hides posts and adds collection. Later
        // taps only hide and show.
        Fragment showFragment = mFragmentList.get(position);
        Fragment hideFragment = mFragmentList.get(mCurrentPagePosition);
        if (!showFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(hideFragment)
                    .add(R.id.main_pager_collection_frame_layout, showFragment).show(showFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(hideFragment)
                    .show(showFragment).commit();
        }
        mCurrentPagePosition = position;

        // Returns the scroll view to the top so the newly shown tab starts from its beginning.
        mScrollView.smoothScrollTo(0, 0);
    }

    private void initView() {
        mBackgroundImage = (SimpleDraweeView) findViewById(R.id.main_page_photo_back_ground);
        mHeadPhotoImage = (SimpleDraweeView) findViewById(R.id.main_pager_header_photo);
        mBackImage = (ImageView) findViewById(R.id.main_pager_back);
        mName = (TextView) findViewById(R.id.main_page_name);
        mFollowView = findViewById(R.id.main_page_focus);
        mMyPostLine = findViewById(R.id.main_pager_post_line);
        mMyPostLayout = findViewById(R.id.main_page_my_post_layout);
        mMyPostText = (TextView) findViewById(R.id.main_page_my_post);
        mMyCollectionLayout = findViewById(R.id.main_page_my_collection_layout);
        mMyCollectionLine = findViewById(R.id.main_pager_collection_line);
        mMyCollectionText = (TextView) findViewById(R.id.main_page_my_collection);
        mMyFansNumber = (TextView) findViewById(R.id.main_pager_fans_number);
        mMyFollowedNumber = (TextView) findViewById(R.id.main_pager_focus_number);
        mMyUpNumber = (TextView) findViewById(R.id.main_pager_up_number);
        mMyFansView = findViewById(R.id.main_pager_fans_layout);
        mMyFollowedView = findViewById(R.id.main_pager_focus_layout);
        mMyUpView = findViewById(R.id.main_pager_up_layout);
        mFragmentView = findViewById(R.id.main_pager_collection_frame_layout);
        mSigning = (TextView) findViewById(R.id.main_page_signing);
        mMyIntroText = (TextView) findViewById(R.id.main_page_intro_text);
        mScrollView = (ObservedScrollView) findViewById(R.id.main_page_scroll_view);
        // The bottom is detected when viewport height plus scrollY equals the content child's
        // height. For example, with an 800 px viewport, 2000 px of content and scrollY 1200, 800 +
        // 1200 = 2000 fires. If the posts fragment is hidden, the collection tab is the visible
        // one and is asked to load more.
        mScrollView.setScrollViewListener(new ObservedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
                View view = mScrollView.getChildAt(0);
                // 判断是否滑动到了底部
                if (mScrollView.getHeight() + mScrollView.getScrollY() == view.getHeight()) {
                    if (mFragmentList.get(0).isHidden()) {
                        MainPageMyCollectionFragment fragment = (MainPageMyCollectionFragment)
                                mFragmentList.get(1);
                        fragment.loadMoreCollection();
                    } else {
                        MainPageMyPostFragment fragment = (MainPageMyPostFragment)
                                mFragmentList.get(0);
                        fragment.loadMorePost();
                    }
                }
            }
        });
        // Added in this order so index 0 is posts and index 1 is collection, as the casts in the
        // scroll listener require.
        MainPageMyPostFragment myPostFragment = new MainPageMyPostFragment();
        mFragmentList.add(myPostFragment);
        MainPageMyCollectionFragment myCollectionFragment = new MainPageMyCollectionFragment();
        mFragmentList.add(myCollectionFragment);

        mMyPostLayout.setOnClickListener(this);
        mMyCollectionLayout.setOnClickListener(this);
        mMyFansView.setOnClickListener(this);
        mMyFollowedView.setOnClickListener(this);
        mMyUpView.setOnClickListener(this);
        mFollowView.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mHeadPhotoImage.setOnClickListener(this);
    }

    /**
     * Returns the id taken from the "UserId" extra, or null when that extra was missing.
     */
    public String getPageUserId() {
        return mUserId;
    }

    /**
     * 获取模糊的背景图
     *
     * @param url 图片url地址
     */
    public void showBlurredBackground(String url) {
        // The postprocessor blurs the decoded bitmap with UiUtils.newFastBlur and copies the
        // result pixel by pixel into dest. The copy walks dest's full width and height, so the
        // blurred bitmap must be at least that large.
        Postprocessor postprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "fastBlurProcessor";
            }

            @Override
            public void process(Bitmap dest, Bitmap source) {
                Bitmap temp = UiUtils.newFastBlur(source);
                // Per-pixel getPixel/setPixel copy; its cost grows with width times height of the
                // image.
                for (int x = 0; x < dest.getWidth(); x++) {
                    for (int y = 0; y < dest.getHeight(); y++) {
                        int color = temp.getPixel(x, y);
                        dest.setPixel(x, y, color);
                    }
                }
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();
        // Passing the old controller lets Fresco reuse it when the background is loaded again on
        // the same view.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mBackgroundImage.getController())
                .build();
        mBackgroundImage.setController(controller);
        // The avatar shows the same URL unblurred, and the URL is kept for the full-screen photo
        // viewer.
        mUserUrl = url;
        mHeadPhotoImage.setImageURI(url);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     */
    private void getUserInfo(String userId) {
        // Only success updates the header. A failure or exception leaves the layout's initial
        // texts and images in place.
        HttpUiCallBack<UserInfoBean> httpUiCallBack = new HttpUiCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(BaseActivity pContext, UserInfoBean data) {
                mName.setText(data.getUser().getNickName());
                mSigning.setText(data.getUser().getUserTitle());
                // The counts are concatenated with "" so the CharSequence overload of setText is
                // used; setText(int) would treat the number as a resource id.
                mMyFansNumber.setText(data.getFansCount() + "");
                mMyFollowedNumber.setText(data.getAttitionCount() + "");
                mMyIntroText.setText(data.getUser().getUserBrief());
                showBlurredBackground(data.getUser().getHeadImage());
            }

            @Override
            public void onFailure(BaseActivity pContext, String pTips) {

            }

            @Override
            public void onException(BaseActivity pContext, Throwable pThrow) {

            }
        };
        SettingsManager.getMyUserInfo(this, userId, httpUiCallBack);
    }

    /**
     * 关注
     */
    private void follow(String followUserId, String userId) {
        // A success or a failure hides the follow view; an exception leaves it unchanged.
        HttpUiCallBack<Void> httpUiCallBack = new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity pContext, Void data) {

                mFollowView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseActivity pContext, String pTips) {
                mFollowView.setVisibility(View.GONE);
            }

            @Override
            public void onException(BaseActivity pContext, Throwable pThrow) {
            }
        };
        FollowManager.follow(this, followUserId, userId, httpUiCallBack);
    }

    /**
     * 取消关注
     */
    private void cancelFollowing(String followUserId, String userId) {
        // A success or a failure shows the follow view again; an exception leaves it unchanged.
        HttpUiCallBack<Void> httpUiCallBack = new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity pContext, Void data) {
                mFollowView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(BaseActivity pContext, String pTips) {
                mFollowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(BaseActivity pContext, Throwable pThrow) {

            }
        };
        FollowManager.cancel(this, followUserId, userId, httpUiCallBack);
    }

    /**
     * One tap costs two requests: a success from the status check is taken as already following
     * and leads to an unfollow, and a failure is taken as not following and leads to a follow.
     */
    private void checkFollowing(final String followUserId, final String userId) {
        HttpUiCallBack<String> httpUiCallBack = new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity pContext, String data) {
                cancelFollowing(followUserId, userId);
            }

            @Override
            public void onFailure(BaseActivity pContext, String pTips) {
                follow(followUserId, userId);
            }

            @Override
            public void onException(BaseActivity pContext, Throwable pThrow) {

            }
        };
        FollowManager.checking(this, followUserId, userId, httpUiCallBack);
    }

    /**
     * Same status check as checkFollowing but with no follow-up request: success (already
     * following) hides the follow view, failure shows it.
     */
    private void checkFollowingForReady(final String followUserId, final String userId) {
        HttpUiCallBack<String> httpUiCallBack = new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity pContext, String data) {
                mFollowView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(BaseActivity pContext, String pTips) {
                mFollowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(BaseActivity pContext, Throwable pThrow) {

            }
        };
        FollowManager.checking(this, followUserId, userId, httpUiCallBack);
    }
}
