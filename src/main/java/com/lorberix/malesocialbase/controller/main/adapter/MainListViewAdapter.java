/*
 * Binds a list of articles to rows whose layout depends on how many photos an article has: none,
 * one, two, or three and more. getView reuses a recycled row only when its Holder still fits the
 * article. Otherwise it inflates a fresh layout and has initView look up that layout's views into
 * a new Holder, then fills author, time, title, text, counts and photos. The Holder is stored as
 * the row's tag at the end of each call, so the next call on a recycled row can read it back.
 * Tapping an author's head image opens that author's page.
 */
package com.lorberix.malesocialbase.controller.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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

public class MainListViewAdapter extends BaseAdapter {

    /**
     * An Activity rather than a plain Context, because the head-image click calls startActivity
     * and may finish it.
     */
    private Activity mContext;
    /**
     * Backs getCount, getItem and getView, and is replaced wholesale by setArticleList.
     */
    private List<ArticleBean> mArticleList = new ArrayList<>();
    private boolean isAutoLoaded;

    public MainListViewAdapter(Activity context) {

        mContext = context;

    }

    /**
     * Returns the very list the adapter reads, so changes made through it change what the rows
     * show.
     */
    public List<ArticleBean> getArticleList() {
        return mArticleList;
    }

    public void setArticleList(List<ArticleBean> articleList) {
        mArticleList = articleList;
    }

    @Override
    public int getCount() {
        return mArticleList.size();
    }

