/*
 * Pull-to-refresh container built on PtrClassicFrameLayout. A pull may start only when the
 * ListView given to setCheckRefreshListView can be pulled down, and each refresh start is
 * forwarded to a RefreshBeginListener. Every constructor installs the same handler, which ends the
 * refresh at once and then calls the listener, so the listener loads data on its own without
 * holding the header open. The list should be set before the first pull, since the pull check
 * reads mListView and it is null until then.
 */
package com.lorberix.malesocialbase.view.base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class RefreshFrameLayout extends PtrClassicFrameLayout {
  /**
   * May be null; then a pull only ends the refresh state and nothing else is notified.
   */
  private RefreshBeginListener mListener;
  /**
   * Used in place of the framework's content view to decide whether the content is at a position
   * where pulling down may begin.
   */
  private ListView mListView;
  public void setRefreshBeginListener(RefreshBeginListener listener) {
    this.mListener = listener;
  }

  public void setCheckRefreshListView(ListView listView) {
    this.mListView = listView;
  }

  public RefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // Ending the refresh before notifying means the header does not wait on whatever work the
        // listener starts.
        refreshComplete();
        if (mListener != null) {
          mListener.onRefreshBegin();
        }
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Passes mListView instead of content, so the test follows the list set through
        // setCheckRefreshListView.
        return checkContentCanBePulledDown(frame, mListView, header);
      }
    });
  }

  /**
   * Installs the same handler as the other two constructors.
   */
  public RefreshFrameLayout(Context context) {
    super(context);
    setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        refreshComplete();
        if (mListener != null) {
          mListener.onRefreshBegin();
        }
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, mListView, header);
      }
    });
  }

  public RefreshFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setPtrHandler(new PtrDefaultHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        refreshComplete();
        if (mListener != null) {
          mListener.onRefreshBegin();
        }
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, mListView, header);
      }
    });
  }

  public interface RefreshBeginListener {
    void onRefreshBegin();
  }
}
