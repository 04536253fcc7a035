/*
 * Binds a list of ArticleBean questions into ListView rows, and reuses each inflated row through a
 * Holder kept as the view's tag. getCount and getItem read mQuestionList directly, so
 * setQuestionList has to supply a list before the adapter is attached. Each row shows the author's
 * photo, name and title, the question text, time, read count and comment count. Tapping the photo
 * opens MainPageActivity for that author unless the author is missing or anonymous. The hosting
 * activity is then finished unless it is MainActivity.
 */
package com.lorberix.malesocialbase.controller.questions.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import java.util.List;

public class QuestionListViewAdapter extends BaseAdapter {

    /**
     * Held as an Activity rather than a plain Context because the click handler calls
     * startActivity and finish on it.
     */
    private Activity mContext;

    private List<ArticleBean> mQuestionList;

    public QuestionListViewAdapter(Activity activity){
        mContext = activity;
    }

    /**
     * Keeps the caller's list reference without copying and does not refresh the view, so the
     * caller must call notifyDataSetChanged after replacing or changing the list.
     */
    public void setQuestionList(List<ArticleBean> list){
        mQuestionList = list;
    }

    @Override
    public int getCount() {
        return mQuestionList.size();
    }

    @Override
    public Object getItem(int i) {
        return mQuestionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever items are added or removed ahead of a
        // row.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        // A fresh row is inflated and its child views looked up once. A recycled row takes the
        // Holder that an earlier getView call stored with setTag.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_question, null);
            holder = new Holder();
            initView(convertView, holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        ArticleBean articleBean = mQuestionList.get(i);
        final AuthorBean author = articleBean.getUser();

        if(author != null){
            holder.mHeadPhoto.setImageURI(author.getHeadImage());
            // Rows by the anonymous nickname hide the title line, and named authors show it. Both
            // branches set the visibility so that a recycled row does not keep the previous state.
            if(author.getNickName().equals("匿名")){
                holder.mName.setText(author.getNickName());
                holder.mSigning.setVisibility(View.GONE);
            }else {
                holder.mName.setText(author.getNickName());
                holder.mSigning.setText(author.getUserTitle());
                holder.mSigning.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the photo, name and title so a recycled row does not show the previous
            // author. The String cast selects the String overload of setImageURI.
            holder.mHeadPhoto.setImageURI((String) null);
            holder.mName.setText("");
            holder.mSigning.setText("");
        }

        // Concatenating with an empty string turns the count into text before it is passed to
        // setText.
        holder.mViewNumberText.setText("" + articleBean.getReadCount());
        holder.mQuestionTitle.setText(articleBean.getTitle());

        holder.mQuestionContent.setText(articleBean.getContent());

        holder.mPostTime.setText(articleBean.getAddTime());

        holder.mDiscussNumberText.setText("" + articleBean.getCommentCount());

        // 匿名用户不可进入个人主页
        holder.mHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind, so a tap always uses the author captured
                // for the row's current position, and the anonymous check repeats the rule from
                // the display code.
                if(author != null && !author.getNickName().equals("匿名")){
                    Intent intent = new Intent(mContext, MainPageActivity.class);
                    if(author != null)
                        intent.putExtra("UserId", "" + author.getUserId());
                    mContext.startActivity(intent);
                    // When the host is any other activity it is finished after the launch, so
                    // going back from the profile page skips it. MainActivity stays on the stack.
                    if(!(mContext instanceof MainActivity)){
                        mContext.finish();
                    }
                }
            }
        });

        // The holder is stored on every call so the next recycle of this row can find it.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Runs once per inflated row. Besides caching the views, it hides the like bar for good, since
     * nothing in getView shows it again.
     */
    private void initView(View itemValue, Holder holder){
        holder.mHeadPhoto= (SimpleDraweeView) itemValue.findViewById(R.id.question_tutor_photo);
        holder.mName= (TextView) itemValue.findViewById(R.id.question_tutor_name);
        holder.mSigning= (TextView) itemValue.findViewById(R.id.question_tutor_signing);
        holder.mViewNumberText= (TextView) itemValue.findViewById(R.id.question_viewed_number);
        holder.mQuestionTitle= (TextView) itemValue.findViewById(R.id.no_image_title);
        holder.mQuestionContent= (TextView) itemValue.findViewById(R.id.no_image_content);
        holder.mPostTime= (TextView) itemValue.findViewById(R.id.question_time);
        //屏蔽赞
        itemValue.findViewById(R.id.question_social_bar_up_layout).setVisibility(View.GONE);
        holder.mDiscussNumberText= (TextView) itemValue.findViewById(R.id.question_social_bar_discuss_count);
    }

    class Holder{
        SimpleDraweeView mHeadPhoto;
        TextView mName;
        TextView mSigning;
        TextView mViewNumberText;
        TextView mQuestionTitle;
        TextView mQuestionContent;
        TextView mPostTime;
        TextView mDiscussNumberText;
    }
}
