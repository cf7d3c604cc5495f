package com.dalvofen.periodcalendar.ui.callback;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A simple {@link RecyclerView.OnScrollListener endless scroll listener} for manage datasets which should be load step by step. It just needs to create a callback
 * which gets fired once the list scrolls to the end.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private OnEndReachedListener callback = null;
    private int previousItemCount = 0;
    /**
     * Starts true so the first settle records the current item count before any end check.
     */
    private boolean loading = true;

    public EndlessScrollListener(OnEndReachedListener callback) {
        this.callback = callback;
    }

    /**
     * Acts only when newState is SCROLL_STATE_IDLE. Other states leave the counters untouched.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int visibleItemCount = layoutManager.getChildCount();
        final int totalItemCount = layoutManager.getItemCount();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Idle: the list has stopped, after a fling or after a drag let go without one
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A list refreshed from its first page holds fewer items; counting starts again.
            if (totalItemCount < previousItemCount) {
                previousItemCount = 0;
            }
            // A load counts as finished only once the item count has grown. If it never grows, no
            // further callback fires.
            if (loading && totalItemCount > previousItemCount) {
                loading = false;
                previousItemCount = totalItemCount;
            }

            // Fires within five items of the end. For example, first 10, visible 5 and total 20
            // gives 15 >= 15.
            if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                loading = true;
                if (callback != null) {
                    callback.onEndReached();
                }
            }
        }
    }

    public interface OnEndReachedListener {

        void onEndReached();
    }
}
