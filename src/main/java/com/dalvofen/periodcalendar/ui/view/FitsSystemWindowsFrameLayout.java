package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * FrameLayout implementation that ignores the top system window inset
 * and re-applies the last insets whenever a child is added.
 */
public class FitsSystemWindowsFrameLayout extends FrameLayout {

    private Rect insets = new Rect();
    private Rect tempInsets = new Rect();

    public FitsSystemWindowsFrameLayout(Context context) {
        super(context);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Re-applies the last stored insets through a copy, so the stored rect stays as received,
        // and through fitSystemWindows below, so the top is left out again. Before any insets
        // arrive, they are all zero.
        super.addView(child, index, params);
        tempInsets.set(insets);
        fitSystemWindows(tempInsets);
    }

    @Override
    protected boolean fitSystemWindows(Rect systemInsets) {
        insets.set(systemInsets);
        // Top stays 0 here. Returning false leaves the insets unconsumed for the rest of the
        // hierarchy.
        Rect myInsets = new Rect();
        myInsets.left = systemInsets.left;
        myInsets.right = systemInsets.right;
        myInsets.bottom = systemInsets.bottom;
        super.fitSystemWindows(myInsets);
        return false;
    }
}
