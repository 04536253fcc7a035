/*
 * Shows the followed-article feed as a paged list. Entries cached under "Focus" appear first, then
 * page 1 is requested. Later pages are requested when the user scrolls to the bottom, and a
 * pull-to-refresh restarts paging from page 1. mPageCount is shared by every request path and
 * always names the next page to ask for; the success callback also uses it to tell a first-page
 * answer from a later one. onScroll both triggers load-more and drives the scroll-to-top icon. A
 * registered user-info observer keeps the title bar's right button in step with guest status.
 */
package com.lorberix.malesocialbase.view.focus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.focus.adapter.FocusListViewAdapter;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.RefreshFrameLayout;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.storage.StorageManager;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.title.Title;

import java.util.ArrayList;
import java.util.List;

public class FocusFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Backing rows for the adapter; every change to it is followed by notifyDataSetChanged so the
     * list redraws.
     */
    private List<ArticleBean> mTutorList = new ArrayList<>();
    private FocusListViewAdapter mListViewAdapter;
    private UserBean mUser;
    private LoadMoreListView mMainList;
    private ImageView mScrollToIcon;
    /**
     * Runs on user-info updates: stores the new user and shows the title's right button only for a
     * guest; unlike onResume it does not check which tab is selected.
     */
    private UserInfoObserver mObserver = new UserInfoObserver() {
        @Override
        public void updateInfo(UserBean user) {
            mUser = user;
            if (getActivity() != null) {
                Title title = ((MainActivity) getActivity()).getTitleBar();
                if (User.getInstance().isGuest()) {
                    title.showRight();
                } else {
                    title.hideRight();
                }
            }
        }
    };
    /**
     * Next page to request, starting at 1; each request path advances it right after sending,
     * whether or not the request later succeeds.
     */
    private int mPageCount = 1;
    /**
     * Last first-visible index above zero, compared in handleScrollView to tell scrolling up from
     * scrolling down.
     */
    private int mOldVisibleItem;
    private boolean isScrolling;
    /**
     * Item count at which load-more last fired, so reaching the bottom with the same count
     * triggers only once.
     */
    private int mCurrentItem = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        // The list and adapter must exist before the cache load, because that load calls
        // notifyDataSetChanged on the adapter.
        addListView(view);
        loadArticleFromStorage();
        // Requests page 1 without a waiting view; the counter then becomes 2 for the next load.
        getArticleList(mPageCount, "" + User.getInstance().getUser().getUserId(), false);
        mPageCount++;
        registerUserInfoObserver(mObserver);
        return view;
    }

    private void loadArticleFromStorage() {
        ArticleListBean bean = StorageManager.getInstance(getActivity()).getBean("Focus", ArticleListBean.class);
        // A missing or empty cached list leaves the rows untouched.
        if (null != bean) {
            if (null != bean.getCatlist() && !bean.getCatlist().isEmpty()) {
                mTutorList.addAll(bean.getCatlist());
                mListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    private void addListView(View view) {
        mMainList = (LoadMoreListView) view.findViewById(R.id.main_list);
        mScrollToIcon = (ImageView) view.findViewById(R.id.focus_scroll_2_top_icon);
        mScrollToIcon.setVisibility(View.GONE);
        mMainList.setOnDataLoadingListener(new LoadMoreListView.OnDataLoadingListener() {
            @Override
            public void loading() {
                getArticleList(mPageCount, "" + User.getInstance().getUser().getUserId(), false);
                mPageCount++;
            }
        });
        // The empty view is attached to the list's parent so it is in the layout when setEmptyView
        // shows it in place of an empty list.
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_follow, null);
        ((ViewGroup) mMainList.getParent()).addView(emptyView);
        mMainList.setEmptyView(emptyView);
        mMainList.setOnScrollListener(this);
        ((RefreshFrameLayout) view.findViewById(R.id.main_fresh_layout)).setRefreshBeginListener(new RefreshFrameLayout.RefreshBeginListener() {
            @Override
            public void onRefreshBegin() {
                // Restarts paging: rows are cleared and the cached page is shown again until page
                // 1 answers.
                mPageCount = 1;
                mTutorList.clear();
                loadArticleFromStorage();
                getArticleList(mPageCount, "" + User.getInstance().getUser().getUserId(), false);
                mPageCount++;
            }
        });
        ((RefreshFrameLayout) view.findViewById(R.id.main_fresh_layout)).setCheckRefreshListView(mMainList);
        mMainList.setOnItemClickListener(this);
        mScrollToIcon.setOnClickListener(this);
        mListViewAdapter = new FocusListViewAdapter(getActivity());
        mListViewAdapter.setArticleList(mTutorList);
        mMainList.setAdapter(mListViewAdapter);
    }

    private void getArticleList(int pageNow, String userId, boolean shouldShowWaitingView) {
        ArticleManager.getArticleList((BaseActivity) getActivity(), null, "3", "" + pageNow, userId, shouldShowWaitingView,
                new HttpUiCallBack<ArticleListBean>() {
                    // mPageCount was advanced when the request went out, so a value of 2 here
                    // means a page-1 answer, as with the first load or a refresh; any later page
                    // just appends.
                    @Override
                    public void onSuccess(BaseActivity activity, ArticleListBean result) {
                        // first page replaces the cached entries and is the one kept in the cache
                        if (2 == mPageCount) {
                            mTutorList.clear();
                            StorageManager.getInstance(getActivity()).putBean("Focus", result);
                        }
                        mTutorList.addAll(result.getCatlist());
                        mListViewAdapter.notifyDataSetChanged();
                        // A page with fewer than 3 entries is treated as the last one; for
                        // example, 2 entries stop further loading.
                        if (result.getCatlist().size() < 3) {
                            mMainList.onNoDataLoaded();
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        // On failure or exception, paging is stopped for now and the list redraws
                        // with the rows it already has.
                        mMainList.onNoDataLoaded();
                        mListViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        mMainList.onNoDataLoaded();
                        mListViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions at or past the end of mTutorList, and null entries, open nothing.
        if (position < mTutorList.size()) {
            ArticleBean bean = mTutorList.get(position);
            if (null != bean) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("ArticleId", bean.getArticleId());
                intent.putExtra("ChannelId", bean.getCategoryId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Title title = ((MainActivity) getActivity()).getTitleBar();
        // The title button is adjusted only when tab index 1 is selected, so this fragment leaves
        // the bar alone while another tab is shown.
        if (1 == ((MainActivity) getActivity()).getTabIndex()) {
            if (User.getInstance().isGuest()) {
                title.showRight();
            } else {
                title.hideRight();
            }
        }

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only finger-driven or fling scrolling counts, which gates load-more in onScroll.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
            isScrolling = true;
        } else {
            isScrolling = false;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (absListView instanceof LoadMoreListView) {
            handleScrollView(firstVisibleItem);
            LoadMoreListView mainListView = (LoadMoreListView) absListView;
            // Fires load-more when the last visible position reaches the final item and the count
            // differs from the last trigger; for example, with 20 items and position 19 visible it
            // fires once, then waits until the count changes.
            if (mainListView.getLastVisiblePosition() > totalItemCount - 2 && mCurrentItem != totalItemCount && isScrolling) {
                mainListView.onDataLoading();
                mCurrentItem = totalItemCount;
            } else {
                mainListView.onNoDataLoaded();
            }

        }
    }

    private void handleScrollView(int firstVisibleItem) {
        // At the top the icon is hidden and mOldVisibleItem is left as it was.
        if (firstVisibleItem <= 0) {
            mScrollToIcon.setVisibility(View.GONE);
        } else {
            // Moving up, for example with the first visible index going from 5 to 3, shows the
            // icon; moving down hides it; an unchanged index keeps its current state.
            if (mOldVisibleItem > firstVisibleItem) {
                mScrollToIcon.setVisibility(View.VISIBLE);
            } else if (mOldVisibleItem < firstVisibleItem) {
                mScrollToIcon.setVisibility(View.GONE);
            }
            mOldVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onClick(View view) {
        if (mScrollToIcon == view) {
            mMainList.smoothScrollToPosition(0);
        }
    }
}
