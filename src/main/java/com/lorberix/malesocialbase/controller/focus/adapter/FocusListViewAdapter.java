/*
 * Adapter that feeds a list of articles to a ListView, choosing one of four row layouts by how
 * many photos an article has: none, one, two, or three and more. Each row keeps a Holder in its
 * view tag so a recycled row can be checked and either reused or replaced. getView picks or
 * inflates the row, fills the text, author and image views from the ArticleBean, and wires the
 * author avatar to open MainPageActivity. setArticleList must be called before the ListView
 * queries the adapter, since getCount reads the list directly.
 */
package com.lorberix.malesocialbase.controller.focus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;

import java.util.ArrayList;
import java.util.List;

public class FocusListViewAdapter extends BaseAdapter {

    /**
     * Kept as an Activity rather than a plain Context so the avatar click can finish the host
     * screen.
     */
    private Activity mContext;
    /**
     * Backs getCount, getItem and getView; position indexes straight into it.
     */
    private List<ArticleBean> mTutorList;

    public FocusListViewAdapter(Activity context) {
        mContext = context;
    }

    public void setArticleList(List<ArticleBean> tutorList) {
        mTutorList = tutorList;
    }

    @Override
    public int getCount() {
        return mTutorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTutorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row is kept only if its Holder matches the article; otherwise a fresh row is
     * inflated, and the Holder is re-stored as the tag before returning.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder = null;
        if (view != null) {
            holder = (Holder) view.getTag();
            // The first check compares the article's photo type with the layout type recorded in
            // the Holder; a mismatch drops the recycled view.
            int type = mTutorList.get(position).getPhotoType();
            if (type != holder.mType) {
                view = null;
            }
        }

        if (view == null) {
            // Layout choice by photo count: 0 photos gives type 0, 1 gives type 1, 2 gives type 2,
            // and any larger count, for example 5, falls to the three-image layout, type 3.
            int size = mTutorList.get(position).getArticlePhoto().size();
            if (size == 0) {
                view = View.inflate(mContext, R.layout.item_focus_no_image, null);
                holder = initView(0, view);
            } else if (1 == size) {
                view = View.inflate(mContext, R.layout.item_focus_one_image, null);
                holder = initView(1, view);
            } else if (2 == size) {
                view = View.inflate(mContext, R.layout.item_focus_two_images, null);
                holder = initView(2, view);
            } else {
                view = View.inflate(mContext, R.layout.item_focus_three_images, null);
                holder = initView(3, view);
            }
        } else {
            holder = (Holder) view.getTag();
            // The second check compares image slots with photo count. For example, a two-photo
            // article landing on a three-image row sees 3 ≠ 2 and gets a two-image row inflated in
            // its place.
            if (holder.mImageList.size() != mTutorList.get(position).getArticlePhoto().size()) {
                int size = mTutorList.get(position).getArticlePhoto().size();
                if (size == 0) {
                    view = View.inflate(mContext, R.layout.item_focus_no_image, null);
                    holder = initView(0, view);
                } else if (1 == size) {
                    view = View.inflate(mContext, R.layout.item_focus_one_image, null);
                    holder = initView(1, view);
                } else if (2 == size) {
                    view = View.inflate(mContext, R.layout.item_focus_two_images, null);
                    holder = initView(2, view);
                } else {
                    view = View.inflate(mContext, R.layout.item_focus_three_images,null);
                    holder = initView(3, view);
                }
            }
        }

        final ArticleBean bean = mTutorList.get(position);
        AuthorBean authorBean = bean.getUser();
        // Author views are blanked when no user is present, so a reused row shows none of the
        // previous article's author.
        if (authorBean != null) {
            holder.mName.setText(authorBean.getNickName());
            holder.mHeadImage.setImageURI(authorBean.getHeadImage());
            holder.mSigning.setText(authorBean.getUserTitle());
        } else {
            holder.mName.setText("");
            // The cast selects the String overload of setImageURI, since a bare null would match
            // more than one overload.
            holder.mHeadImage.setImageURI((String) null);
            holder.mSigning.setText("");
        }
        holder.mTime.setText(bean.getAddTime());
        holder.mTitle.setText(bean.getTitle());
        holder.mContent.setText(bean.getContent());
        // Counts are turned into strings, because TextView.setText(int) treats an int as a string
        // resource id rather than as text to show.
        holder.mDiscussCount.setText("" + bean.getCommentCount());
        holder.mPraiseCount.setText("" + bean.getPraiseCount());

        // A new listener is set on every bind, so the click always acts on the article now shown
        // in this row.
        holder.mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainPageActivity.class);//跳转个人主页
                if (bean.getUser() != null) {
                    // The UserId extra is added only when the article has an author, and is sent
                    // as a string.
                    intent.putExtra("UserId", "" + bean.getUser().getUserId());
                }
                mContext.startActivity(intent);
                // The host is finished after launching, unless it is MainActivity, so only screens
                // other than the main screen close.
                if (!(mContext instanceof MainActivity)) {
                    mContext.finish();
                }
            }
        });

        // Bounded by both sizes, so an article with 5 photos fills only the three slots of the
        // three-image row, and extra slots are never indexed.
        for (int i = 0; i < bean.getArticlePhoto().size() && i < holder.mImageList.size(); i++) {
            holder.mImageList.get(i).setImageURI(bean.getArticlePhoto().get(i).getPhotoUrl());
        }

        // Stores the Holder so the next getView that recycles this row can read mType and the
        // image slots.
        view.setTag(holder);

        return view;
    }

    /**
     * Looks up the type-specific title, content and image views by their layout ids. Then it looks
     * up the author and social-bar views, which use the same ids in all four layouts. A type
     * outside 0 to 3 leaves title and content null and adds no image slots.
     */
    public Holder initView(int type, View v) {
        Holder holder = new Holder();

        if (type == 0) {
            holder.mTitle = (TextView) v.findViewById(R.id.no_image_title);
            holder.mContent = (TextView) v.findViewById(R.id.no_image_content);

        } else if (1 == type) {
            holder.mTitle = (TextView) v.findViewById(R.id.one_image_title);
            holder.mContent = (TextView) v.findViewById(R.id.one_image_content);

            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.one_image_photo1));

        } else if (2 == type) {
            holder.mTitle = (TextView) v.findViewById(R.id.two_images_title);
            holder.mContent = (TextView) v.findViewById(R.id.two_images_content);

            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.two_images_photo1));
            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.two_images_photo2));
        } else if (3 == type) {
            holder.mTitle = (TextView) v.findViewById(R.id.three_images_title);
            holder.mContent = (TextView) v.findViewById(R.id.three_images_content);

            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.three_images_photo1));
            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.three_images_photo2));
            holder.mImageList.add((SimpleDraweeView) v.findViewById(R.id.three_images_photo3));
        }

        //tutor info
        holder.mHeadImage = (SimpleDraweeView) v.findViewById(R.id.focus_tutor_photo);
        holder.mName = (TextView) v.findViewById(R.id.focus_tutor_name);
        holder.mSigning = (TextView) v.findViewById(R.id.focus_tutor_signing);
        holder.mTime = (TextView) v.findViewById(R.id.focus_time);

        //social bar
        holder.mDiscussImage = (ImageView) v.findViewById(R.id.focus_social_bar_discuss);
        holder.mDiscussCount = (TextView) v.findViewById(R.id.focus_social_bar_discuss_count);
        holder.mPraiseImage = (ImageView) v.findViewById(R.id.focus_social_bar_up);
        holder.mPraiseCount = (TextView) v.findViewById(R.id.focus_social_bar_up_count);

        holder.mType = type;
        return holder;
    }

    /**
     * Cached child views of one row, so binding skips repeated findViewById calls.
     */
    class Holder {
        TextView mTitle;
        TextView mContent;
        /**
         * The layout type 0 to 3 this row was inflated as; getView compares it to the article's
         * photo type.
         */
        int mType;

        SimpleDraweeView mHeadImage;
        TextView mName;
        TextView mSigning;
        TextView mTime;

        ImageView mDiscussImage;
        TextView mDiscussCount;
        ImageView mPraiseImage;
        TextView mPraiseCount;

        /**
         * Holds one entry per image slot in the layout: 0, 1, 2 or 3. Its size is what getView
         * compares with the article's photo count.
         */
        List<SimpleDraweeView> mImageList = new ArrayList<>();
    }
}
