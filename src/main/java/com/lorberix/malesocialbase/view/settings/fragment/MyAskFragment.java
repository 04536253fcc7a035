/*
 * Shows the signed-in user's questions in a load-more list, built the same way as the answers
 * list. An empty-state view is attached, the adapter starts from mList, and one page is fetched
 * for the current user id. On a non-empty page, mList is cleared, the page is added to the adapter
 * and mPageNow advances. Any other outcome calls onNoDataLoaded. A row tap opens
 * QuestionDetailActivity with the article id of the matching row in the adapter's list.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.adapter.MyAskAdapter;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.settings.MyAskBean;
import com.lorberix.malesocialbase.model.settings.MyAskBeanList;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyAskFragment extends BaseFragment {
    private LoadMoreListView mListView;
    private MyAskAdapter mAdapter;
    /**
     * Request page, starting at 1 and raised after each non-empty result.
     */
    private int mPageNow=1;
    private boolean isScrolling;
    /**
     * List handed to the adapter at setup and cleared on each successful load.
     */
    private List<MyAskBean>mList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_ask_answer_collection,container, false);
        initView(v);
        return v;
    }
    private void initView(View v){
        mListView= (LoadMoreListView) v.findViewById(R.id.my_ask_answer_collection_list);
        View emptyView =View.inflate(getActivity(), R.layout.layout_empty_my_ask,null);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        // The empty view must sit in the hierarchy before setEmptyView can show it, so it is added
        // to the list's parent first.
        mListView.setEmptyView(emptyView);
        mAdapter=new MyAskAdapter();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Intent intent=new Intent(getActivity(), QuestionDetailActivity.class);
                // Reads the tapped row from the adapter's list by position, so the adapter must
                // hold the rows being shown.
                intent.putExtra("ArticleId",mAdapter.getList().get(position).getArticleId());
                startActivity(intent);
            }
        });
        mAdapter.addList(mList);
        mListView.setAdapter(mAdapter);
        // Loads the first page once the adapter is attached, since the callback updates both the
        // adapter and the list.
        getMyAskList(User.getInstance().getUser().getUserId());

    }

    private void getMyAskList(int userId){
        // The int id is sent as a string ("" + 7 gives "7") together with the current page.
        SettingsManager.getMyAskList((BaseActivity) getActivity(), "" + userId, mPageNow, new HttpUiCallBack<MyAskBeanList>() {
            @Override
            public void onSuccess(BaseActivity activity, MyAskBeanList result) {
                // Null is tested before getCatlist, so an absent result never has the method
                // called on it.
                if (result == null||result.getCatlist().isEmpty()) {
                    mListView.onNoDataLoaded();
                } else {
                    // Clears mList, the list passed to the adapter at setup, before the new page
                    // is added.
                    mList.clear();
                    mAdapter.addList(result.getCatlist());
                    mAdapter.notifyDataSetChanged();
                    mPageNow++;
                }
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // Failure and exception both end loading with the same signal as an empty page.
                mListView.onNoDataLoaded();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                mListView.onNoDataLoaded();
            }
        });
    }

}
