/*
 * Wires an ItemTouchHelper to the RecyclerView and keeps the list data in step with every drag.
 * The inner callback refuses movement for blocked positions, and on each move step it reorders the
 * DragDropData list before telling the adapter, so data and views agree.
 */
package com.lorberix.uikit.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lorberix.uikit.dragdrop.callback.DragDropData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Long-press drag to reorder the items of a RecyclerView, in all four directions (for grids).
 * Attaches itself in the constructor. Moving an item reorders data.getDatas() in place and notifies
 * the RecyclerView's adapter. Positions added with addInvalidPos can be neither dragged nor
 * dropped onto.
 */
public class DragDropHelper {

    private RecyclerView mRecyclerView;
    private DragDropData mData;
    /**
     * Holds adapter positions, not items, so a block stays with the slot index.
     */
    private List<Integer> mInvalidPositions = new ArrayList<Integer>();
    private ItemTouchHelper mItemTouchHelper;

    public DragDropHelper(RecyclerView recyclerView, DragDropData data) {
        mRecyclerView = recyclerView;
        mData = data;
        mItemTouchHelper = new ItemTouchHelper(new DragCallback());
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * The item at pos stays where it is: it cannot be dragged, and others cannot be dropped on it.
     */
    public void addInvalidPos(int pos) {
        if (!mInvalidPositions.contains(pos)) {
            mInvalidPositions.add(pos);
        }
    }

    private boolean isInvalid(int pos) {
        // NO_POSITION, reported for a holder whose item is being removed or not laid out, is
        // treated like a blocked slot.
        return pos == RecyclerView.NO_POSITION || mInvalidPositions.contains(pos);
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (isInvalid(viewHolder.getAdapterPosition())) {
                // Zero flags means the helper never starts a drag for this holder.
                return makeMovementFlags(0, 0);
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            return !isInvalid(target.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            List datas = mData.getDatas();
            // The size checks guard against a data list shorter than the adapter, where swapping
            // would throw.
            if (isInvalid(from) || isInvalid(to) || datas == null
                    || from >= datas.size() || to >= datas.size()) {
                return false;
            }
            // Swapping step by step keeps the order of the items in between, like a move.
            if (from < to) {
                // Example: [A,B,C,D] from 1 to 3 swaps 1-2 then 2-3, giving [A,C,D,B]; B lands at
                // 3 and C and D shift up one.
                for (int i = from; i < to; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            // Notifying the same from and to lets the adapter animate the move without rebinding,
            // keeping its views in line with the reordered list.
            recyclerView.getAdapter().notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // swipe is not enabled
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A drag starts on a long press, with no separate handle code.
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    }
}
