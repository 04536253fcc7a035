/*
 * Dialog holding a single ListView from the selective_dialog layout, which callers fill through
 * getListView. Each constructor sets the layout and finds the list right away, so getListView
 * returns the list before the dialog is shown. onCreate then widens the window to full width.
 */
package com.lorberix.uikit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.lorberix.uikit.R;

public class SelectiveDialog extends Dialog {

    private ListView mListView;
    private Activity mContext;
    public SelectiveDialog(@NonNull Activity context) {
        super(context);
        this.mContext = context;
        setContentView(R.layout.selective_dialog);
        initView();
    }

    public SelectiveDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setContentView(R.layout.selective_dialog);
        initView();
    }

    protected SelectiveDialog(@NonNull Activity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setContentView(R.layout.selective_dialog);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is changed in onCreate, once the dialog's window is being set up, so the list
        // spans the width of the window's parent.
        Window dialogWindow = getWindow();
        mContext.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
    }

    /**
     * Expects the layout to contain selective_list; if the id is absent, findViewById returns null
     * and getListView returns null.
     */
    private void initView(){
        mListView = (ListView) findViewById(R.id.selective_list);
    }

    public ListView getListView(){
        return mListView;
    }

}
