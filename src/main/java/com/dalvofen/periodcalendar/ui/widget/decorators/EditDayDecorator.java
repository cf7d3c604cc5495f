package com.dalvofen.periodcalendar.ui.widget.decorators;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

/**
 * Edit-mode decoration. Only bit 1 is ever set, and it selects the today styling.
 * The list holds one decorator for every day and one for bit 1, in drawing order.
 */
public class EditDayDecorator extends ArrayList<DayViewDecorator> {
    private final Drawable checkedDrawable;
    private Resources resources;

    public EditDayDecorator(Context context) {
        this.checkedDrawable = context.getResources().getDrawable(R.drawable.period_checked_selector);
        resources = context.getResources();
        add(new Flag(0));
        add(new Flag(1));
    }

    public int getFlags(CalendarDay calendarDay) {
        int flags = 0;

        // mark today
        if (calendarDay.equals(CalendarDay.today())) {
            flags |= 1;
        }

        return flags;
    }

    private void apply(DayViewFacade calendarDayView, int calendarDecorationData) {
        // Every day gets the same period_checked_selector drawable loaded in the constructor.
        calendarDayView.setSelectionDrawable(checkedDrawable);

        // Today additionally gets white text and today_edit_selector.
        if ((calendarDecorationData & 1)
                == 1) {
            calendarDayView.addSpan(new ForegroundColorSpan(Color.WHITE));
            calendarDayView.setSelectionDrawable(resources.getDrawable(R.drawable.today_edit_selector));
        }
    }

    private class Flag implements DayViewDecorator {
        private final int bit;

        Flag(int bit) {
            this.bit = bit;
        }

        @Override
        public boolean shouldDecorate(CalendarDay calendarDay) {
            return (getFlags(calendarDay) & bit) == bit;
        }

        @Override
        public void decorate(DayViewFacade facade) {
            apply(facade, bit);
        }
    }
}
