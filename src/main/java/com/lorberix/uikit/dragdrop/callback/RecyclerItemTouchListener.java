/*
 * Feeds every touch the RecyclerView sees through a GestureDetector that recognises taps and long
 * presses; its callbacks find the child under the touch and pass that child's holder and adapter
 * position to the abstract onItemClick and onLongClick that subclasses implement.
 */
package com.lorberix.uikit.dragdrop.callback;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView into item callbacks with the item's adapter
 * position. Touches that hit no item are ignored. Never consumes the touch stream, so scrolling and
 * dragging keep working.
 */
public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    public RecyclerItemTouchListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        RecyclerView.ViewHolder vh = findViewHolder(e);
                        // NO_POSITION, for an item being removed or not yet laid out, is skipped
                        // so subclasses always get a real position.
                        if (vh != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onItemClick(vh, e, vh.getAdapterPosition());
                        }
                        // The return value only answers the detector; it does not stop the
                        // RecyclerView from handling the touch.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView.ViewHolder vh = findViewHolder(e);
                        if (vh != null && vh.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            onLongClick(vh, e, vh.getAdapterPosition());
                        }
                    }
                });
    }

    private RecyclerView.ViewHolder findViewHolder(MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        return mRecyclerView.getChildViewHolder(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event, including the down that starts a gesture, goes to the detector here, as it
        // needs the full stream to tell a tap from a long press.
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves the events to the RecyclerView and to other touch listeners such
        // as an ItemTouchHelper.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, MotionEvent e, int position);

    public abstract void onLongClick(RecyclerView.ViewHolder vh, MotionEvent e, int position);
}
