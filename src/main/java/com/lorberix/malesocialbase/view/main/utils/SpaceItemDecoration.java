/*
 * Gives every RecyclerView item the same fixed inset on all four sides.
 */
package com.lorberix.malesocialbase.view.main.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels around every grid cell, so two neighbours are 2 * space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Edge items also get the inset on their outer sides, so the border around the list is
        // half of an inner gap.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
