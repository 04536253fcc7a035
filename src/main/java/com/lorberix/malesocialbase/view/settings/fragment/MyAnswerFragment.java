/*
 * Shows the signed-in user's answers in a load-more list. The view is inflated, an empty-state
 * layout is attached beside the list, and one page is requested from SettingsManager for the
 * current user id. A non-empty page replaces the adapter's rows and advances mPageNow. A null,
 * empty, failed or thrown response calls onNoDataLoaded on the list instead. Tapping a row opens
 * QuestionDetailActivity for that row's article, looked up in the adapter's own list, so the
 * adapter must hold exactly the rows on screen.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.adapter.MyAnswerAdapter;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.settings.MyAnswerBean;
import com.lorberix.malesocialbase.model.settings.MyAnswerBeanList;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MyAnswerFragment extends BaseFragment {
    private LoadMoreListView mListView;
    private MyAnswerAdapter mAdapter;
    /**
     * Page number sent with each request, starting at 1 and raised only after a non-empty page
     * arrives.
     */
    private int mPageNow=1;
    private boolean isScrolling;
    /**
     * Empty list handed to the adapter at setup, so the list has no rows until the first response.
     */
    private List<MyAnswerBean>mList=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_ask_answer_collection,container, false);
        initView(v);
        return v;
    }
    private void initView(View v){
        mListView= (LoadMoreListView) v.findViewById(R.id.my_ask_answer_collection_list);
        View emptyView =View.inflate(getActivity(), R.layout.layout_empty_my_answer,null);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        // An AdapterView only toggles the visibility of its empty view, so the view is added to
        // the list's parent first or it would never appear.
        mListView.setEmptyView(emptyView);
        mAdapter=new MyAnswerAdapter();
        mAdapter.addList(mList);
        mListView.setAdapter(mAdapter);
        // The request is sent only after the adapter is attached, because the success callback
        // writes into mAdapter and mListView.
        getMyAnswer(User.getInstance().getUser().getUserId());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    // Position indexes the adapter's list directly; tapping the third row
                    // (position 2) sends that bean's article id under "ArticleId".
                    intent.putExtra("ArticleId", mAdapter.getList().get(position).getArticleId());
                    startActivity(intent);
            }
        });
    }

    private void getMyAnswer(int userId){


        // The user id is turned into a string by concatenation (42 becomes "42"), and the host
        // activity is cast to BaseActivity, so this fragment needs such a host.
        SettingsManager.getMyAnswer((BaseActivity) getActivity(), "" + userId, mPageNow, new HttpUiCallBack<MyAnswerBeanList>() {
            @Override
            public void onSuccess(BaseActivity activity, MyAnswerBeanList result) {
                    // Null is tested first, so the short-circuit keeps getCatlist from being
                    // called on a missing result.
                    if(result==null||result.getCatlist().isEmpty()){
                        mListView.onNoDataLoaded();
                    }else {
                        // Clearing before adding makes each page replace the shown rows rather
                        // than append to them.
                        mAdapter.clearList();
                        mAdapter.addList(result.getCatlist());
                        mAdapter.notifyDataSetChanged();
                        mPageNow++;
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
