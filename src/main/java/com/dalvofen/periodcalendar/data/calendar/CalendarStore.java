/*
 * Read contract for calendar state (selected date, cycle statistics, a day by id), plus three
 * callback types: a success-or-failure listener, an action to run, and a completion signal.
 */
package com.dalvofen.periodcalendar.data.calendar;

import com.dalvofen.periodcalendar.model.CycleStatsClass;
import com.dalvofen.periodcalendar.model.Day;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface CalendarStore {
    interface StoreListener {
        void onSuccess();

        void onFailure();
    }

    interface StoreAction {
        void execute();
    }

    interface StoreCallback {
        void onDone();
    }

    CalendarDay getSelectedDate();

    CycleStatsClass getCycleStats();

    Day getDayById(String id);
}
