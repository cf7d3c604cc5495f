/*
 * A GridView that adds no behaviour of its own; its only constructor is the one layout inflation
 * uses.
 */
package com.dalvofen.periodcalendar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The year page's month grid. It takes the height its page gives it, which YearCalendarAdapter
 * splits into four rows of months.
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
