/*
 * Builds a bottom sheet in two stages: builder() inflates the layout and creates a full-width
 * dialog pinned to the bottom, and show() turns the items gathered by addSheetItem into rows, one
 * text view each with dividers between them. The item list lives in the object and is only ever
 * added to, while each row's click handler captures its own item and index.
 */
package com.lorberix.malesocialbase.view.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberix.malesocialbase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择菜单: one row per sheet item and a "取消" row below them.
 * <p>
 * Use: new ActionSheetDialog(context).builder().addSheetItem(...).addSheetItem(...).show().
 * A tap on an item dismisses the sheet, then calls that item's listener with the item's index in
 * add order (0 for the first).
 */
public class ActionSheetDialog {

    private Context mContext;
    /**
     * Created in builder(); show() uses it and mContentLayout, so calling show() before builder()
     * throws a NullPointerException.
     */
    private Dialog mDialog;
    private LinearLayout mContentLayout;
    /**
     * Grows with each addSheetItem and is never cleared, so a second show() lays out the earlier
     * items again plus any new ones.
     */
    private List<SheetItem> mSheetItems = new ArrayList<SheetItem>();

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String mColor;

        SheetItemColor(String color) {
            mColor = color;
        }

        public String getColor() {
            return mColor;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * which is the index in add order, not counting the cancel row.
         */
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        // Needs an Activity context for the dialog to show, since a Dialog window needs the
        // activity's window token.
        mContext = context;
    }

    /**
     * Builds the dialog; call it before addSheetItem.
     */
    public ActionSheetDialog builder() {
        // Inflated without a parent, so the layout params are supplied at setContentView below.
        View view = View.inflate(mContext, R.layout.action_sheet_dialog, null);
        mContentLayout = (LinearLayout) view.findViewById(R.id.action_sheet_content);
        TextView cancelText = (TextView) view.findViewById(R.id.action_sheet_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is assigned further down in this method, before any click can arrive.
                mDialog.dismiss();
            }
        });

        mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap outside the sheet closes it without calling any listener.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            // 贴在底部, 宽度铺满
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            // Full screen width, whatever the dialog style says.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * A null color shows the item in blue.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        mSheetItems.add(new SheetItem(text, color, listener));
        return this;
    }

    /**
     * Lays out the items added so far and shows the sheet.
     */
    public void show() {
        setSheetItems();
        mDialog.show();
    }

    private void setSheetItems() {
        // Clears earlier rows so a repeated show() does not stack duplicates.
        mContentLayout.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        // For example, 48 dp at density 2.0 gives 96 px rows.
        int rowHeight = (int) (48 * density);
        for (int i = 0; i < mSheetItems.size(); i++) {
            // Captured per row so each click reports its own position.
            final int index = i;
            final SheetItem item = mSheetItems.get(i);
            // Dividers go only between rows: n items give n - 1 one-pixel lines.
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(mContext.getResources().getColor(R.color.divider_grey));
                mContentLayout.addView(divider, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(mContext);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setGravity(Gravity.CENTER);
            SheetItemColor color = item.color == null ? SheetItemColor.Blue : item.color;
            textView.setTextColor(Color.parseColor(color.getColor()));
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(index);
                    }
                }
            });
            mContentLayout.addView(textView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
