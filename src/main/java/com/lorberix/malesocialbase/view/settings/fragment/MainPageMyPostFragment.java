/*
 * Shows the posts of the user named by the host's UserId extra, one page at a time, and opens a
 * tapped post in DetailActivity. The adapter is given mListBean itself, and getArticleList appends
 * each new page there and notifies the adapter. The data-loading listener registered on the list
 * requests page mPageCount; checkMoreData calls onDataLoading on the list when a user scroll
 * reaches the end, and loadMorePost does the same from outside. mPageCount holds the next page to
 * fetch, and mCurrentItem holds the item count at the last load trigger.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.adapter.MainListViewAdapter;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MainPageMyPostFragment extends BaseFragment
{
    private LoadMoreListView mListView;
    private MainListViewAdapter mAdapter;
    /**
     * Next page number to request; set to 1 before the first request and raised only after a
     * non-empty page.
     */
    private int mPageCount;
    /**
     * Item count when loading was last triggered, so one end-of-list position starts loading only
     * once.
     */
    private int mCurrentItem;
    private boolean isNormalQueried;
    private boolean isFollowQueried;
    /**
     * True only while the user drags or flings, so onScroll calls made while the list sits still
     * or settles never trigger loading.
     */
    private boolean isScrolling;
    private String mUserId;

    private List<ArticleBean> mListBean = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_main_page, container, false);
        mUserId = getActivity().getIntent().getStringExtra("UserId");
        initView(v);
        mPageCount = 1;
        // The page number is sent as a string, together with the fixed string "2" and the user id.
        getArticleList(mPageCount + "", "2");
        return v;
    }

    /**
     * 为ListView准备数据.
     */
    public void loadMorePost()
    {
        mListView.onDataLoading();
    }

    private void initView(View v)
    {
        mListView = (LoadMoreListView) v.findViewById(R.id.main_page_list);
        mAdapter = new MainListViewAdapter(getActivity());
        // The adapter gets this list instance, and no other call passes new posts to it; rows grow
        // by appending to mListBean.
        mAdapter.setArticleList(mListBean);
        mListView.setAdapter(mAdapter);
        mListView.setOnDataLoadingListener(new LoadMoreListView.OnDataLoadingListener()
        {
            @Override
            public void loading()
            {
                // Uses mPageCount at the moment loading fires, so it asks again for the same page
                // until one comes back non-empty.
                getArticleList(mPageCount + "", "2");
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Positions beyond the loaded posts, such as a footer row, do nothing.
                if (position < mListBean.size() && position >= 0)
                {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    ArticleBean bean = mListBean.get(position);
                    intent.putExtra("ArticleId", bean.getArticleId());
                    intent.putExtra("ChannelId", bean.getCategoryId());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    isScrolling = true;
                }
                else
                {
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                checkMoreData(absListView, totalItemCount);
            }
        });
    }

    private void checkMoreData(AbsListView absListView, int totalItemCount)
    {
        if (absListView instanceof LoadMoreListView)
        {
            LoadMoreListView mainListView = (LoadMoreListView) absListView;
            // With 20 items, a last visible position of 19 passes (19 > 18) and 18 does not. After
            // a trigger, mCurrentItem is 20, which blocks another trigger until the item count
            // changes.
            if ((mainListView.getLastVisiblePosition() > totalItemCount - 2)
                    && (mCurrentItem != totalItemCount) && isScrolling)
            {
                mainListView.onDataLoading();
                mCurrentItem = totalItemCount;
            }
            else
            {
                // Any other scroll event calls onNoDataLoaded on the list.
                mainListView.onNoDataLoaded();
            }
        }
    }

    private void getArticleList(String pageCount, String specType)
    {
        SettingsManager.getMyPostList((BaseActivity) getActivity(), pageCount, specType, mUserId,
                new HttpUiCallBack<ArticleListBean>()
                {
                    @Override
                    public void onSuccess(BaseActivity activity, ArticleListBean result)
                    {
                        // A null result or an empty page ends loading and keeps mPageCount, so the
                        // next trigger asks for the same page.
                        if (result == null || result.getCatlist().isEmpty())
                        {
                            mListView.onNoDataLoaded();
                        }
                        else
                        {
                            mListBean.addAll(result.getCatlist());
                            // For example, if pages 1 and 2 each return 10 posts, mListBean holds
                            // 20 items and mPageCount is 3.
                            mAdapter.notifyDataSetChanged();
                            mPageCount++;
                        }
                    }

                    // Failures and exceptions change neither the list nor the page count; they
                    // stop the loading footer as an empty page does.
                    @Override
                    public void onFailure(BaseActivity activity, String tip)
                    {
                        mListView.onNoDataLoaded();
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e)
                    {
                        mListView.onNoDataLoaded();
                    }
                });
    }
}
