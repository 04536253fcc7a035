/*
 * Shows the signed-in user's saved items in a load-more list. mList mirrors the latest page, and
 * taps read from it to build the detail intent. The empty-state view is attached to the list's
 * parent, and one page is requested for the current user id with a fixed "1" argument. A non-empty
 * page advances mPageNow, replaces mList and is added to the adapter. A null, empty, failed or
 * thrown result calls onNoDataLoaded. A tap opens QuestionDetailActivity with the item's cid as
 * "ArticleId" and its ctype as "ChannelId".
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
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.settings.MyCollectionBean;
import com.lorberix.malesocialbase.model.settings.MyCollectionBeanList;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends BaseFragment {
    private LoadMoreListView mListView;
    private MyCollectionAdapter mAdapter;
    /**
     * Page sent with each request, starting at 1.
     */
    private int mPageNow=1;
    /**
     * Copy of the current page's beans, used by the click handler to find the tapped item.
     */
    private List<MyCollectionBean>mList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_ask_answer_collection,container, false);
        initView(v);
        return v;
    }
    private void initView(View v){
        mListView= (LoadMoreListView) v.findViewById(R.id.my_ask_answer_collection_list);
        View emptyView =View.inflate(getActivity(), R.layout.layout_empty_my_collection,null);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        // Adding the empty view to the parent is required, because setEmptyView only toggles its
        // visibility.
        mListView.setEmptyView(emptyView);
        mAdapter=new MyCollectionAdapter(getActivity());
        mAdapter.addList(mList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), QuestionDetailActivity.class);
                // Looks up the tapped item in mList, not the adapter, so mList must stay in step
                // with what the adapter shows.
                MyCollectionBean bean= mList.get(position);
                intent.putExtra("ArticleId", bean.getCid());
                // Besides the article id, the item's type goes under "ChannelId", unlike the ask
                // and answer lists.
                intent.putExtra("ChannelId", bean.getCtype());
                startActivity(intent);
            }
        });
        mListView.setAdapter(mAdapter);
        getMyCollection(User.getInstance().getUser().getUserId());

    }

    private void getMyCollection(int userId){
        // The user id becomes a string ("" + 15 gives "15"), and the literal "1" is always passed,
        // whatever the page.
        SettingsManager.getMyCollection((BaseActivity) getActivity(), "" + userId, "1", mPageNow, new HttpUiCallBack<MyCollectionBeanList>() {
            @Override
            public void onSuccess(BaseActivity activity, MyCollectionBeanList result) {
                // Only a present, non-empty page changes state; the null test comes first so
                // getCatlist is never called on null.
                if(result!=null&&!result.getCatlist().isEmpty()) {
                    mPageNow++;
                    // mList is cleared and refilled, so the click lookup sees only the latest
                    // page.
                    mList.clear();
                    mList.addAll(result.getCatlist());
                    mAdapter.addList(result.getCatlist());
                    mAdapter.notifyDataSetChanged();
                }else{
                    mListView.onNoDataLoaded();
                }
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                // A failed request gives the list the same no-data signal as an empty page.
                mListView.onNoDataLoaded();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                mListView.onNoDataLoaded();
            }
        });
    }
}
