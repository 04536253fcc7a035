/*
 * A list view with a footer row that is hidden at first and shows either a loading hint or an
 * end-of-list hint. Callers call onDataLoading to show the loading hint and notify the listener
 * that loads the next batch. They then call onDataReady to hide the footer, or onNoDataLoaded when
 * nothing more remains. An optional flag makes the list measure its full height.
 */
package com.lorberix.uikit.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberix.uikit.R;

public class LoadMoreListView extends ListView {

    private View                    mLoadMoreView;
    private TextView                mLoadMoreHint;
    private OnDataLoadingListener   mListener;
    private boolean                 hasScrollView;

    public void setOnDataLoadingListener(OnDataLoadingListener listener) {
        mListener = listener;
    }

    public LoadMoreListView(Context context) {
        super(context);
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListView);
        // Reads the has_scroview attribute, which is false when absent.
        hasScrollView = typedArray.getBoolean(R.styleable.LoadMoreListView_has_scroview,false);
        typedArray.recycle();
        initView();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListView);
        hasScrollView =  typedArray.getBoolean(R.styleable.LoadMoreListView_has_scroview,false);
        typedArray.recycle();
        initView();
    }

    public void setScrollView(boolean hasScrollView){
        this.hasScrollView = hasScrollView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        if(hasScrollView){
            // With the flag set, the height is measured AT_MOST the largest size a MeasureSpec can
            // hold, so the list sizes itself to all its rows instead of the parent's limit.
            expandSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void initView() {
        mLoadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_hint, null);
        mLoadMoreHint = (TextView) mLoadMoreView.findViewById(R.id.load_more_text);
        // The footer is added and then hidden, so an idle list shows no extra row.
        addFooterView(mLoadMoreView);
        mLoadMoreView.setVisibility(View.GONE);
    }

    public void onDataReady() {
        mLoadMoreView.setVisibility(View.GONE);
    }

    public void onDataLoading() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreHint.setText("正在加载更多帖子...");
        if (mListener != null) {
            mListener.loading();
        }
    }

    /**
     * Unlike onDataLoading, this does not call the listener.
     */
    public void onNoDataLoaded() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreHint.setText("· 星语乐园良心出品 ·");
    }

    public void addLoadMoreView(View view) {
        // Replaces the footer, and later calls to show or hide it act on the new view.
        removeFooterView(mLoadMoreView);
        addFooterView(view);
        mLoadMoreView = view;
    }

    public View getLoadMoreView(){
        return mLoadMoreView;
    }

    public interface OnDataLoadingListener {
        void loading();
    }
}
