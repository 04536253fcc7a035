/*
 * Backs a ListView of replies under a question. Each row shows the author's avatar, name and
 * brief, the reply text, its time, its like and reply counts, and a follow button. The adapter
 * keeps its own copy of the reply list and fills rows in getView through a Holder of cached child
 * views. Like, reply and follow taps are forwarded with the row position to listeners the host
 * sets, so the host looks up the ReplyBean itself. Tapping the avatar opens MainPageActivity for
 * that author.
 */
package com.lorberix.malesocialbase.controller.questions.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：评论列表的listview的adapter
 *
 */
public class QuestionDetailListViewAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setReplyList copies into it, so later changes to the caller's list do
     * not reach the rows.
     */
    private List<ReplyBean> mReplyList = new ArrayList<>();

    /**
     * Kept as an Activity rather than a Context because the avatar click may call finish() on it.
     */
    private Activity mContext;
    /**
     * These listeners have no default; each must be set before its button is tapped, or the click
     * handler throws NullPointerException.
     */
    private ThumbsUpListener mThumbsUpListener;
    private ReplyListener mReplyListener;
    private FocusListener mFocusListener;

    public QuestionDetailListViewAdapter(Activity context) {
        mContext = context;

    }

    /**
     * Replaces the contents, not the reference; a null list throws from addAll. No
     * notifyDataSetChanged is called here, so the caller must call it to redraw.
     */
    public void setReplyList(List<ReplyBean> list) {
        mReplyList.clear();
        mReplyList.addAll(list);

    }

    public void setOnReplyListener(ReplyListener replyListener) {
        mReplyListener = replyListener;
    }

    public void setOnThumbsUpListener(ThumbsUpListener thumbsUpListener) {
        mThumbsUpListener = thumbsUpListener;
    }

    public void setOnFocusListener(FocusListener focusListener) {
        mFocusListener = focusListener;
    }

    @Override
    public int getCount() {
        return mReplyList.size();
    }

    @Override
    public Object getItem(int i) {
        return mReplyList.get(i);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Uses the view-holder pattern. A recycled view keeps whatever the previous row set, so every
     * field must be assigned on each call. If getUser() is null, the photo, name and brief are
     * cleared.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // On a fresh row the view is inflated and its children are looked up once; a recycled row
        // gets them back from its tag.
        if (view == null) {
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_question_detail_reply, null);
            holder = new Holder();
            initView(view, holder);
        } else {
            holder = (Holder) view.getTag();
        }


        ReplyBean replyBean = mReplyList.get(i);
        final AuthorBean authorBean = replyBean.getUser();

        if (authorBean != null) {
            holder.mPhoto.setImageURI(authorBean.getHeadImage());
            holder.mNameText.setText(authorBean.getNickName());
            holder.mSigningText.setText(authorBean.getUserBrief());
            if (1 == authorBean.getIsTutor()) {
                holder.mTutorLogo.setVisibility(View.VISIBLE);
                holder.mTutorLogo.setText("恋爱导师");
                holder.mTutorLogo.setBackgroundResource(R.drawable.shape_tutor_logo);
            } else {
                holder.mTutorLogo.setVisibility(View.GONE);
            }
        } else {
            holder.mPhoto.setImageURI((String) null);
            holder.mNameText.setText("");
            holder.mSigningText.setText("");
        }

        holder.mContent.setText(replyBean.getCommentContent());
        holder.mTimeText.setText(replyBean.getCommentTime());
        // Appending "" turns the count into text, e.g. 12 becomes "12"; TextView.setText(int)
        // would treat a bare int as a string resource id.
        holder.mUpCountingText.setText(replyBean.getPraiseCount() + "");
        holder.mReplyCountingText.setText(replyBean.getCommentCount());


        // A new listener is attached on every bind, so the closure holds this row's author and not
        // the one a recycled view showed before.
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MainPageActivity.class);
                if (authorBean != null) {
                    // The id goes as a String extra under "UserId"; with no author, the profile
                    // screen starts without that extra.
                    intent.putExtra("UserId", authorBean.getUserId() + "");
                }

                mContext.startActivity(intent);
                // Unless the host is MainActivity, the current screen is finished after the
                // profile is launched.
                if (!(mContext instanceof MainActivity)) {
                    mContext.finish();
                }
            }
        });
        //导师标识一律隐藏

        holder.mTutorLogo.setVisibility(View.GONE);

        // Like, reply and follow taps report only the captured position i; the listener must map
        // it back to a ReplyBean and make any network call.
        holder.mUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mThumbsUpListener.onThumbsUpMe(view, i);
            }
        });

        holder.mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyListener.onClick2ReplyListener(view, i);
            }
        });

        holder.mFocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFocusListener.onFocus(view, i);
            }
        });

        // The follow button is hidden on replies written by the article's author.
        if (replyBean.isArticleAuthor()) {
            holder.mFocusView.setVisibility(View.GONE);
        } else {
            holder.mFocusView.setVisibility(View.VISIBLE);
        }

        // Both branches set the background, icon visibility, label and colour, because a recycled
        // row may come from the other state: followed shows a white "已关注" with no icon, and not
        // followed shows a main_color "关注" with the icon.
        if (replyBean.isFollowed()) {
            holder.mFocusView.setBackgroundResource(R.drawable.shape_has_followed_button);
            holder.mFocusLogo.setVisibility(View.GONE);
            holder.mFocusText.setText("已关注");
            holder.mFocusText.setTextColor(ContextHolder.getApplicationContext().getResources().getColor(R.color.white));
        } else {
            holder.mFocusView.setBackgroundResource(R.drawable.shape_channel_conf_finish_button);
            holder.mFocusLogo.setVisibility(View.VISIBLE);
            holder.mFocusText.setText("关注");
            holder.mFocusText.setTextColor(ContextHolder.getApplicationContext().getResources().getColor(R.color.main_color));
        }
        // Setting the tag on every bind does nothing new for reused views; for freshly inflated
        // ones it is what lets later calls find the holder.
        view.setTag(holder);
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View convertView, Holder holder) {

        // This runs only for freshly inflated rows, and the views it finds stay in the Holder for
        // every later bind; mTutorLogo is the layout's question_title TextView.
        holder.mPhoto = (SimpleDraweeView) convertView.findViewById(R.id.detail_tutor_header_photo);
        holder.mNameText = (TextView) convertView.findViewById(R.id.detail_tutor_header_name);
        holder.mSigningText = (TextView) convertView.findViewById(R.id.detail_tutor_header_title);
        holder.mFocusView = convertView.findViewById(R.id.detail_tutor_header_focus);
        holder.mTutorLogo = (TextView) convertView.findViewById(R.id.question_title);
        holder.mContent = (TextView) convertView.findViewById(R.id.question_detail_reply_content);
        holder.mTimeText = (TextView) convertView.findViewById(R.id.question_time);
        holder.mUpCountingText = (TextView) convertView.findViewById(R.id.question_social_bar_up_count);
        holder.mReplyCountingText = (TextView) convertView.findViewById(R.id.question_social_bar_discuss_count);
        holder.mReplyView = convertView.findViewById(R.id.question_social_bar_discuss_layout);
        holder.mUpView = convertView.findViewById(R.id.question_social_bar_up_layout);
        holder.mFocusLogo = convertView.findViewById(R.id.question_detail_tutor_header_focus_logo);
        holder.mFocusText = (TextView) convertView.findViewById(R.id.question_detail_tutor_header_focus_text);
    }


    /**
     * Implemented by the host screen; position is the adapter index, so it is valid for getItem
     * while the list is unchanged.
     */
    public interface ThumbsUpListener {
        /**
         * 点赞回调
         *
         * @param view     被点击的view
         * @param position 被点击的位置
         */
        void onThumbsUpMe(View view, int position);
    }

    public interface ReplyListener {
        /**
         * 回复
         *
         * @param view     被点击的view
         * @param position 被点击的位置
         */
        void onClick2ReplyListener(View view, int position);
    }

    public interface FocusListener {
        /**
         * 关注
         *
         * @param view     被点击的view
         * @param position 被点击的位置
         */
        void onFocus(View view, int position);
    }


    /**
     * Caches a row's child views so getView skips repeated findViewById calls; as a non-static
     * inner class, each instance holds a reference to the adapter.
     */
    class Holder {
        private SimpleDraweeView mPhoto;
        private TextView mNameText;
        private TextView mSigningText;
        private View mFocusView;
        private TextView mTutorLogo;
        private TextView mContent;
        private TextView mTimeText;
        private View mUpView;
        private View mReplyView;
        private TextView mUpCountingText;
        private TextView mReplyCountingText;
        private View mFocusLogo;
        private TextView mFocusText;
    }
}
