/*
 * Holds the row texts of a selection dialog's list and builds one text view per row. Titles only
 * grow by appending; each append refreshes the list at once. Rows reuse their views through a
 * tag-held holder, so scrolling does not look up the text view again.
 */
package com.lorberix.malesocialbase.controller.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of SelectiveDialog's list: one text per row, in the order the titles were added. Callers
 * tell the rows apart by getTitle(position).
 */
public class SelectiveDialogAdapter extends BaseAdapter {

    /**
     * Row i shows mTitles.get(i); duplicates and null titles are kept as they come.
     */
    private List<String> mTitles = new ArrayList<>();

    public SelectiveDialogAdapter() {
    }

    /**
     * Appends a row and refreshes the list.
     */
    public void addTitle(String title) {
        mTitles.add(title);
        // Notifying on each add means adding n titles redraws the list n times.
        notifyDataSetChanged();
    }

    /**
     * null for a position outside the rows.
     */
    public String getTitle(int position) {
        if (position < 0 || position >= mTitles.size()) {
            return null;
        }
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getTitle, an index outside the rows throws instead of returning null.
        return mTitles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift when rows come before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectiveHolder holder;
        // A new row view is inflated only when the list has none to recycle; the holder is tied to
        // it by tag.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_selective_dialog, null);
            holder = new SelectiveHolder();
            holder.mTitleText = (TextView) view.findViewById(R.id.selective_dialog_item_text);
            view.setTag(holder);
        } else {
            // A recycled view already carries its holder from the inflate branch above.
            holder = (SelectiveHolder) view.getTag();
        }
        holder.mTitleText.setText(mTitles.get(i));
        return view;
    }

    private static class SelectiveHolder {
        TextView mTitleText;
    }
}
