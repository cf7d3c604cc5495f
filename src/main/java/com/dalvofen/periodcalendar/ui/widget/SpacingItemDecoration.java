/*
 * Gives every RecyclerView item the same top and right gap and a left gap chosen by its adapter
 * position; the bottom gap is always 0.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fixed gaps around list items: left, top and right for every item, and leftAfterFirst in place
 * of left for every item but the first (the gap between items of a horizontal list).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int leftAfterFirst;

    public SpacingItemDecoration(int left, int top, int right, int leftAfterFirst) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.leftAfterFirst = leftAfterFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets -1, so it takes the left gap just like the first
        // item.
        outRect.set(position > 0 ? leftAfterFirst : left, top, right, 0);
    }
}
