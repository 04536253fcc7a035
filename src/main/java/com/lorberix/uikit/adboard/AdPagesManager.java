/*
 * Builds a banner carousel: each add call wraps one image in a full-size page view and stores it,
 * and manage hands a snapshot of those pages to a new pager adapter and rebuilds one dot per page.
 * The page change listener keeps one dot on the selected drawable as the user swipes. Page clicks
 * report the page's index to the listener, which is read at click time and so can be set at any
 * point.
 */
package com.lorberix.uikit.adboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a ViewPager with banner images and a ViewGroup with one indicator dot per image. Add the
 * images first, then call manage(); manage() may be called again after more images are added.
 */
public class AdPagesManager {

    private ViewPager mViewPager;
    private ViewGroup mIndicatorGroup;
    private Context mContext;
    /**
     * Pages in the order added; a page's index here is the position its click reports and the
     * index of its dot.
     */
    private List<View> mImageViews = new ArrayList<View>();
    private List<ImageView> mDots = new ArrayList<ImageView>();
    private ImageClickListener mListener;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position equals the index in mImageViews, so it picks the matching dot
            // directly.
            selectDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public interface ImageClickListener {
        /**
         * position is the index of the image in the order it was added.
         */
        void onClick(View v, int position);
    }

    public AdPagesManager(ViewPager pager, ViewGroup indicatorGroup, Context context) {
        mViewPager = pager;
        mIndicatorGroup = indicatorGroup;
        mContext = context;
    }

    /**
     * Adds a page showing a local drawable.
     */
    public void addImageViewById(int resId) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(resId);
        addPage(imageView);
    }

    /**
     * Adds a page loading the image at url through Fresco. Without an initialised Fresco the page
     * stays an empty ImageView.
     */
    public void addImageViewByUrl(String url) {
        if (Fresco.hasBeenInitialized()) {
            SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
            draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // A null url still adds a blank page, so the page count matches the number of add
            // calls.
            if (url != null) {
                draweeView.setImageURI(url);
            }
            addPage(draweeView);
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addPage(imageView);
        }
    }

    private void addPage(View view) {
        // Captured before the add, so the first page reports 0, the second 1, and so on, whatever
        // changes later.
        final int position = mImageViews.size();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, position);
                }
            }
        });
        mImageViews.add(view);
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets the pager adapter and rebuilds the dots. The dots are hidden when there is at most one
     * image.
     */
    public void manage() {
        mIndicatorGroup.removeAllViews();
        mDots.clear();
        // 6 and 3 dp in pixels; e.g. density 2.0 gives 12-pixel dots with 6 pixels on each side,
        // so dot centres sit 24 pixels apart.
        int size = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        int margin = (int) (3 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mImageViews.size(); i++) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            mIndicatorGroup.addView(dot, params);
            mDots.add(dot);
        }
        mIndicatorGroup.setVisibility(mImageViews.size() > 1 ? View.VISIBLE : View.GONE);

        // The adapter gets a copy, so pages added after this call appear only once manage runs
        // again.
        mViewPager.setAdapter(new AdPagerAdapter(new ArrayList<View>(mImageViews)));
        // Removed first, so repeated manage() calls keep a single listener.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Syncs the dots with the current page right away, because the listener only fires on
        // later page changes.
        selectDot(mViewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // Every dot is reset on each call; a position outside the list leaves all dots
            // unselected.
            mDots.get(i).setImageResource(i == position ? R.drawable.ad_dot_selected : R.drawable.ad_dot_normal);
        }
    }

    private static class AdPagerAdapter extends PagerAdapter {
        private List<View> mViews;

        AdPagerAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // A view still attached to an old pager (from an earlier manage call) is moved here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mViews, so the pager can add it again when the page comes back.
            container.removeView((View) object);
        }
    }
}
