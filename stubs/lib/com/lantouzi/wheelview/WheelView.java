/*
 * Stand-in for the lantouzi WheelView (not served here): a horizontal picker over text items.
 * A drag, fling or tap moves the selection; the listener hears onWheelItemChanged while it
 * moves and onWheelItemSelected once it settles (selectIndex jumps there and settles).
 */
package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemWidth;
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private OnWheelItemSelectedListener listener;
    private VelocityTracker tracker;
    private float offset;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int selected;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are not read here and text size and item width are fixed, while the real
        // WheelView takes its colours and sizes from styled attributes.
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemWidth = (int) (64 * density);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(List<String> items) {
        this.items = items;
        jump(selected);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void selectIndex(int index) {
        scroller.forceFinished(true);
        jump(index);
        if (listener != null) {
            listener.onWheelItemSelected(this, selected);
        }
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void jump(int index) {
        selected = clamp(index);
        offset = selected * itemWidth;
        invalidate();
    }

    private void moveTo(float px) {
        offset = Math.max(0, Math.min(px, (items.size() - 1) * itemWidth));
        int index = Math.round(offset / itemWidth);
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onWheelItemChanged(this, index);
            }
        }
        invalidate();
    }

    private void settle(int index) {
        scroller.startScroll((int) offset, 0, clamp(index) * itemWidth - (int) offset, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveTo(offset + lastX - x);
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    tracker.computeCurrentVelocity(1000);
                    scroller.fling((int) offset, 0, (int) -tracker.getXVelocity(), 0, 0, (items.size() - 1) * itemWidth, 0, 0);
                    invalidate();
                } else {
                    settle(Math.round((offset + x - getWidth() / 2f) / itemWidth));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(selected);
                break;
            default:
                return true;
        }
        tracker.recycle();
        tracker = null;
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        moveTo(scroller.getCurrX());
        if (!scroller.isFinished()) {
            return;
        }
        if (offset != selected * itemWidth) {
            settle(selected);
        } else if (listener != null) {
            listener.onWheelItemSelected(this, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        int last = Math.min(items.size() - 1, (int) ((offset + cx) / itemWidth) + 1);
        for (int i = Math.max(0, (int) ((offset - cx) / itemWidth)); i <= last; i++) {
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), cx + i * itemWidth - offset, y, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(cx - itemWidth / 4f, getHeight() - 1, cx + itemWidth / 4f, getHeight() - 1, paint);
    }
}
