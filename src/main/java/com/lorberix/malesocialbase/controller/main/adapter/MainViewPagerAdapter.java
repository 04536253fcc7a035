/*
 * Serves a fixed list of ready-made page views to a ViewPager. Pages are only appended or all
 * dropped together. Every page is reported as changed, so the pager throws away its pages and asks
 * for them again on each notify.
 */
package com.lorberix.malesocialbase.controller.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel, in the order the pages are added, so page i belongs to tag i.
 */
public class MainViewPagerAdapter extends PagerAdapter {

    /**
     * The adapter hands out these same view objects; a view can sit in only one parent at a time.
     */
    private List<View> mViews = new ArrayList<>();

    /**
     * The caller notifies after adding.
     */
    public void addView(View page) {
        // Appended at the end, so the page gets the next index.
        mViews.add(page);
    }

    /**
     * Drops every page and notifies at once, so an empty tag list also empties the pager.
     */
    public void refreshViews() {
        mViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key object, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mViews.get(position);
        // Adds the stored view itself; if it still had a parent the add would throw.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it in mViews, so it can be attached again later.
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after every change, since refreshViews replaces them all.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
