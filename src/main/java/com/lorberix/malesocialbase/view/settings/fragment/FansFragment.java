/*
 * Lists the followers of the user whose id comes from the host activity's UserId extra, and opens
 * a tapped follower's main page. onCreateView reads the id, builds the list and sends the request.
 * On success the returned beans feed both the adapter and mBeanList, which onItemClick indexes by
 * row position, and the count is written into the host's title line. The host is cast to
 * BaseActivity for the request and to FansFocusesActivity for the title, so it must be both.
 */
package com.lorberix.malesocialbase.view.settings.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.settings.adapter.FansFocusesAdapter;
import com.lorberix.malesocialbase.controller.settings.manager.SettingsManager;
import com.lorberix.malesocialbase.model.settings.FansFocusesBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.settings.activity.FansFocusesActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.List;

public class FansFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private LoadMoreListView mListView;
    private FansFocusesAdapter mAdapter;

    /**
     * Holds the followers received, in the order they were handed to the adapter, so a row
     * position maps to its bean.
     */
    private List<FansFocusesBean> mBeanList = new ArrayList<>();
    private String mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_focuses, container, false);
        mUserId = getActivity().getIntent().getStringExtra("UserId");
        initView(v);
        return v;
    }

    private void initView(View v)
    {
        mListView = (LoadMoreListView) v.findViewById(R.id.focuses_list_view);
        mAdapter = new FansFocusesAdapter();
        mListView.setAdapter(mAdapter);
        getMyFollowerList(mUserId);

        mListView.setOnItemClickListener(this);
    }

    private void getMyFollowerList(String userId)
    {
        SettingsManager.getMyFollowerList((BaseActivity) getActivity(), userId,
                new HttpUiCallBack<List<FansFocusesBean>>()
                {
                    @Override
                    public void onSuccess(BaseActivity activity, List<FansFocusesBean> result)
                    {
                        // The same result is given to the adapter and appended to mBeanList; the
                        // focused flag is then set on those same bean objects after the adapter
                        // was notified.
                        mAdapter.setList(result);
                        mBeanList.addAll(result);
                        mAdapter.notifyDataSetChanged();

                        for (FansFocusesBean bean : result)
                        {
                            bean.setFocused(true);
                        }

                        //解析数据改变标题。
                        ((FansFocusesActivity) getActivity())
                                .setFollowersNumber("共有" + result.size() + "位粉丝");
                    }

                    // A failure reported by the server is shown as having no followers, while an
                    // exception closes the screen instead.
                    @Override
                    public void onFailure(BaseActivity activity, String tip)
                    {
                        ((FansFocusesActivity) getActivity()).setFollowersNumber("你还没有粉丝");
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e)
                    {
                        getActivity().finish();

                        MaleToast.showFailureMsg(getActivity(), "关注列表获取失败");
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The tapped row's user id goes into the same UserId extra this fragment reads, so the
        // main page opens for that follower; this screen is then finished.
        Intent intent = new Intent(ContextHolder.getApplicationContext(), MainPageActivity.class);
        intent.putExtra("UserId", mBeanList.get(position).getUserId() + "");
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
