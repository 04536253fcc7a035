/*
 * Lets the user edit their channel list in two three-column grids: the top grid holds the user's
 * channels (mTagNameList) and the bottom grid holds channels not yet chosen. Both lists arrive as
 * intent extras, and onCreate filters the full list down before initView binds the grids. Tapping
 * a bottom item appends it to the top list. In edit mode, tapping a top item moves it to the front
 * of the bottom list. Outside edit mode, tapping a top item returns its index and the list to
 * MainFragment. Back or the title bar's left button returns just the list.
 */
package com.lorberix.malesocialbase.view.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.adapter.ChannelConfigureAdapter;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.main.fragment.MainFragment;
import com.lorberix.malesocialbase.view.main.utils.SpaceItemDecoration;
import com.lorberix.uikit.dragdrop.DragDropHelper;
import com.lorberix.uikit.dragdrop.callback.RecyclerItemTouchListener;
import com.lorberix.uikit.title.Title;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelConfigureActivity extends BaseActivity {

    private RecyclerView myRecyclerView;
    private ChannelConfigureAdapter myAdapter;
    private RecyclerView sysRecyclerView;
    private ChannelConfigureAdapter sysAdapter;
    private TextView tv_complete;
    private DragDropHelper dragHelper;
    /**
     * The user's channels, in display order; initView hands it to myAdapter, and both result paths
     * send this list back.
     */
    private List<ChannelBean> mTagNameList = new ArrayList< >();
    /**
     * Channels the user has not chosen; makeRecommendList fills it and leftTag trims it before it
     * becomes sysAdapter's data.
     */
    private List<ChannelBean> mAllChannelList = new ArrayList< >();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_configure);
        super.setTitleName("自定义栏目");

        // Both extras must be present, since a null list makes the addAll and makeRecommendList
        // calls below throw.
        ArrayList<ChannelBean> channelBeanArrayList = getIntent().getParcelableArrayListExtra("TagBarList");
        ArrayList<ChannelBean> channelBeanAllTagList = getIntent().getParcelableArrayListExtra("AllTagList");
        mTagNameList.addAll(channelBeanArrayList);
        makeRecommendList(channelBeanArrayList,channelBeanAllTagList);

        // initView must run after the lists are filled, because the adapters take them there, and
        // before the touch listeners, which use the RecyclerViews it looks up.
        initView();

        myRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(myRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, MotionEvent e, int position) {
                // Goes on unless the tap is on position 0 in edit mode, so the first channel can't
                // be moved out; outside edit mode position 0 still opens normally.
                if (position != 0 || !myAdapter.isEdit()) {
                    if (myAdapter.isEdit()) {
                        List<ChannelBean> channelBeanList = myAdapter.getDatas();
                        // Guards against a tap position past the end of the data; e.g. with 5
                        // items, position 2 moves that channel to index 0 of the bottom list and
                        // leaves 4 on top.
                        if (position < channelBeanList.size()) {
                            sysAdapter.getData().add(0, channelBeanList.get(position));
                            myAdapter.getData().remove(position);
                            myAdapter.notifyDataSetChanged();
                            sysAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        // Outside edit mode a tap picks a channel: the activity finishes with
                        // CHANNEL_CONFIGURE_WITH_SET_RESULT, the tapped index and the current
                        // list.
                        Intent intent = new Intent();
                        intent.putExtra("ChannelIndex", position);
                        // The cast holds because mTagNameList is created as an ArrayList.
                        intent.putParcelableArrayListExtra("ChannelArrayList",(ArrayList<? extends Parcelable>) mTagNameList);
                        setResult(MainFragment.CHANNEL_CONFIGURE_WITH_SET_RESULT,intent);
                        finish();
                    }
                }
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh, MotionEvent e, int position) {
                // A long press only switches into edit mode and shows the toggle as "完成"; while
                // already editing it does nothing.
                if (!myAdapter.isEdit()) {
                    myAdapter.setEdit(true);
                    tv_complete.setVisibility(View.VISIBLE);
                    myAdapter.notifyDataSetChanged();
                    tv_complete.setText("完成");
                }


            }
        });

        sysRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(sysRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, MotionEvent e, int position) {
                // The size check skips stale or out-of-range positions; a valid tap appends the
                // channel to the end of the top list.
                if (sysAdapter.getData().size()>position) {
                    ChannelBean channelBean = sysAdapter.getData().get(position);
                    myAdapter.getData().add(channelBean);
                    sysAdapter.getData().remove(position);
                    myAdapter.notifyDataSetChanged();
                    sysAdapter.notifyDataSetChanged();


                }

            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh, MotionEvent e, int position) {

            }
        });

        // 设置拖动的frame，以及限制
        dragHelper = new DragDropHelper(myRecyclerView, myAdapter);
        // Position 0 is the same slot the click handler won't remove in edit mode.
        dragHelper.addInvalidPos(0);
    }

    /**
     * Mutates AllChannelList, which is the intent's list: for each of the user's channels it scans
     * the full list and removes entries whose cateId equals that channel's, then copies what
     * remains into mAllChannelList.
     */
    private void makeRecommendList(List<ChannelBean> MyChannelList,List<ChannelBean> AllChannelList){

        for (int i=0;i<MyChannelList.size();i++)
        {
            ChannelBean bean = MyChannelList.get(i);
            for (int j = 0; j<AllChannelList.size();j++)
            {
                ChannelBean tag = AllChannelList.get(j);
                if (bean.getCateId()==tag.getCateId())
                {
                    AllChannelList.remove(tag);
                }
            }
        }
        mAllChannelList.addAll(AllChannelList);
    }

    private void initView() {

        myRecyclerView = (RecyclerView) findViewById(R.id.myTab_recyclerView);
        // Both grids use three columns and 20 spacing, so items line up between the two lists.
        myRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        myAdapter = new ChannelConfigureAdapter(this);
        myAdapter.setData(mTagNameList);
        myRecyclerView.setAdapter(myAdapter);
        myRecyclerView.addItemDecoration(new SpaceItemDecoration(20));

        sysRecyclerView = (RecyclerView) findViewById(R.id.system_recyClerView);
        sysRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        sysAdapter = new ChannelConfigureAdapter(this);
        sysAdapter.setData(leftTag());
        sysRecyclerView.setAdapter(sysAdapter);
        sysRecyclerView.addItemDecoration(new SpaceItemDecoration(20));

        tv_complete = (TextView) findViewById(R.id.main_tv_complete);
        // Flips the top adapter's edit flag and keeps the label in step: "编辑" while not editing,
        // "完成" while editing.
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAdapter.isEdit()) {
                    myAdapter.setEdit(false);
                    myAdapter.notifyDataSetChanged();
                    tv_complete.setText("编辑");
                } else {
                    myAdapter.setEdit(true);
                    myAdapter.notifyDataSetChanged();
                    tv_complete.setText("完成");
                }

            }
        });


        // The left title button ends the screen through the same path as the back key.
        getTitleBar().setOnFunctionalAreaClickListener(new Title.OnFunctionalAreaClickListener() {
            @Override
            public void onLeftClick(View view) {
                configFinished();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

    }

    /**
     * A second pass after makeRecommendList: it removes any of the user's channels from
     * mAllChannelList by equals, then returns the field itself, so sysAdapter gets that same list.
     */
    private List<ChannelBean> leftTag() {

        Iterator<ChannelBean> i = mTagNameList.iterator();
        while(i.hasNext())
        {
            mAllChannelList.remove(i.next());
        }
        return mAllChannelList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed: returning true keeps the default handler from finishing without a
        // result, while other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            configFinished();

        return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with CHANNEL_CONFIGURE_RESULT and the current list but no index, unlike a plain tap
     * on a channel.
     */
    private void configFinished(){
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ChannelArrayList",(ArrayList<? extends Parcelable>) mTagNameList);
        setResult(MainFragment.CHANNEL_CONFIGURE_RESULT,intent);
        finish();

    }


}
