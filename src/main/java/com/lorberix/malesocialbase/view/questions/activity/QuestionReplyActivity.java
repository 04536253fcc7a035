/*
 * Hosts the comment-detail screen: a QuestionReplyFragment shows the content while a BottomEdit
 * bar at the bottom handles typing, posting, thumbs-up and the count and icon displays. The
 * fragment and other callers drive the bar through the public focus, count and icon methods. Bar
 * events flow back out to OnEditorChangeListener. A layout listener watches the visible window
 * height so that closing the soft keyboard also drops the editor's focus. Posting splits typed
 * text into either a reply to a comment or a reply to the host.
 */
package com.lorberix.malesocialbase.view.questions.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.base.activity.BaseSwipeActivity;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.questions.fragment.QuestionReplyFragment;
import com.lorberix.uikit.bottomedit.BottomEdit;

public class QuestionReplyActivity extends BaseSwipeActivity implements View.OnClickListener {

    private BottomEdit mBottomEdit;

    /**
     * Height of the window's visible frame at the last global layout, or 0 before the first one; a
     * taller frame than this means the keyboard has closed.
     */
    private float mKeyHeight;

    private QuestionReplyFragment mFragment;
    private OnEditorChangeListener mChangeListener;

    private Button mPostButton;
    private TextView mUpCountView;
    private TextView mCollectCountView;
    private ImageView mUpImage;
    private ImageView mCollectImage;

    public void setOnEditorChangeListener(OnEditorChangeListener listener) {
        this.mChangeListener = listener;
    }

    public void clearBottomEditFocus(){
        this.mBottomEdit.clearFocus();
    }

    /**
     * The given text replaces whatever is in the editor rather than being prepended, so any draft
     * is lost before focus is requested.
     */
    public void focusBottomEdit(String replyTo){
        this.mBottomEdit.getEditText().setText(replyTo);
        this.mBottomEdit.requestFocus();
    }

    @Override
    public void onCreate(Bundle onSavedInstance){
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_question_detail);

        setTitleName("评论详情");

        mFragment = new QuestionReplyFragment();

        mBottomEdit = (BottomEdit) findViewById(R.id.question_detail_bottom_edit);

        mPostButton = (Button) findViewById(R.id.edit_post_button);

        mUpCountView = (TextView) findViewById(R.id.edit_upcount);
        mCollectCountView = (TextView) findViewById(R.id.edit_collectioncount);
        mUpImage = (ImageView) findViewById(R.id.edit_upit);
        mCollectImage = (ImageView) findViewById(R.id.edit_collection);

        // A tap inside the fragment only dismisses the editor if it is focused, so taps on content
        // close the keyboard without other effects.
        mFragment.setOnFragmentClickedListener(new QuestionReplyFragment.OnFragmentClickedListener() {
            @Override
            public void onClicked(View v) {
                if (mBottomEdit.isFocused()){
                    mBottomEdit.clearFocus();
                }
            }
        });

        mBottomEdit.setFragment(mFragment);
        mBottomEdit.setEditListener(new BottomEdit.ToEditListener() {
            @Override
            public void onEdit() {
                // Guests are sent to login and the bar is put back to its normal state; the return
                // keeps the edit-mode listener from firing for them.
                if (User.getInstance().isGuest()) {
                    Intent intent = new Intent(QuestionReplyActivity.this, LoginActivity.class);
                    startActivity(intent);
                    mBottomEdit.normalEditView();
                    return;
                }
                if (mChangeListener != null){
                    mChangeListener.changedToEditType();
                }
            }
        });

        mBottomEdit.getEditText().setEms(200);

        mBottomEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mBottomEdit.getWindowVisibleDisplayFrame(r);
                // Example: the frame is 1200 px with the keyboard open and becomes 1900 px after
                // it closes, so 1200 < 1900 and focus is cleared. Opening the keyboard shrinks the
                // frame, so focus stays. The first layout, with mKeyHeight still 0, also clears
                // focus.
                if (mKeyHeight < (r.bottom - r.top) || mKeyHeight == 0) {
                    mBottomEdit.clearFocus();
                }

                mKeyHeight = r.bottom - r.top;
            }
        });

        mPostButton.setOnClickListener(this);

        // The collection view is hidden both here and at setup, so it stays gone after every
        // return to normal mode.
        mBottomEdit.setToNormalEditListener(new BottomEdit.ToNormalEditListener() {
            @Override
            public void onNormalEdit() {
                mBottomEdit.getCollectionView().setVisibility(View.GONE);
                if (mChangeListener != null){
                    mChangeListener.changedToNormal();
                }
            }
        });

        mBottomEdit.getCollectionView().setVisibility(View.GONE);
        mBottomEdit.getUpitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.doThumbsUp();
            }
        });
    }

    @Override
    public void onClick(View view){
        if (view == mPostButton){
            String content = mBottomEdit.getEditText().getText().toString();
            if (content.startsWith("回复") && content.contains("://")){
                content = content.substring(content.indexOf("://") + 3);
                mFragment.sendPost(QuestionReplyFragment.TYPE_POST_REPLY_COMMENT, content);
            } else {
                mFragment.sendPost(QuestionReplyFragment.TYPE_POST_REPLY_HOST, content);
            }
            mBottomEdit.getEditText().setText("");

        }
    }

    public void setCollectionCount(int collectionCount) {
        mCollectCountView.setText(collectionCount + "");
    }

    public void setUpCount(int upCount) {
        mUpCountView.setText(upCount + "");
    }

    /**
     * Switches the thumbs-up icon to its pressed image; cancelThumbsUp restores it.
     */
    public void hasThumbsUp(){
        this.mUpImage.setImageResource(R.mipmap.thumup_pressed);
    }

    public void hasCollected(){
        this.mCollectImage.setImageResource(R.mipmap.collection_pressed);
    }

    public void cancelThumbsUp(){
        this.mUpImage.setImageResource(R.mipmap.upit);
    }
    public void cancelCollection(){
        this.mCollectImage.setImageResource(R.mipmap.collection);
    }

    /**
     * Notified when the bottom bar enters edit mode, which guests never reach, and when it returns
     * to normal mode.
     */
    public interface OnEditorChangeListener{
        void changedToEditType();

        void changedToNormal();
    }
}
