/*
 * Shows an article: a DetailFragment supplies the content and takes actions, and a BottomEdit bar
 * handles typed replies, thumbs-up and collect. Guests who start typing are sent to LoginActivity,
 * while signed-in users' edit and normal state changes go to an optional OnEditorChangeListener. A
 * share button in the title bar opens a ShareDialog. ShareManager's status callbacks show toasts,
 * and activity results are forwarded to ShareManager. Public methods let other code update the
 * bar's counts and icons, prefill or unfocus the reply box.
 */
package com.lorberix.malesocialbase.view.main.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.base.constant.ConstUrl;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.base.activity.BaseSwipeActivity;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.fragment.DetailFragment;
import com.lorberix.share.ShareManager;
import com.lorberix.uikit.bottomedit.BottomEdit;
import com.lorberix.uikit.dialog.ShareDialog;
import com.lorberix.uikit.title.Title;
import com.lorberix.uikit.toast.MaleToast;

public class DetailActivity extends BaseSwipeActivity implements View.OnClickListener {

    private BottomEdit mBottomEdit;

    private DetailFragment mFragment;

    private Button mPostButton;
    /**
     * Visible window height from the last layout pass; 0 until the first pass.
     */
    private float mKeyHeight;
    private int mPostType;

    private ShareDialog mShareDialog;

    private ImageView mUpImage,mCollectImage;
    private TextView mCollectCountView;
    private TextView mUpCountView;



    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnEditorChangeListener(OnEditorChangeListener pOnEditorChangeListener) {
        this.mChangeListener = pOnEditorChangeListener;
    }

    private OnEditorChangeListener mChangeListener;

    public interface OnEditorChangeListener {
        void changedToEditType();
        void changedToNormal();
    }

