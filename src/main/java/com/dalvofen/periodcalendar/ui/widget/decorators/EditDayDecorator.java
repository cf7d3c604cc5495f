package com.dalvofen.periodcalendar.ui.widget.decorators;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.j;
import com.prolificinteractive.materialcalendarview.k;

/**
 * Edit-mode decoration. Only bit 1 is ever set, and it selects the today styling.
 */
public class EditDayDecorator implements j {
    private final Drawable checkedDrawable;
    private Resources resources;

    public EditDayDecorator(Context context) {
        this.checkedDrawable = context.getResources().getDrawable(R.drawable.period_checked_selector);
        resources = context.getResources();
    }

    @Override
    public int a(com.prolificinteractive.materialcalendarview.b_2 calendarDay) {
        int flags = 0;

        // mark today
        if (calendarDay.equals(com.prolificinteractive.materialcalendarview.b_2.a())) {
            flags |= 1;
        }

        return flags;
    }

    @Override
    public void a(k calendarDayView, int calendarDecorationData) {
        // Every day gets the same period_checked_selector drawable loaded in the constructor, at
        // wrap-content size and centred.
        calendarDayView.a(checkedDrawable);
        calendarDayView.a(new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        // Today additionally gets white text and today_edit_selector.
        if ((calendarDecorationData & 1)
                == 1) {
            calendarDayView.a(new ForegroundColorSpan(Color.WHITE));
            calendarDayView.a(resources.getDrawable(R.drawable.today_edit_selector));
        }
    }
}
