/*
 * Shows the question list as a paged, pull-to-refresh list with an optional banner header and a
 * scroll-to-top icon. mPageCount always holds the next page to ask for: each request sends it and
 * then increments it, and refresh resets it to 1. A cached copy under the storage key "Question"
 * is shown first, and a page-1 response then replaces the list while later pages append. Each
 * successful page also refetches banners, which rebuild the single list header. Item taps open the
 * detail screen with the header offset removed.
 */
package com.lorberix.malesocialbase.view.questions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.main.manager.BannerManager;
import com.lorberix.malesocialbase.controller.main.manager.UrlManager;
import com.lorberix.malesocialbase.controller.questions.adapter.QuestionListViewAdapter;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.model.main.BannerBean;
import com.lorberix.malesocialbase.model.main.BannerListBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.RefreshFrameLayout;
import com.lorberix.malesocialbase.view.main.activity.MainActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.storage.StorageManager;
import com.lorberix.uikit.adboard.AdPagesManager;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.title.Title;

import java.util.ArrayList;
import java.util.List;

public class QuestionsFragment extends BaseFragment implements View.OnClickListener,
                AdapterView.OnItemClickListener{

    private LoadMoreListView mMainList;
    private QuestionListViewAdapter mListViewAdapter;
    private List<ArticleBean> mQuestionList = new ArrayList<>();
    private UserBean mUser;
    /**
     * Registered in onCreateView; keeps mUser in step with the current user's info.
     */
    private UserInfoObserver mObserver = new UserInfoObserver() {
        @Override
        public void updateInfo(UserBean user) {
            mUser = user;
        }
    };
    private int mPageCount = 1;
    private ImageView mScrollToIcon;
    private BannerListBean mBannerList;
    /**
     * First visible row at the last scroll event; comparing against it tells upward scrolling from
     * downward.
     */
    private int mOldVisibleItem;
    private View mEmptyView;
    private View mBannerView;
    private boolean isScrolling;
    /**
     * Total row count when loading was last triggered, so one list size triggers at most one load;
     * reset to 0 whenever paging restarts.
     */
    private int mCurrentItem = 0;
    public static int QUESTION_POST_REQUEST = 2000;
    public static int QUESTION_POST_RESULT = 2001;
    /**
     * 创建Fragment视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 创建后的Fragment视图
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_questions, container, false);

        addListView(v);

        registerUserInfoObserver(mObserver);
        loadArticleFromStorage();
        // The cached list is shown immediately, then page 1 is requested and the counter advanced
        // to 2, so the next load-more asks for page 2.
        getArticleList(mPageCount, User.getInstance().getUser().getUserId() + "", false);
        mPageCount++;

        return v;
    }

    private void loadArticleFromStorage(){
        // The cache holds whichever response succeeded last, since every successful page
        // overwrites it, not only page 1.
        ArticleListBean bean = StorageManager.getInstance(getActivity()).getBean("Question", ArticleListBean.class);
        if (bean != null && bean.getCatlist() != null && !bean.getCatlist().isEmpty()){
            mQuestionList.addAll(bean.getCatlist());
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    private void addListView(View v){
        mMainList = (LoadMoreListView) v.findViewById(R.id.main_list);
        mScrollToIcon = (ImageView) v.findViewById(R.id.questions_scroll_2_top_icon);
        mScrollToIcon.setOnClickListener(this);

        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_list, null);
        Button tryButton = (Button) emptyView.findViewById(R.id.main_try_again_button);
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry asks again for the page last requested, one below the counter, without
                // advancing it, and shows the waiting view.
                getArticleList(mPageCount - 1, User.getInstance().getUser().getUserId() + "", true);
            }
        });
        ((ViewGroup) mMainList.getParent()).addView(emptyView);
        mMainList.setEmptyView(emptyView);
        mEmptyView = emptyView.findViewById(R.id.empty_list);

        ((RefreshFrameLayout) v.findViewById(R.id.main_fresh_layout)).setRefreshBeginListener(
                new RefreshFrameLayout.RefreshBeginListener() {

                    @Override
                    public void onRefreshBegin() {
                        // Pull-to-refresh empties the list, refills it from cache, then refetches
                        // page 1; the page-1 response clears the list again before adding fresh
                        // items.
                        mPageCount = 1;
                        mCurrentItem = 0;
                        mQuestionList.clear();
                        loadArticleFromStorage();
                        getArticleList(mPageCount, User.getInstance().getUser().getUserId() + "", false);
                        mPageCount++;
                    }
                });
        ((RefreshFrameLayout) v.findViewById(R.id.main_fresh_layout)).setCheckRefreshListView(mMainList);
        mMainList.setOnDataLoadingListener(new LoadMoreListView.OnDataLoadingListener() {
            @Override
            public void loading() {
                // Sends the current counter and then advances it, e.g. page 3 is requested and the
                // counter becomes 4.
                getArticleList(mPageCount, User.getInstance().getUser().getUserId() + "", false);
                mPageCount++;
            }
        });
        mListViewAdapter = new QuestionListViewAdapter(getActivity());
        mListViewAdapter.setQuestionList(mQuestionList);
        mMainList.setAdapter(mListViewAdapter);

        mMainList.setOnItemClickListener(this);

        mMainList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only touch scrolling and flinging count as scrolling, so layout-driven scroll
                // events cannot trigger checkMoreData's load.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleIndex, int visibleNumber, int totalNumber) {
                // The icon hides at the top. Otherwise it appears when the first visible row moves
                // up, hides when it moves down, and stays as it was when the row is unchanged.
                if (firstVisibleIndex <= 0) {
                    mScrollToIcon.setVisibility(View.GONE);
                } else {
                    if (mOldVisibleItem > firstVisibleIndex){
                        mScrollToIcon.setVisibility(View.VISIBLE);
                    } else if (mOldVisibleItem < firstVisibleIndex){
                        mScrollToIcon.setVisibility(View.GONE);
                    }
                    mOldVisibleItem = firstVisibleIndex;

                    checkMoreData(absListView, totalNumber);

                }
            }
        });
    }

    private void initBanner(ListView list, BannerListBean listBean){
        // The previous banner header is removed before a new one is added, so repeated banner
        // fetches leave one header.
        list.removeHeaderView(mBannerView);

        mBannerView = View.inflate(getContext(), R.layout.item_view_pager, null);
        ViewPager viewPager = (ViewPager) mBannerView.findViewById(R.id.ad_pager);
        ViewGroup group = (ViewGroup) mBannerView.findViewById(R.id.view_group);

        list.addHeaderView(mBannerView);
        final AdPagesManager manager = new AdPagesManager(viewPager, group, getContext());
        for(BannerBean bean: listBean.getBannerlist()){
            manager.addImageViewByUrl(bean.getBannerPicUrl());
        }
        manager.setOnImageClickListener(new AdPagesManager.ImageClickListener() {
            @Override
            public void onClick(View v, int position) {
                // The position indexes the same banner list the images were added from, in the
                // same order.
                String clickUrl = listBean.getBannerlist().get(position).getClickUrl();
                // A web page is opened only when UrlManager.parseUrl returns true for the click
                // URL.
                if(UrlManager.parseUrl(getActivity(), clickUrl)) {
                    Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("ClickUrl", clickUrl);
                    startActivity(intent);
                }
            }
        });
        manager.manage();
    }

    @Override
    public void onClick(View view){
        if (mScrollToIcon == view){
            mMainList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Tab index 2 is the tab this fragment sits on; only then is the shared title bar restyled
        // and its right element shown.
        if (2 == ((MainActivity)getActivity()).getTabIndex()) {
            Title title = ((MainActivity) getActivity()).getTitleBar();
            ((MainActivity) getActivity()).setQuestionTitleStyle(title);
            title.showRight();
        }
    }

    private void getArticleList(int pageNow, String userId, boolean shouldShowWaitingView) {
        ArticleManager.getArticleList((BaseActivity) getActivity(), null, "1", pageNow + "",
                userId, shouldShowWaitingView, new HttpUiCallBack<ArticleListBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, ArticleListBean result) {
                        if (result == null) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty first page shows the empty view, while an empty later page
                            // leaves the current list in place.
                            if (result.getCatlist().size() == 0 && 1 == pageNow) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                            // A page-1 response replaces the list, including cached items, rather
                            // than appending to it.
                            if (1 == pageNow)
                                mQuestionList.clear();
                            StorageManager.getInstance(getActivity()).putBean("Question", result);
                            mQuestionList.addAll(result.getCatlist());
                            mListViewAdapter.notifyDataSetChanged();
                            getBanners();
                            // A page with fewer than 3 items is taken as the last one, and the
                            // list is told no more data is loading.
                            if (result.getCatlist().size() < 3) {
                                mMainList.onNoDataLoaded();
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mListViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
        );
    }
    
    private void getBanners(){
        BannerManager.getBanners((BaseActivity)getActivity(), new HttpUiCallBack<BannerListBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, BannerListBean result) {
                        mBannerList = result;
                        initBanner(mMainList, mBannerList);
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        Log.d("", "");
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        Log.d("", "");
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // When banners exist the header takes row 0, so list row 3 maps to question index 2. The
        // bounds check then drops header taps (index -1) and rows past the data.
        if (mBannerList != null && mBannerList.getBannerlist() != null && mBannerList.getBannerlist().size() != 0) {
            position = position - 1;
        }
        if (position >= 0 && position < mQuestionList.size()) {
            ArticleBean bean = mQuestionList.get(position);
            if (bean != null) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("ArticleId", bean.getArticleId());
                startActivity(intent);
            }
        }
    }

    private void checkMoreData(AbsListView absListView, int totalNumber){
        if (absListView instanceof LoadMoreListView){
            LoadMoreListView mainListView = (LoadMoreListView)absListView;
            // Loads only when the last row is visible, e.g. 19 > 20 - 2 with 20 rows, this size
            // has not triggered before and the user is scrolling. The count is then recorded, so
            // later events at 20 rows fall to onNoDataLoaded.
            if (mainListView.getLastVisiblePosition() > totalNumber - 2 && mCurrentItem != totalNumber && isScrolling) {
                mainListView.onDataLoading();
                mCurrentItem = totalNumber;
            } else {
                mainListView.onNoDataLoaded();
            }
        }
    }

    /**
     * Restarts paging at page 1 with the waiting view but does not clear the list; the page-1
     * response replaces it in onSuccess.
     */
    public void postRefresh(){
        mPageCount = 1;
        mCurrentItem = 0;
        getArticleList(mPageCount, User.getInstance().getUser().getUserId() + "", true);
        mPageCount++;
    }


}
