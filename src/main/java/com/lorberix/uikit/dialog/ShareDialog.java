/*
 * Dialog offering four share targets that turns a tap on one of them into an int code for
 * OnShareItemClickListener. initView, run by each constructor after the layout is set, finds the
 * four views and registers this dialog as their click handler. onClick matches the tapped view by
 * identity and reports SHARE_WEIXIN, SHARE_FRIEND, SHARE_WEIBO or SHARE_QQ. onCreate stretches the
 * window to match-parent width.
 */
package com.lorberix.uikit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorberix.uikit.R;

public class ShareDialog extends Dialog implements View.OnClickListener{

    private Activity         mContext;
    private View mWeixin;
    private View mFriend;
    private View mWeibo;
    private View mQQ;
    private OnShareItemClickListener mListener;

    /**
     * Codes 0 to 3 are passed to onItemClicked, one for each share view.
     */
    public static final int SHARE_WEIXIN = 0;

    public static final int SHARE_FRIEND = 1;

    public static final int SHARE_WEIBO = 2;

    public static final int SHARE_QQ = 3;

    @Override
    public void onClick(View v) {
        // The listener must be set before any tap, because it is called with no null check.
        if (v == mWeixin) {
            mListener.onItemClicked(SHARE_WEIXIN);
        } else if (v == mFriend) {
            mListener.onItemClicked(SHARE_FRIEND);
        } else if (v == mWeibo) {
            mListener.onItemClicked(SHARE_WEIBO);
        } else if (v == mQQ) {
            mListener.onItemClicked(SHARE_QQ);
        }
    }

    public interface OnShareItemClickListener{
        void  onItemClicked(int type);
    }

    /**
     * Replaces any earlier listener; a tap does not dismiss the dialog, so closing it is up to the
     * listener.
     */
    public void setOnShareItemClickListener(OnShareItemClickListener l){
        mListener = l;
    }

    public ShareDialog(@NonNull Activity context) {
        super(context);
        this.mContext = context;
        setContentView(R.layout.share_dialog);
        initView();
    }

    public ShareDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setContentView(R.layout.share_dialog);
        initView();
    }

    private void initView() {

        // All four ids must exist in share_dialog, or the setOnClickListener calls below fail on
        // null.
        mWeixin = findViewById(R.id.share_weixin);
        mFriend = findViewById(R.id.share_friend);
        mWeibo = findViewById(R.id.share_weibo);
        mQQ = findViewById(R.id.share_qq);

        mWeixin.setOnClickListener(this);
        mFriend.setOnClickListener(this);
        mWeibo.setOnClickListener(this);
        mQQ.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        mContext.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
    }

}
