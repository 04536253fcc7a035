/*
 * Shows channel names in a RecyclerView and exposes the same list to the drag-and-drop helper
 * through DragDropData. Both the adapter and the drag code work on the one list object given by
 * setData, so a drag that reorders it changes what is bound. The edit flag only decides whether
 * the remove mark shows. Neither setter refreshes the view, so the caller must notify after each
 * change.
 */
package com.lorberix.malesocialbase.controller.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.uikit.dragdrop.callback.DragDropData;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid cell per channel. It works on the caller's list itself, so the caller sees every
 * removal, addition and drag. In edit mode every cell but the first shows a remove mark.
 */
public class ChannelConfigureAdapter extends RecyclerView.Adapter<ChannelConfigureAdapter.ChannelHolder> implements DragDropData {

    private Context mContext;
    /**
     * An empty list until setData, so the grid shows nothing rather than failing.
     */
    private List<ChannelBean> mData = new ArrayList<>();
    /**
     * Read on every bind; changing it redraws nothing until the caller notifies.
     */
    private boolean isEdit;

    public ChannelConfigureAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the list by reference, not a copy. The caller notifies.
     */
    public void setData(List<ChannelBean> data) {
        mData = data;
    }

    public List<ChannelBean> getData() {
        return mData;
    }

    /**
     * The raw List is the very list the adapter binds, so reordering it moves the cells.
     */
    @Override
    public List getDatas() {
        return mData;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params from XML are lost and are set
        // again below.
        View v = View.inflate(mContext, R.layout.item_channel_configure, null);
        // Full width and natural height, so each cell fills its grid column.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        // Reads the list by position, so the list must not shrink between notify and bind.
        holder.mName.setText(mData.get(position).getCateName());
        // 第一个栏目固定, 不能删除
        holder.mDelete.setVisibility(isEdit && position != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        TextView mName;
        /**
         * The remove mark, shown or hidden on each bind.
         */
        TextView mDelete;

        ChannelHolder(View v) {
            super(v);
            mName = (TextView) v.findViewById(R.id.channel_configure_name);
            mDelete = (TextView) v.findViewById(R.id.channel_configure_delete);
        }
    }
}
