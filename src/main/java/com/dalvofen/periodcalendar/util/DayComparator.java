/*
 * Orders Day objects by date by turning each into a CalendarDay and returning -1, 0 or 1; the raw
 * Comparator casts its arguments, so anything that is not a Day throws ClassCastException.
 */
package com.dalvofen.periodcalendar.util;

import com.dalvofen.periodcalendar.model.Day;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Comparator;

public class DayComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareDays((Day) o1, (Day) o2);
    }

    public int compareDays(Day day1, Day day2) {
        CalendarDay date1 = new CalendarDay(day1.getYear(), day1.getMonth(), day1.getDay());
        CalendarDay date2 = new CalendarDay(day2.getYear(), day2.getMonth(), day2.getDay());
        return date1.isBefore(date2) ? -1 : date1.equals(date2) ? 0 : 1;
    }

}
