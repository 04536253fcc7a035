/*
 * Fills rows of the user's own answers from MyAnswerBean items, reusing inflated rows through a
 * Holder kept as the tag. Pages of data are added with addList and removed with clearList. getList
 * exposes the same backing list the rows read from.
 */
package com.lorberix.malesocialbase.controller.settings.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.settings.MyAnswerBean;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerAdapter extends BaseAdapter {
    private List<MyAnswerBean> mAnswerList = new ArrayList<>();

    /**
     * Appends instead of replacing, so loading further pages grows the list. The caller must call
     * notifyDataSetChanged afterwards.
     */
    public void addList(List<MyAnswerBean> list){
        mAnswerList.addAll(list);
    }

    /**
     * Returns the live backing list, not a copy, so any change made through it changes what the
     * adapter shows.
     */
    public List<MyAnswerBean> getList(){
        return mAnswerList;
    }

    /**
     * Empties the list, for example before a reload, and the caller still has to notify the view.
     */
    public void clearList(){
        mAnswerList.clear();
    }

    @Override
    public int getCount() {
        return mAnswerList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAnswerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        View view = convertView;
        if(convertView == null){
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_my_answer, null);
            holder = new Holder();
            initView(view, holder);
        }else{
            holder = (Holder)view.getTag();
        }
        MyAnswerBean answerBean = mAnswerList.get(i);
        // Reads the same item again from the list, which gives the same bean as answerBean.
        holder.mTitleText.setText(mAnswerList.get(i).getMainTitle());
        holder.mContent.setText(answerBean.getCommentContent());
        holder.mTime.setText(answerBean.getTimeStr());
        // The praise and comment counts are turned into text by concatenation before being passed
        // to setText.
        holder.mUpNumber.setText("" + answerBean.getPraiseCount());
        holder.mReplyNumber.setText("" + answerBean.getCommentCount());
        view.setTag(holder);
        return view;
    }

    private void initView(View convertView, Holder holder){
        holder.mTitleText = (TextView) convertView.findViewById(R.id.no_image_title);
        holder.mContent = (TextView) convertView.findViewById(R.id.no_image_content);
        holder.mTime = (TextView) convertView.findViewById(R.id.question_time);
        holder.mUpNumber = (TextView) convertView.findViewById(R.id.question_social_bar_up_count);
        holder.mReplyNumber = (TextView) convertView.findViewById(R.id.question_social_bar_discuss_count);
    }

    class Holder{
        TextView mTitleText;
        TextView mContent;
        TextView mTime;
        TextView mUpNumber;
        TextView mReplyNumber;
    }
}
