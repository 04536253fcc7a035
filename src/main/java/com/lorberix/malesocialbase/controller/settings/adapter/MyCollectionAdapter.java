/*
 * Shows the user's collected articles, pairing each MyCollectionBean's article with its author,
 * and reuses rows through a Holder kept as the tag. Rows are always inflated from the no-image
 * layout. Tapping the author photo opens MainPageActivity and finishes the host unless it is
 * MainActivity. Items are appended with addList.
 */
package com.lorberix.malesocialbase.controller.settings.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.settings.MyCollectionAuthorBean;
import com.lorberix.malesocialbase.model.settings.MyCollectionBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {
    private List<MyCollectionBean> mCollectionList = new ArrayList<>();
    /**
     * The Activity is needed because the click handler starts and finishes activities on it.
     */
    private Activity mContext;

    /**
     * Appends to the current items without notifying the view.
     */
    public void addList(List<MyCollectionBean> list){
        mCollectionList.addAll(list);
    }

    public MyCollectionAdapter(Activity activity){
        mContext = activity;
    }

    @Override
    public int getCount() {
        return mCollectionList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCollectionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        View view = convertView;
        if(convertView != null)
            holder = (Holder) convertView.getTag();
        // New rows always use the no-image layout with index 0, so only the title and content ids
        // of that layout are looked up.
        if(convertView == null){
            holder = new Holder();
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_my_collection_no_image, null);
            initView(0, view, holder);
        }else{
            holder = (Holder)view.getTag();
        }

        final MyCollectionBean myCollectionBean = mCollectionList.get(i);
        ArticleBean articleBean = myCollectionBean.getArticle();
        // A null author leaves the photo and name empty. The click listener reads getUser()
        // again and only adds UserId when that is non-null.
        final MyCollectionAuthorBean authorBean = myCollectionBean.getUser();
        holder.mHeadPhoto.setImageURI(authorBean == null ? null : authorBean.getHeadImage());
        holder.mName.setText(authorBean == null ? null : authorBean.getNickName());
        holder.mTime.setText(articleBean.getAddTime());
        holder.mTitle.setText(articleBean.getTitle());
        holder.mContent.setText(articleBean.getContent());
        holder.mHeadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the question list, there is no anonymity check here. The photo opens the
                // profile even without an author, and then no UserId extra is set. The id is
                // passed exactly as getUserId returns it.
                Intent intent = new Intent(mContext, MainPageActivity.class);
                if(myCollectionBean.getUser() != null)
                    intent.putExtra("UserId", myCollectionBean.getUser().getUserId());
                mContext.startActivity(intent);
                // The host is finished after the launch unless it is MainActivity, so going back
                // from the profile page skips it.
                if(!(mContext instanceof MainActivity)){
                    mContext.finish();
                }
            }
        });

        int imageCount = 0;
        Iterator<SimpleDraweeView> iter = holder.mImageList.iterator();
        while (iter.hasNext()){
            imageCount++;
        }

        // The holder is stored on every call so a recycled row can find it.
        view.setTag(holder);
        return view;
    }

    /**
     * The index chooses which layout ids to bind. An index of 0 binds only the title and content.
     * An index of 1, 2 or 3 also adds that many photo views to mImageList. Any other value binds
     * no title or content. The index is saved as mSize.
     */
    private void initView(int index, View convertView, Holder holder){

        holder.mHeadPhoto= (SimpleDraweeView) convertView.findViewById(R.id.my_collection_tutor_photo);
        holder.mName= (TextView) convertView.findViewById(R.id.my_collection_tutor_name);
        holder.mTime= (TextView) convertView.findViewById(R.id.my_collection_time);
        if(0 == index){
            holder.mTitle= (TextView) convertView.findViewById(R.id.no_image_title);
            holder.mContent= (TextView) convertView.findViewById(R.id.no_image_content);
        }
        else if(1 == index){
            holder.mTitle= (TextView) convertView.findViewById(R.id.one_image_title);
            holder.mContent= (TextView) convertView.findViewById(R.id.one_image_content);
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.one_image_photo1));

        }else if(2 == index){
            holder.mTitle= (TextView) convertView.findViewById(R.id.two_images_title);
            holder.mContent= (TextView) convertView.findViewById(R.id.two_images_content);
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.two_images_photo1));
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.two_images_photo2));
        }else if(3 == index){
            holder.mTitle= (TextView) convertView.findViewById(R.id.three_images_title);
            holder.mContent= (TextView) convertView.findViewById(R.id.three_images_content);
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.three_images_photo1));
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.three_images_photo2));
            holder.mImageList.add((SimpleDraweeView) convertView.findViewById(R.id.three_images_photo3));
        }
        holder.mSize = index;

    }

    /**
     * Caches one row's child views. Because getView passes index 0, mImageList stays empty for
     * every row it creates.
     */
    class Holder{
        SimpleDraweeView mHeadPhoto;
        TextView mName;
        TextView mTime;
        TextView mTitle;
        TextView mContent;
        int mSize;
        /**
         * Created once per holder, so each row keeps its own list of photo views.
         */
        List<SimpleDraweeView> mImageList = new ArrayList<>();
    }
}
