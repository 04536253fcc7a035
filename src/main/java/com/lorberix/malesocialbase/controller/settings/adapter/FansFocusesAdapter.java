/*
 * Fills rows of a fans or followed-users list from FansFocusesBean items, reusing inflated rows
 * through a Holder kept as the tag. Each row shows the photo, nickname and title, shows a tutor
 * badge only when the item is flagged as a tutor, and shows a follow control only when the user is
 * not yet followed.
 */
package com.lorberix.malesocialbase.controller.settings.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.settings.FansFocusesBean;

import java.util.ArrayList;
import java.util.List;

public class FansFocusesAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount returns 0 before setList is called.
     */
    private List<FansFocusesBean> mFansFocusesList = new ArrayList<>();

    /**
     * Replaces the list reference instead of appending, and does not notify the view, so the
     * caller must refresh it.
     */
    public void setList(List<FansFocusesBean> list){
        mFansFocusesList = list;
    }

    @Override
    public int getCount() {
        return mFansFocusesList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFansFocusesList.get(i);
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
            holder = new Holder();
            // Inflates with the application context from ContextHolder, so the adapter needs no
            // activity reference.
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_fans_focuses, null);
            initView(view, holder);
        }else{
            holder = (Holder)view.getTag();
        }
        FansFocusesBean fansFocusesBean = mFansFocusesList.get(i);
        holder.mPhoto.setImageURI(fansFocusesBean.getHeadImage());
        holder.mName.setText(fansFocusesBean.getNickName());
        holder.mSigning.setText(fansFocusesBean.getUserTitle());
        int tutorFlag = fansFocusesBean.getIsTutor();
        // Only the value 1 shows the tutor badge, and 0 or any other value hides it. Both branches
        // set the visibility because recycled rows carry over the last state.
        if(tutorFlag == 1){
            holder.mTutorLogo.setVisibility(View.VISIBLE);
        }else{
            holder.mTutorLogo.setVisibility(View.GONE);
        }
        boolean isFocused = fansFocusesBean.isFocused();
        // An already followed user hides the follow control, and one not followed shows it.
        if(isFocused){
            holder.mFocus.setVisibility(View.GONE);
        }else{
            holder.mFocus.setVisibility(View.VISIBLE);
        }

        view.setTag(holder);
        return view;
    }

    private void initView(View convertView, Holder holder){
        holder.mPhoto = (SimpleDraweeView) convertView.findViewById(R.id.fans_focuses_tutor_photo);
        holder.mName = (TextView) convertView.findViewById(R.id.fans_focuses_tutor_name);
        holder.mSigning = (TextView) convertView.findViewById(R.id.fans_focuses_tutor_signing);
        holder.mTutorLogo = (ImageView) convertView.findViewById(R.id.fans_focuses_tutor_logo);
        // The follow control is kept as a plain View because only its visibility is ever changed.
        holder.mFocus = convertView.findViewById(R.id.fans_focuses_tutor_header_focus);

    }

    class Holder{
        SimpleDraweeView mPhoto;
        TextView mName;
        TextView mSigning;
        ImageView mTutorLogo;
        View mFocus;
    }
}