    @Override public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_detail);
        initTitle();
        mFragment = new DetailFragment();
        mBottomEdit = (BottomEdit) findViewById(R.id.detail_bottom_edit);
        mPostButton = (Button) findViewById(R.id.edit_post_button);
        mUpCountView = (TextView) findViewById(R.id.edit_upcount);
        mUpImage = (ImageView) findViewById(R.id.edit_upit);
        mCollectImage = (ImageView) findViewById(R.id.edit_collection);
        mCollectCountView = (TextView) findViewById(R.id.edit_collectioncount);


        // Tapping the fragment drops focus from the reply box, if it has it.
        mFragment.setOnFragmentClickedListener(new DetailFragment.OnFragmentClickedListener() {
            @Override public void onClicked(View v) {
                if (mBottomEdit.isFocused()) {
                    mBottomEdit.clearFocus();
                }
            }
        });

        mBottomEdit.setFragment(mFragment);
        mBottomEdit.getEditText().setEms(500);

        mBottomEdit.setEditListener(new BottomEdit.ToEditListener() {
            // A guest is sent to login and the bar goes back to normal, so no edit state is
            // entered; only signed-in users notify mChangeListener.
            @Override public void onEdit() {
                //弹出登录界面
                if(User.getInstance().isGuest())
                {
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    mBottomEdit.normalEditView();
                } else if (mChangeListener != null) {
                    mChangeListener.changedToEditType();
                }
            }
        });

        mBottomEdit.setToNormalEditListener(new BottomEdit.ToNormalEditListener() {
            @Override public void onNormalEdit() {
                if (mChangeListener != null) {
                    mChangeListener.changedToNormal();
                }
            }
        });

        // Watches the visible height to catch the keyboard closing: if the height grew, or this is
        // the first pass, focus is cleared; e.g. 1200 with the keyboard up, then 1800, gives 1200
        // < 1800, so focus clears.
        mBottomEdit.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        Rect r = new Rect();
                        mBottomEdit.getWindowVisibleDisplayFrame(r);
                        if (mKeyHeight < r.bottom - r.top || mKeyHeight == 0) {
                            mBottomEdit.clearFocus();
                        }
                        // Stored after the check, so each pass compares with the one before it.
                        mKeyHeight = r.bottom - r.top;
                    }
                });

        mPostButton.setOnClickListener(this);

        // Collect and thumbs-up taps are passed straight to the fragment, which does the work.
        mBottomEdit.getCollectionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.doCollect();
            }
        });

        mBottomEdit.getUpitView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFragment.doThumbsUpTheArticle();
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    /**
     * Puts replyTo in the box and focuses it; onClick below parses a "回复…://" prefix out of such
     * text before posting.
     */
    public void focusBottomEdit(String replyTo) {
        mBottomEdit.getEditText().setText(replyTo);
        mBottomEdit.requestFocus();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    private void initTitle() {
        setTitleName("详情");

        LinearLayout linearLayout = new LinearLayout(this);
        ImageView shareImage = new ImageView(this);
        ImageView settingImage = new ImageView(this);

        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareImage.setLayoutParams(shareParams);
        LinearLayout.LayoutParams settingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingImage.setLayoutParams(settingParams);
        // settingImage shows the share icon and has the click handler; shareImage is added with no
        // image set.
        settingImage.setPadding(50, 0, 50, 0);
        settingImage.setImageResource(R.mipmap.share);
        settingImage.setVisibility(View.VISIBLE);

        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Each click builds a new dialog and keeps it in mShareDialog, so onDestroy only
                // reaches the latest one.
                mShareDialog = new ShareDialog(DetailActivity.this, R.style.PostDialog);
                mShareDialog.setOnShareItemClickListener(
                        new ShareDialog.OnShareItemClickListener() {
                            @Override public void onItemClicked(int itemType) {
                                shareTo(itemType);
                                // The dialog closes after the share is started, whatever the
                                // outcome.
                                mShareDialog.dismiss();
                            }
                        });

                mShareDialog.show();
            }
        });

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(shareImage);
        linearLayout.addView(settingImage);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        getTitleBar().addViewTo(linearLayout, Title.POSITION_RIGHT);

        // ShareManager is a singleton, so these toast callbacks replace any set earlier.
        ShareManager.getInstance().setShareStatus(new ShareManager.iShareStatus() {
            @Override public void success() {
                MaleToast.showMessage(DetailActivity.this, "分享成功");
            }

            @Override public void error() {
                MaleToast.showFailureMsg(DetailActivity.this, "分享失败");
            }

            @Override public void cancel() {
                MaleToast.showMessage(DetailActivity.this, "分享取消");
            }
        });
    }

    /**
     * The shared link is ConstUrl.SHARE plus the article id as aid; e.g. id 42 gives SHARE +
     * "?aid=42".
     */
    private void shareTo(int shareType) {
        ShareManager.getInstance()
                .shareToPlatform(shareType, ConstUrl.SHARE + "?aid=" + mFragment.getArticleId(),
                        mFragment.getTitle(), mFragment.getArticleDesc(), this);
    }


    @Override public void onClick(View view) {
        if (view == mPostButton) {
            String content = mBottomEdit.getEditText().getText().toString();
            if (content.startsWith("回复") && content.contains("://")) {
                int index = content.indexOf("://");
                content = content.substring(index + 3);
                mFragment.sendPost(DetailFragment.TYPE_POST_REPLY_REPLY, content);
            }
            else {
                mFragment.sendPost(DetailFragment.TYPE_POST_ARTICLE_REPLY, content);
            }
            // Cleared after every post, whichever type was sent.
            mBottomEdit.getEditText().setText("");
        }
    }

    /**
     * Counts are shown as plain numbers, e.g. 7 becomes "7".
     */
    public void setCollectionCount(int collectionCount) {
        mCollectCountView.setText(collectionCount+"");
    }

    public void setUpCount(int upCount) {
        mUpCountView.setText(upCount+"");
    }

    public void clearBottomEditFocus() {
        mBottomEdit.clearFocus();
    }

    /**
     * This and the three icon methods below only swap icons; the counts are set separately.
     */
    public void hasThumbsUp(){
        mUpImage.setImageResource(R.mipmap.thumup_pressed);
    }

    public void hasCollected(){
        mCollectImage.setImageResource(R.mipmap.collection_pressed);
    }

    public void cancelThumbsUp() {
        mUpImage.setImageResource(R.mipmap.upit);
    }

    public void cancelCollection(){
        mCollectImage.setImageResource(R.mipmap.collection);
    }

    /**
     * Every result is forwarded to ShareManager after the default handling.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
