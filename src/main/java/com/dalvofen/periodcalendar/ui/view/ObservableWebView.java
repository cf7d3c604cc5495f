/*
 * WebView that reports when its content can scroll no further down and keeps touch gestures
 * single-finger and vertical. A WebViewClient installed at construction checks for the bottom once
 * a page finishes, and onScrollChanged checks again after each scroll; both call the
 * ScrollCallback set through setOnScrollChangedCallback. The view registers itself as its own
 * touch listener to drop multi-touch and to pin moving events to their starting x.
 */
package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Callback-based modification of {@link WebView}.
 * <p>
 * Callbacks are provided through {@link ObservableWebView.ScrollCallback}.
 */
public class ObservableWebView extends WebView implements View.OnTouchListener {

    private final int initialMode = 1;
    private ScrollCallback scrollCallback;
    private float touchDownX;

    public ObservableWebView(Context context) {
        super(context);
        initTouchListener();
        initWebViewClient();
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
        initWebViewClient();
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
        initWebViewClient();
    }

    private void initWebViewClient() {
        // This replaces any earlier client; setting another WebViewClient later removes the
        // page-finished check.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A page too short to scroll is already at its bottom, so the callback fires on
                // load as well.
                if (scrollCallback != null && !canScrollVertically(1)) {
                    scrollCallback.onScrolledToBottom();
                }
            }
        });
    }

    private void initTouchListener() {
        setOnTouchListener(this);
        setHorizontalScrollBarEnabled(false);
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // This fires on every scroll change while at the bottom, so the callback can run several
        // times in a row.
        if (scrollCallback != null && !canScrollVertically(1)) {
            scrollCallback.onScrolledToBottom();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event, so gestures with two or more fingers, such as
        // pinches, never reach the WebView.
        if (motionEvent.getPointerCount() > 1) {
            //Multi touch disabled
            return true;
        }

        switch (motionEvent.getAction()) {
            //Keep the touch on the x position where it started
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                // Replacing x with the down position removes horizontal movement; returning false
                // then lets the WebView handle the altered event.
                motionEvent.setLocation(touchDownX, motionEvent.getY());
            default:
                break;
        }

        return false;
    }

    public void setOnScrollChangedCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    public interface ScrollCallback {

        void onScrolledToBottom();
    }
}
