/*
 * Backs a ListView of replies nested under one reply. Each row shows the author's avatar and name,
 * a floor label, the text, its time, and like and reply counts. When the reply answers someone,
 * the row also shows a quoted line with that user's nickname and comment. Rows are bound through a
 * cached Holder in getView, and like and reply taps go by position to listeners the host sets.
 * Unlike QuestionDetailListViewAdapter, it can append pages with addReplyList and has no follow
 * button.
 */
package com.lorberix.malesocialbase.controller.questions.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
public class QuestionDetailReplyListViewAdapter extends BaseAdapter {

    /**
     * Starts as a list owned by the adapter, but setReplyList swaps in the caller's own list;
     * after that, addReplyList appends into the caller's list.
     */
    private List<ReplyBean> mReplyList = new ArrayList<>();

    /**
     * A plain Context, used to start MainPageActivity from the avatar click.
     */
    private Context mContext;

    /**
     * No defaults: each listener must be set before its button is tapped, or the click throws
     * NullPointerException.
     */
    private ThumbsUpListener mThumbsUpListener;
    private ReplyListener mReplyListener;

    public QuestionDetailReplyListViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends to the end without clearing, so passing the same page twice shows it twice; a null
     * list throws. The caller must call notifyDataSetChanged.
     */
    public void addReplyList(List<ReplyBean> list) {
        mReplyList.addAll(list);
    }

    public void setOnReplyListener(ReplyListener replyListener) {
        mReplyListener = replyListener;
    }

    public void setOnThumbsUpListener(ThumbsUpListener thumbsUpListener) {
        mThumbsUpListener = thumbsUpListener;
    }

    /**
     * Stores the reference without copying; it must not be null, because getCount() reads its
     * size.
     */
    public void setReplyList(List<ReplyBean> list) {
        mReplyList = list;
    }

    @Override
    public int getCount() { return mReplyList.size(); }

    @Override
    public Object getItem(int i) { return mReplyList.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    /**
     * Uses the view-holder pattern, so every row field is assigned on each call. When getUser() is
     * null, the photo and name are cleared.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            // On a fresh row the layout is inflated and its children are looked up once; a
            // recycled row gets them back from the tag.
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_question_detail_reply_in_reply, null);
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
            holder.mSigningText.setText(authorBean.getUserTitle());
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
        }
        // Overwrites the title set above with a floor label, e.g. floor 3 shows "3楼"; this runs
        // for every row, so it also fills the title when there is no author.
        holder.mSigningText.setText(mReplyList.get(i).getFloor() + "楼");

        holder.mContent.setText(replyBean.getCommentContent());
        holder.mTimeText.setText(replyBean.getCommentTime());
        // Appending "" passes text to setText, e.g. 5 becomes "5", rather than an int that
        // TextView would read as a resource id.
        holder.mUpCountingText.setText(replyBean.getPraiseCount() + "");
        holder.mReplyCountingText.setText(replyBean.getCommentCount() + "");

        // Rebound on every call so the closure captures this row's author; with no author, the
        // profile starts without a "UserId" extra.
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainPageActivity.class);
                if (authorBean != null) {
                    intent.putExtra("UserId", authorBean.getUserId() + "");
                }
                mContext.startActivity(intent);
                if (!(mContext instanceof MainActivity)) {}
            }
        });

        //导师标识一律隐藏
        holder.mTutorLogo.setVisibility(View.GONE);

        //展示回复得回复
        String replyId = replyBean.getReplyUserId();
        // The quoted block appears only when getReplyUserId() is non-null; otherwise it is hidden,
        // which also hides a block left over from a recycled row.
        if (replyId != null) {
            String replyNickname = replyBean.getReplyNickName();
            String replyContent = replyBean.getReplyCommentContent();

            // addReply clears the layout first, so a reused row shows one quote, not one per bind.
            addReply(replyNickname, replyContent, (LinearLayout) holder.mReplyToLayout);
            holder.mReplyToLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mReplyToLayout.setVisibility(View.GONE);
        }

        holder.mUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the captured position is reported; the listener maps it back to a
                // ReplyBean.
                mThumbsUpListener.onThumbsUpMe(view, i);
            }
        });

        holder.mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyListener.onClick2ReplyListener(view, i);
            }
        });

        // For freshly inflated rows, this stores the holder that later binds read back through
        // getTag.
        view.setTag(holder);

        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View convertView, Holder holder) {
        // Runs once per inflated row, and the found views stay in the Holder for every later bind.
        holder.mPhoto = (SimpleDraweeView) convertView.findViewById(R.id.detail_tutor_header_photo);
        holder.mNameText = (TextView) convertView.findViewById(R.id.detail_tutor_header_name);
        holder.mSigningText = (TextView) convertView.findViewById(R.id.detail_tutor_header_title);
        holder.mTutorLogo = (TextView) convertView.findViewById(R.id.question_title);
        holder.mContent = (TextView) convertView.findViewById(R.id.question_detail_reply_in_reply_content);
        holder.mTimeText = (TextView) convertView.findViewById(R.id.question_time);
        holder.mUpCountingText = (TextView) convertView.findViewById(R.id.question_social_bar_up_count);
        holder.mReplyCountingText = (TextView) convertView.findViewById(R.id.question_social_bar_discuss_count);
        holder.mReplyToLayout = convertView.findViewById(R.id.question_detail_reply_review_reply);
        holder.mUpView = convertView.findViewById(R.id.question_social_bar_up_layout);
        holder.mReplyView = convertView.findViewById(R.id.question_social_bar_discuss_layout);

        // The follow button has no Holder field; it is hidden once here, and getView never shows
        // it again.
        convertView.findViewById(R.id.detail_tutor_header_focus).setVisibility(View.GONE);
    }

    /**
     * Builds "nickname: content" in a freshly inflated child view and makes it the layout's only
     * child. replyTo must not be null, because its length sets where the highlight ends.
     */
    private void addReply(String replyTo, String content, LinearLayout layout) {
        View replyView = View.inflate(ContextHolder.getApplicationContext(), R.layout.child_detail_review_reply, null);
        TextView reply = (TextView) replyView.findViewById(R.id.detail_review_reply_text);

        String text = replyTo + ": " + content;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        ForegroundColorSpan replyToSpan = new ForegroundColorSpan(ContextHolder.getApplicationContext().getResources().getColor(R.color.detail_hint_color));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextHolder.getApplicationContext().getResources().getColor(R.color.black));

        // The span covers the nickname and the colon: for "Tom" and "hi" the text is "Tom: hi" and
        // the span runs from 0 to 4, colouring "Tom:" with detail_hint_color.
        builder.setSpan(replyToSpan, 0, replyTo.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        reply.setText(builder);

        // Clearing the layout before adding keeps exactly one child in it, even on recycled rows.
        layout.removeAllViews();
        layout.addView(replyView);
    }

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

    /**
     * Cached child views for one row; as a non-static inner class, each instance holds a reference
     * to the adapter.
     */
    class Holder {
        private SimpleDraweeView mPhoto;
        private TextView mNameText;
        private TextView mSigningText;
        private TextView mTutorLogo;
        private TextView mContent;
        private TextView mTimeText;
        private TextView mUpCountingText;
        private TextView mReplyCountingText;
        private View mReplyToLayout;
        private View mUpView;
        private View mReplyView;
    }
}
