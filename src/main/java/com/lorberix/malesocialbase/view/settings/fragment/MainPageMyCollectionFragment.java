/*
 * Pages through the collection of the user named by the host's UserId extra and opens a tapped
 * item in DetailActivity. onCreateView requests the first page right after setting up the views;
 * loadMoreCollection, called from outside, marks the list as loading and requests the next page.
 * mPageNow and mListBean are shared between the request callback and the click handler. Each
 * non-empty page advances the page number and is appended to both mListBean and the adapter, so
 * their positions stay aligned.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.adapter.MyCollectionAdapter;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.model.settings.MyCollectionBean;
import com.lorberix.malesocialbase.model.settings.MyCollectionBeanList;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MainPageMyCollectionFragment extends BaseFragment {
    private LoadMoreListView mListView;

    private MyCollectionAdapter mAdapter;

    /**
     * 1-based number of the next page to request; it advances only when a page comes back
     * non-empty, so a failed or empty request is retried later with the same page.
     */
    private int mPageNow = 1;
    private String mUserId;

    private List<MyCollectionBean> mListBean = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_page, container, false);
        mUserId = getActivity().getIntent().getStringExtra("UserId");
        initView(v);
        // Runs after initView, because the callback uses mListView and mAdapter.
        getCollectionList();
        return v;
    }

    /**
     * 为ListView准备数据.
     */
    public void loadMoreCollection() {
        // The loading state is shown before the request, and each callback outcome other than a
        // non-empty page ends it with onNoDataLoaded.
        mListView.onDataLoading();
        getCollectionList();
    }

    private void initView(View v) {
        mListView = (LoadMoreListView) v.findViewById(R.id.main_page_list);
        mAdapter = new MyCollectionAdapter(getActivity());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions outside the loaded beans, such as an extra footer row, are ignored.
                if (position < mListBean.size() && position >= 0) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    MyCollectionBean bean = mListBean.get(position);
                    // The item's cid and ctype are sent as the ArticleId and ChannelId extras, and
                    // this screen is then finished.
                    intent.putExtra("ArticleId", bean.getCid());
                    intent.putExtra("ChannelId", bean.getCtype());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

    }

    private void getCollectionList() {
        // The fixed string "2" is sent on every request along with the user id and page number.
        SettingsManager.getMyCollection((BaseActivity) getActivity(), mUserId, "2", mPageNow,
                new HttpUiCallBack<MyCollectionBeanList>() {
                    @Override
                    public void onSuccess(BaseActivity activity, MyCollectionBeanList result) {
                        // For example, after pages 1 and 2 return items mPageNow is 3, and an
                        // empty page 3 leaves it at 3 and ends loading.
                        if (result != null && !result.getCatlist().isEmpty()) {
                            mPageNow++;
                            mListBean.addAll(result.getCatlist());
                            mAdapter.addList(result.getCatlist());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mListView.onNoDataLoaded();
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        mListView.onNoDataLoaded();
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        mListView.onNoDataLoaded();
                    }
                });
    }
}
