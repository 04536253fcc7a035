/*
 * Shows the comments under an article in one reusable row layout, with an optional quoted reply
 * nested inside each row. getView binds the comment's text, time, praise count and floor, and
 * rebuilds the nested quote through addReply. It wires taps: reply and thumbs-up taps go out
 * through the two listener interfaces with the row position, while a tap on the avatar opens the
 * commenter's page. Both listeners must be set through their setters before a row is tapped,
 * because the click handlers call them without a null check.
 */
package com.lorberix.malesocialbase.controller.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Backs the rows; setReviewContent replaces it and addReviewContent appends to whichever list
     * is current.
     */
    private List<ReplyBean> mReviewContent = new ArrayList<>();
    private ReplyListener mReplyListener;
    private ThumbsUpListener mThumbsUpListener;

    public ReplyAdapter(Activity context) {
        mContext = context;
    }

    public void setReviewContent(List<ReplyBean> contentList) {
        mReviewContent = contentList;
    }

    /**
     * Appends into the list last passed to setReviewContent, so that caller's list object grows
     * too.
     */
    public void addReviewContent(List<ReplyBean> contentList) {
        mReviewContent.addAll(contentList);
    }

    @Override
    public int getCount() {
        return mReviewContent.size();
    }

    @Override
    public Object getItem(int i) {
        return mReviewContent.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ReplyHolder holder;
        // Every row uses the same layout, so any recycled view is reused as is and its holder is
        // read from the tag.
        if(view == null) {
            view = View.inflate(mContext, R.layout.child_detail_review, null);
            holder = new ReplyHolder();
            initView(view, holder);
        } else {
            holder = (ReplyHolder) view.getTag();
        }

        holder.mReviewContent.setText(mReviewContent.get(i).getCommentContent());
        holder.mTime.setText(mReviewContent.get(i).getCommentTime());
        holder.mUpCount.setText("" + mReviewContent.get(i).getPraiseCount());
        // Floor number with the 楼 suffix, e.g. 3 becomes "3楼".
        holder.mLayer.setText(mReviewContent.get(i).getFloor() + "楼");

        final AuthorBean author = mReviewContent.get(i).getUser();
        // Name and avatar are set only when the comment has an author.
        if(author != null) {
            holder.mName.setText(author.getNickName());
            holder.mPhoto.setImageURI(author.getHeadImage());
        }

        //回复本楼
        holder.mReplyView.removeAllViews();
        // Position i is captured so the listener learns which comment row was tapped.
        holder.mDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mReplyListener.onClick2ReplyListener(view, i);
            }
        });

        //给本楼点赞
        holder.mUpit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mThumbsUpListener.onThumbsUpMe(view, i);
            }
        });

        // This opens the author page even from inside one. The UserId extra is sent only when
        // there is an author, and the current screen is finished unless it is MainActivity.
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MainPageActivity.class);
                if (author != null) {
                    intent.putExtra("UserId", "" + author.getUserId());
                }
                mContext.startActivity(intent);
                if (!(mContext instanceof MainActivity)) {
                    mContext.finish();
                }
            }
        });

        // The quote is shown only when both the reply user id and the nickname are present. The
        // layout was emptied above, so a recycled row never stacks a second quote.
        if(mReviewContent.get(i).getReplyUserId() == null || mReviewContent.get(i).getReplyNickName() == null) {
            holder.mReplyView.setVisibility(View.GONE);
        } else {
            holder.mReplyView.setVisibility(View.VISIBLE);
            addReply(mReviewContent.get(i).getReplyNickName(), mReviewContent.get(i).getReplyCommentContent(), holder.mReplyView);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * Builds "writer: reply" with nulls turned into empty text and colors only the writer part.
     * For example, "Tom" and "ok" give "Tom: ok" with characters 0 to 3 tinted, leaving the colon
     * uncolored.
     */
    private void addReply(String writer, String reply, LinearLayout replyLayout) {

        if(writer == null) {
            writer = "";
        }
        if(reply == null) {
            reply = "";
        }

        View replyView = View.inflate(mContext, R.layout.child_detail_review_reply, null);
        TextView replyText = (TextView) replyView.findViewById(R.id.detail_review_reply_text);

        String content = writer + ": " + reply;
        SpannableStringBuilder style = new SpannableStringBuilder(content);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.detail_hint_color));
        // With EXCLUSIVE_INCLUSIVE, text inserted right at the span's end takes the color too; an
        // empty writer gives a zero-length span.
        style.setSpan(foregroundColorSpan, 0, writer.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        replyText.setText(style);

        replyLayout.addView(replyView);
    }

    /**
     * Fills an existing holder in place from child_detail_review's ids.
     */
    private void initView(View v, ReplyHolder holder) {
        holder.mPhoto = (SimpleDraweeView) v.findViewById(R.id.detail_review_photo);
        holder.mName = (TextView) v.findViewById(R.id.detail_review_name);
        holder.mLayer = (TextView) v.findViewById(R.id.detail_review_layer);
        holder.mReviewContent = (TextView) v.findViewById(R.id.detail_review_content);
        holder.mReplyView = (LinearLayout) v.findViewById(R.id.detail_review_reply);
        holder.mUpCount = (TextView) v.findViewById(R.id.detail_review_up_count);
        holder.mTime = (TextView) v.findViewById(R.id.detail_review_time);
        holder.mUpit = (ImageView) v.findViewById(R.id.detail_review_up_logo);
        holder.mDiscuss = (ImageView) v.findViewById(R.id.detail_review_discussing_logo);
    }

    class ReplyHolder {
        SimpleDraweeView mPhoto;
        TextView mName;
        TextView mLayer;
        TextView mReviewContent;

        LinearLayout mReplyView;

        TextView mUpCount;
        ImageView mUpit;

        TextView mTime;
        ImageView mDiscuss;
    }

    public void setReplyListener(ReplyListener replyListener) {
        mReplyListener = replyListener;
    }

    /**
     * Receives the adapter position of the comment whose reply icon was tapped.
     */
    public interface ReplyListener {
        public void onClick2ReplyListener(View view, int position);
    }

    /**
     * Receives the adapter position of the comment whose thumbs-up icon was tapped.
     */
    public interface ThumbsUpListener {
        public void onThumbsUpMe(View view, int position);
    }

    public void setThumbsUpListener(ThumbsUpListener thumbsUpListener) {
        mThumbsUpListener = thumbsUpListener;
    }
}
