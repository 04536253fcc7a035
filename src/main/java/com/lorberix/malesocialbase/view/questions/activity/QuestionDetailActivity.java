/*
 * Shows a question's detail fragment above a bottom editor used for replying, liking and
 * collecting. The editor forwards its edit and normal-state changes to an optional listener, and
 * sends guests to login instead of letting them edit. A layout listener clears the editor's focus
 * when the visible window grows, meaning the soft keyboard has closed. The fragment calls back
 * into the public setters here to show like and collect counts and pressed states.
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
import com.lorberix.malesocialbase.view.questions.fragment.QuestionDetailFragment;
import com.lorberix.uikit.bottomedit.BottomEdit;

public class QuestionDetailActivity extends BaseSwipeActivity implements View.OnClickListener{


    private BottomEdit mBottomEdit;
    private Button mPostButton;
    private TextView mUpCountView;
    private TextView mCollectCountView;
    private ImageView mUpImage;
    private ImageView mCollectImage;

    private QuestionDetailFragment mFragment;

    /**
     * Optional; the editor callbacks check it for null before calling it.
     */
    private OnEditorChangeListener mChangeListener;
    /**
     * Height of the visible window frame at the last layout pass, used to notice the keyboard
     * closing.
     */
    private float mKeyHeight;

    public void setOnEditorChangeListener(OnEditorChangeListener listener) {
        this.mChangeListener = listener;
    }

    public void clearBottomEditFocus() {
        this.mBottomEdit.clearFocus();
    }

    /**
     * Puts the given text into the editor and focuses it; onClick later treats text beginning with
     * "回复" and containing "://" as a reply to a reply.
     */
    public void focusBottomEdit(String authorName) {
        this.mBottomEdit.getEditText().setText(authorName);
        this.mBottomEdit.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        setTitleName("问答详情");

        mFragment = new QuestionDetailFragment();

        mBottomEdit = (BottomEdit) findViewById(R.id.question_detail_bottom_edit);
        mPostButton = (Button) findViewById(R.id.edit_post_button);
        mUpCountView = (TextView) findViewById(R.id.edit_upcount);
        mCollectCountView = (TextView) findViewById(R.id.edit_collectioncount);
        mUpImage = (ImageView) findViewById(R.id.edit_upit);
        mCollectImage = (ImageView) findViewById(R.id.edit_collection);

        mFragment.setOnFragmentClickedListener(new QuestionDetailFragment.OnFragmentClickedListener() {
            @Override
            public void onClicked(View v) {
                // Taps on the fragment content drop editor focus so the editor goes back to its
                // normal state.
                if (mBottomEdit.isFocused()) {
                    mBottomEdit.clearFocus();
                }
            }
        });
        mBottomEdit.setEditListener(new BottomEdit.ToEditListener() {
            @Override
            public void onEdit() {
                // A guest cannot edit: the login screen opens and the editor is put back to its
                // normal view, so the listener is not told about an edit.
                if (User.getInstance().isGuest()) {
                    Intent intent = new Intent(QuestionDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    mBottomEdit.normalEditView();
                    return;
                }
                if (mChangeListener != null) {
                    mChangeListener.changedToEditType();
                }
            }
        });
        mBottomEdit.setToNormalEditListener(new BottomEdit.ToNormalEditListener() {
            @Override
            public void onNormalEdit() {
                if (mChangeListener != null) {
                    mChangeListener.changedToNormal();
                }
            }
        });
        mBottomEdit.setFragment(mFragment);
        mBottomEdit.getEditText().setEms(200);
        mBottomEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mBottomEdit.getWindowVisibleDisplayFrame(r);
                // Focus is cleared on the first layout (mKeyHeight still 0) or when the visible
                // height grows. Example: 1200 px with the keyboard open, then 1800 px after it
                // closes, gives 1200 < 1800, so focus is cleared.
                if ((mKeyHeight < (r.bottom - r.top)) || (mKeyHeight == 0f)) {
                    mBottomEdit.clearFocus();
                }
                // The height is recorded after the comparison, so each pass compares against the
                // previous one.
                mKeyHeight = (r.bottom - r.top);
            }
        });
        this.mPostButton.setOnClickListener(this);
        mBottomEdit.getCollectionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.doCollect();
            }
        });

        mBottomEdit.getUpitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.doThumbsUpTheArticle();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == this.mPostButton) {
            String content = this.mBottomEdit.getEditText().getText().toString();
            if (content.startsWith("回复") && content.contains("://")) {
                content = content.substring(content.indexOf("://") + 3);
                this.mFragment.sendPost(QuestionDetailFragment.TYPE_POST_REPLY_REPLY, content);
            } else {
                this.mFragment.sendPost(QuestionDetailFragment.TYPE_POST_ARTICLE_REPLY, content);
            }
            // The editor is emptied right after handing the text to the fragment, whatever the
            // send outcome.
            this.mBottomEdit.getEditText().setText("");
        }
    }

    public void setCollectionCount(int count) {
        // The count is shown as its plain decimal text.
        this.mCollectCountView.setText("" + count);
    }

    public void setUpCount(int count) {
        this.mUpCountView.setText("" + count);
    }

    /**
     * Hides both the collect icon and its count.
     */
    public void dismissCollectionButton() {
        this.mCollectImage.setVisibility(View.GONE);
        this.mCollectCountView.setVisibility(View.GONE);
    }

    public void hasThumbsUp() {
        this.mUpImage.setImageResource(R.mipmap.thumup_pressed);
    }

    public void hasCollected() {
        this.mCollectImage.setImageResource(R.mipmap.collection_pressed);
    }

    public void cancelThumbsUp() {
        this.mUpImage.setImageResource(R.mipmap.upit);
    }

    public void cancelCollection() {
        this.mCollectImage.setImageResource(R.mipmap.collection);
    }

    public interface OnEditorChangeListener{
        void changedToEditType();

        void changedToNormal();
    }
}
