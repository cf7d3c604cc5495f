/*
 * Setting row, extending SettingItem, that can show one more icon read from the additionalIcon
 * attribute. readAttributes reads the parent's attributes first and then this one. initViews
 * builds the parent's views; when a drawable was read, it puts the drawable in a new ImageView
 * inside the frame tagged 2 and shows that frame.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class SettingIconItem extends SettingItem {
    private Drawable additionalIcon;


    public SettingIconItem(Context context) {
        super(context);
    }

    public SettingIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        FrameLayout iconLayout = (FrameLayout) findViewWithTag("2");
        // Uses the context field from SettingItem; the ImageView is added to the frame only when
        // there is a drawable.
        ImageView additionalIcon = new ImageView(this.context);

        if (this.additionalIcon != null) {
            additionalIcon.setImageDrawable(this.additionalIcon);
            iconLayout.addView(additionalIcon);
            iconLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        // The parent's attributes are read first, then the SettingIconItem styleable; recycling in
        // finally releases the array even if reading fails.
        super.readAttributes(context, attrs);
        final TypedArray arr = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SettingIconItem, 0, 0);

        try {
            additionalIcon = arr.getDrawable(R.styleable.SettingIconItem_additionalIcon);
        } finally {
            arr.recycle();
        }
    }

    public Drawable getAdditionalIcon() {
        return additionalIcon;
    }

    public void setAdditionalIcon(Drawable additionalIcon) {
        this.additionalIcon = additionalIcon;
        invalidate();
    }
}
