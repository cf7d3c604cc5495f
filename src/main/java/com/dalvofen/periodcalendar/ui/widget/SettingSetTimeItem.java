/*
 * A settings row that adds an alarm label (tag "4") and a separator (tag "5") whose height comes
 * from XML. readAttributes first lets the superclass read its attributes, then reads the
 * SettingSetTimeItem styleable. initViews first lets the superclass build the row, then sizes the
 * separator and fills and styles the label. setTextAlarm changes the label text later.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class SettingSetTimeItem extends SettingIconItem {
    private String alarmText;
    /**
     * Style resource id for the alarm label, or -1 when absent, the same convention as
     * textAppearance.
     */
    private int alarmTextAppearance;
    /**
     * Height in pixels from the XML dimension, or WRAP_CONTENT when the attribute is missing.
     */
    private int separatorHeight;

    public SettingSetTimeItem(Context context) {
        super(context);
    }

    public SettingSetTimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        // Super runs first so the layout exists before tags "4" and "5" are looked up.
        super.initViews(context);
        //set the height of the separator as provided in xml
        View separator = findViewWithTag("5");
        // Replaces the separator's layout params outright, so its width is always MATCH_PARENT and
        // any margins the layout gave it are dropped.
        separator.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight));

        // get the timing text view and set the respective text
        TextView timingTextView = (TextView) findViewWithTag("4");
        // With no alarmText, the label keeps the visibility the layout gives it.
        if (alarmText != null) {
            timingTextView.setVisibility(View.VISIBLE);
            timingTextView.setText(alarmText);
        }
        if (alarmTextAppearance != -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timingTextView.setTextAppearance(context, alarmTextAppearance);
            } else {
                timingTextView.setTextAppearance(alarmTextAppearance);
            }
        }
    }

    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        // Parent attributes are read first; each TypedArray is recycled on its own.
        super.readAttributes(context, attrs);
        final TypedArray readAttrs =
                context.getTheme()
                        .obtainStyledAttributes(attrs, R.styleable.SettingSetTimeItem, 0, 0);
        try {
            alarmText = readAttrs.getString(R.styleable.SettingSetTimeItem_alarmText);
            alarmTextAppearance = readAttrs.getResourceId(R.styleable.SettingSetTimeItem_alarmTextAppearance, -1);
            // Without the attribute, the separator height is WRAP_CONTENT.
            separatorHeight = readAttrs.getDimensionPixelSize(R.styleable.SettingSetTimeItem_timeSeparatorHeight,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } finally {
            readAttrs.recycle();
        }
    }

    /**
     * Only the text is set; visibility stays as initViews left it, and no style is reapplied.
     */
    public void setTextAlarm(String text) {
        this.alarmText = text;
        ((TextView) findViewWithTag("4")).setText(this.alarmText);
        invalidate();
    }
}