    @Override
    public Object getItem(int i) {
        return mArticleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an article gets a new id whenever rows before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row is dropped when the article's photo type differs from the type its Holder
        // was built for.
        if (view != null) {
            holder = (Holder) view.getTag();
            int type = mArticleList.get(i).getPhotoType();
            if (type != holder.mType) {
                view = null;
            }
        }
        // The layout is chosen by photo count: 0 gives the text-only layout, 1 and 2 their own
        // layouts, and any count of 3 or more the three-image layout, e.g. 5 photos inflate
        // item_three_images. A null photo list is treated as 0.
        if (view == null) {
            if (mArticleList.get(i).getArticlePhoto() != null) {
                //按照片个数选择布局
                int type = mArticleList.get(i).getArticlePhoto().size();
                if (0 == type) {
                    view = View.inflate(mContext, R.layout.item_no_image, null);
                    holder = initView(0, view);
                } else if (1 == type) {
                    view = View.inflate(mContext, R.layout.item_one_image, null);
                    holder = initView(1, view);
                } else if (2 == type) {
                    view = View.inflate(mContext, R.layout.item_two_images, null);
                    holder = initView(2, view);
                } else {
                    view = View.inflate(mContext, R.layout.item_three_images, null);
                    holder = initView(3, view);
                }
            } else {
                view = View.inflate(mContext, R.layout.item_no_image, null);
                holder = initView(0, view);
            }
        } else {
            // A reused row is rebuilt when its number of image slots differs from the photo count,
            // e.g. a two-slot row for a one-photo article; a 4-photo article on a three-slot row
            // also differs (4 vs 3) and gets a fresh three-image layout.
            holder = (Holder) view.getTag();
            if (mArticleList.get(i).getArticlePhoto() != null && holder.mImageList.size() != mArticleList.get(i).getArticlePhoto().size()) {
                int type = mArticleList.get(i).getArticlePhoto().size();
                if (0 == type) {
                    view = View.inflate(mContext, R.layout.item_no_image, null);
                    holder = initView(0, view);
                } else if (1 == type) {
                    view = View.inflate(mContext, R.layout.item_one_image, null);
                    holder = initView(1, view);
                } else if (2 == type) {
                    view = View.inflate(mContext, R.layout.item_two_images, null);
                    holder = initView(2, view);
                } else {
                    view = View.inflate(mContext, R.layout.item_three_images, null);
                    holder = initView(3, view);
                }
            } else if (mArticleList.get(i).getArticlePhoto() == null) {
                // With no photo list, a reused row is always replaced by a fresh text-only layout.
                view = View.inflate(mContext, R.layout.item_no_image, null);
                holder = initView(0, view);
            }
        }

        final ArticleBean bean = mArticleList.get(i);
        final AuthorBean authorBean = bean.getUser();

        // With no author, the name and head image are blanked, so a recycled row shows none.
        if (authorBean != null) {
            holder.mName.setText(authorBean.getNickName());
            holder.mHeadImage.setImageURI(authorBean.getHeadImage());
        } else {
            holder.mName.setText("");
            holder.mHeadImage.setImageURI((String) null);
        }

        holder.mTime.setText(bean.getAddTime());

        //点击头像进入作者主页
        holder.mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when already inside an author page. The "UserId" extra is sent
                // as a string only when the article has an author, and the current screen is then
                // finished unless it is MainActivity.
                if (!(mContext instanceof MainPageActivity)) {
                    Intent intent = new Intent(mContext, MainPageActivity.class);
                    if (bean.getUser() != null) {
                        intent.putExtra("UserId", "" + bean.getUser().getUserId());
                    }
                    mContext.startActivity(intent);
                    if (!(mContext instanceof MainActivity)) {
                        mContext.finish();
                    }
                }
            }
        });

        holder.mTitle.setText(bean.getTitle());
        holder.mContent.setText(bean.getContent());

        holder.mDiscussCount.setText("" + bean.getCommentCount());
        holder.mPraiseCount.setText("" + bean.getPraiseCount());

        if (bean.getArticlePhoto() != null) {
            // Stops at the shorter of the photo list and the image slots, so a 5-photo article
            // fills only the 3 slots and the other 2 photos are not shown.
            for (int index = 0; index < bean.getArticlePhoto().size() && index < holder.mImageList.size(); index++) {
                holder.mImageList.get(index).setImageURI(bean.getArticlePhoto().get(index).getPhotoUrl());
            }
        }

        // Writing the Holder back as the tag is what lets view.getTag() return it on the next
        // recycle.
        view.setTag(holder);
        return view;
    }

    /**
     * Builds a Holder for layout type 0 to 3 by looking up that layout's own title, content and
     * image ids. The 0 to 3 image slots added here set mImageList's size, which getView compares
     * against the photo count. Any other type leaves title, content and images unset.
     */
    public Holder initView(int type, View v) {
        Holder holder = new Holder();

        if (0 == type) {//没有照片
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

        // The user bar and social bar ids are looked up the same way for every type, so each of
        // the four layouts must contain them.
        holder.mHeadImage = (SimpleDraweeView) v.findViewById(R.id.user_bar_head);
        holder.mName = (TextView) v.findViewById(R.id.user_bar_name);
        holder.mTime = (TextView) v.findViewById(R.id.user_bar_time);
        holder.mDiscussImage = (ImageView) v.findViewById(R.id.social_bar_discuss);
        holder.mDiscussCount = (TextView) v.findViewById(R.id.social_bar_discuss_count);
        holder.mPraiseImage = (ImageView) v.findViewById(R.id.social_bar_up);
        holder.mPraiseCount = (TextView) v.findViewById(R.id.social_bar_up_count);

        // Recorded so getView can compare it with an article's photo type when a row is recycled.
        holder.mType = type;

        return holder;
    }

    public boolean isAutoLoaded() {
        return isAutoLoaded;
    }

    public void setAutoLoaded(boolean autoLoaded) {
        isAutoLoaded = autoLoaded;
    }

    /**
     * Cached child views of one row, kept in the row's tag so findViewById runs only when a layout
     * is inflated.
     */
    class Holder {
        ViewGroup mGroup;

        ViewPager mViewPager;

        /**
         * One entry per image slot of the inflated layout, in display order.
         */
        List<SimpleDraweeView> mImageList = new ArrayList<>();

        SimpleDraweeView mHeadImage;
        TextView mName;
        TextView mTime;

        TextView mTitle;
        TextView mContent;

        ImageView mDiscussImage;
        TextView mDiscussCount;
        ImageView mPraiseImage;
        TextView mPraiseCount;

        int mType;
    }
}
