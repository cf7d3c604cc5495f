/*
 * Date helpers for the calendar screens: they convert among Day, CalendarDay, Calendar, DatePicker
 * and "yyyy-MM-dd" strings, count days and years, and build the home-screen cycle texts. Months
 * are zero-based throughout, as in java.util.Calendar, and pass unchanged between Day, CalendarDay
 * and Calendar.set. The text builders read the cycle start, lengths and tracking state from
 * CalendarRepository and turn them into a cycle day through daysSince. Most parsers print a
 * ParseException and fall back to the current time instead of failing.
 */
package com.dalvofen.periodcalendar.util;

import android.content.Context;
import android.widget.DatePicker;

import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.model.Day;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static final String TAG = DateUtil.class.getSimpleName();
    /**
     * Matches only an exact ru_RU default locale; that locale selects the day-before-month
     * patterns in the formatters below.
     */
    private static final Locale RU_LOCALE = new Locale("ru", "RU");

    /**
     * month is a zero-based Calendar constant; February gets 29 days in every year divisible by 4,
     * and any other month value throws IllegalArgumentException.
     */
    public static int daysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
                return (year % 4 == 0) ? 29 : 28;
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
    }

    /**
     * Counts whole days from sd to ed with Joda-Time in the default zone; the result is negative
     * when ed is earlier, e.g. the 1st to the 3rd of a month gives 2.
     */
    public static int daysBetween(Day sd, Day ed) {
        CalendarDay startDate = new CalendarDay(sd.getYear(), sd.getMonth(), sd.getDay());
        CalendarDay endDate = new CalendarDay(ed.getYear(), ed.getMonth(), ed.getDay());
        org.joda.time.DateTime date1 = new org.joda.time.DateTime(startDate.getDate());
        org.joda.time.DateTime date2 = new org.joda.time.DateTime(endDate.getDate());
        int days = org.joda.time.Days.daysBetween(date1, date2).getDays();
        return days;
    }

    /**
     * Counts full years from a "yyyy-MM-dd" date to today, one fewer if this year's anniversary
     * has not come yet: dates 24 calendar years apart, with today the 10th and the date the 15th
     * of the same month, give 23. An unparseable date leaves d1 at now and returns 0.
     */
    public static int yearsSince(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();
        int diffYear = 0;
        try {
            d1.setTime(sdf.parse(date));
            diffYear = d2.get(Calendar.YEAR) - d1.get(Calendar.YEAR);
            if (d2.get(Calendar.MONTH) < d1.get(Calendar.MONTH) || d2.get(Calendar.MONTH) == d1.get(Calendar.MONTH)
                    && d2.get(Calendar.DAY_OF_MONTH) < d1.get(Calendar.DAY_OF_MONTH)) {
                diffYear--;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffYear;
    }

    public static long hoursBetween(Calendar d1, Calendar d2) {
        // Positive when d1 is later; integer division truncates, so 90 minutes apart gives 1.
        return (d1.getTimeInMillis() - d2.getTimeInMillis()) / 1000 / 60 / 60;
    }

    public static CalendarDay getNextDay(Day day) {
        CalendarDay date = CalendarDay.from(day.getYear(), day.getMonth(), day.getDay());
        return addDays(date, 1);
    }

    /**
     * Shifting through Calendar.add rolls over months and years, so the last day of a month plus 1
     * is the first day of the next; n may be negative.
     */
    public static CalendarDay addDays(CalendarDay date, int n) {
        CalendarDay date2 = new CalendarDay(date.getYear(), date.getMonth(), date.getDay());
        Calendar c = date2.getCalendar();
        c.add(Calendar.DATE, n);
        return new CalendarDay(c);
    }

    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * A negative cd includes the -1 that daysSince returns for a missing cycle start; with
     * tracking on the period title is used, otherwise the plain cycle-day text.
     */
    public static String getCycleDayText(Context context) {
        int cd = daysSince(CalendarRepository.getInstance().getCycleStart());
        String cycleDayTxt;
        if (cd < 0) {
            cycleDayTxt = context.getString(R.string.no_data);
        } else if (CalendarRepository.getInstance().isTrackingEnabled()) {
            cycleDayTxt = context.getString(R.string.home_period_title, cd);
        } else {
            cycleDayTxt = context.getResources().getString(R.string.cycle_day, cd);
        }
        return cycleDayTxt;
    }

    /**
     * DatePicker months are zero-based, so 1 is added; both fields are zero-padded, so month index
     * 0 and day 5 end in "-01-05".
     */
    public static String formatDatePicker(DatePicker datePicker) {
        return "" + datePicker.getYear() + "-"
                + new DecimalFormat("00").format(datePicker.getMonth() + 1)
                + "-" + new DecimalFormat("00").format(datePicker.getDayOfMonth());
    }

    public static String formatCalendarDay(CalendarDay date) {
        return formatDate(date.getDay(), date.getMonth(), date.getYear());
    }

    public static String formatCalendar(Calendar date) {
        return formatDate(date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
    }

    public static String formatMonthYear(Date dateTime) {
        Locale loc = Locale.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat("LLLL yyyy", loc);
        return formatter.format(dateTime);
    }

    public static void setDatePickerDate(String date, DatePicker datePicker) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isToday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        return (y == year) && (m == month) && (d == day);
    }

    public static boolean isSameDay(CalendarDay date1, CalendarDay date2) {
        return date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth()
                && date1.getDay() == date2.getDay();
    }

    public static CalendarDay getPreviousDay(Day day) {
        CalendarDay date = CalendarDay.from(day.getYear(), day.getMonth(), day.getDay());
        return addDays(date, -1);
    }

    public static CalendarDay getFollowingDay(CalendarDay day) {
        return addDays(day, 1);
    }

    public static CalendarDay toCalendarDay(String date) {
        return new CalendarDay(parseDate(date));
    }

    public static String getCurrentIsoTimestampUtc() {
        Calendar c = Calendar.getInstance();
        // Pattern Z prints the offset as +0000; the format override inserts a colon two characters
        // from the end, and because the formatter runs in UTC the output always ends in +00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
            @Override
            public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
                StringBuffer newFormat = super.format(date, toAppendTo, pos);
                return newFormat.insert(newFormat.length() - 2, ":");
            }

            @Override
            public Date parse(String textToParse, ParsePosition pos) {
                textToParse = (textToParse.length() > 3) ? textToParse.substring(0, textToParse.length() - 3) + textToParse.substring(textToParse.length() - 2) : textToParse; // strip the colon from the zone offset
                return super.parse(textToParse, pos);
            }
        };
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String d = sdf.format(c.getTime());
        return d;
    }

    public static String formatDate(int day, int month, int year) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient and keeps the current time of day, so out-of-range values roll over:
        // day 32 of month 0 formats as the first day of month 1.
        cal.set(year, month, day);
        return dateFormat.format(cal.getTime());
    }

    /**
     * The first branch sets the base text, and the ovulation block below may then replace it. With
     * cycleLength 28 and periodLength 5: tracking on, cd 3 reads will end in 2, and cd 5 or more
     * reads ends today; tracking off, cd 5 reads will start in 24, cd 28 tomorrow, cd 29 today and
     * cd 31 late by 2.
     */
    public static String getPredictionText(Context context) {
        int cycleLength = CalendarRepository.getInstance().getCycleLength();
        int periodLength = CalendarRepository.getInstance().getPeriodLength();
        int cd = daysSince(CalendarRepository.getInstance().getCycleStart());
        String cdText = context.getString(R.string.no_data);
        // A length of -1 means no data, as does a missing cycle start.
        if ((cd < 0) || (cycleLength == -1) || (periodLength == -1)) {
            return cdText;
        }
        if (CalendarRepository.getInstance().isTrackingEnabled()) {
            cdText = (periodLength == cd) ? context.getString(R.string.prediction_ends_today)
                    : (cd > periodLength) ? context.getString(R.string.prediction_ends_today)
                    : context.getResources().getQuantityString(
                    R.plurals.prediction_will_end, periodLength - cd, periodLength - cd);
        } else {
            cdText = context.getResources().getQuantityString(
                    R.plurals.prediction_will_start, cycleLength - cd + 1,
                    cycleLength - cd + 1);
            // These checks replace the plural picked just above for the last cycle day and the
            // days beyond it.
            if (cycleLength == cd) cdText = context.getString(R.string.prediction_start_tomorrow);
            else if (cd == cycleLength + 1) cdText = context.getString(R.string.prediction_start_today);
            else if (cd > cycleLength + 1) cdText = context.getResources().getQuantityString(
                    R.plurals.prediction_late, cd - cycleLength - 1, cd - cycleLength - 1);
        }
        if (cycleLength < 20) {
            // Short cycles mark only the rounded midpoint, e.g. 19 gives round(9.5) = 10, with no
            // fertility texts.
            int cdMiddle = (int) Math.round((double) cycleLength / 2);
            if (cd == cdMiddle) {
                cdText = context.getString(R.string.prediction_ovulation);
            }
        } else {
            // For a 28-day cycle this is day 14: day 14 reads ovulation, days 9, 15 and 16 read
            // low fertility, and days 10 to 13 read high fertility.
            int ovulationDay = cycleLength - 14;
            if (cd == ovulationDay) {
                cdText = context.getString(R.string.prediction_ovulation);
            } else if (ovulationDay - 5 == cd || (ovulationDay < cd && cd < ovulationDay + 3)) {
                cdText = context.getString(R.string.prediction_low_fertility);
            } else if (ovulationDay - 5 < cd && cd < ovulationDay) {
                cdText = context.getString(R.string.prediction_high_fertility);
            }
        }
        return cdText;
    }

    public static String formatDayMonthShort(Day day) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd\nMMM");
        Calendar cal = Calendar.getInstance();
        cal.set(day.getYear(), day.getMonth(), day.getDay());
        String str = sdf.format(cal.getTime());
        str = str.toUpperCase();
        // The pattern yields a two-digit day, a newline and the month abbreviation, which is six
        // characters for a three-letter month; longer abbreviations are cut to six.
        if (str != null && str.length() > 6) str = str.substring(0, 6);
        return str;
    }

    public static Calendar parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // An unparseable string leaves cal at the current time instead of failing, and
            // toCalendarDay inherits this.
            cal.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    public static String formatDayDotted(Day day) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Calendar cal = Calendar.getInstance();
        cal.set(day.getYear(), day.getMonth(), day.getDay());
        return sdf.format(cal.getTime());
    }

    public static String formatDateTime(String dateTime) {
        final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        final String NEW_FORMAT = "dd.MM.yy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d = new Date();
        try {
            // An unparseable input leaves d at the current time, so now is formatted instead; the
            // same formatter is then switched to the output pattern.
            d = sdf.parse(dateTime);
        } catch (ParseException e) {
        }
        sdf.applyPattern(NEW_FORMAT);
        return sdf.format(d);
    }

    /**
     * Returns a day number in which the given date itself is day 1. The parsed date sits at
     * midnight, so on that same day the truncated difference is 0 and 1 is added, and yesterday
     * gives 2. Null or empty returns -1, and an unparseable date leaves nd at now and returns 1.
     */
    public static int daysSince(String date) {
        if (date == null || date.isEmpty()) return -1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar nd = Calendar.getInstance();
        Calendar td = Calendar.getInstance();
        try {
            nd.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int days = (int) ((td.getTimeInMillis() - nd.getTimeInMillis()) / (1000 * 60 * 60 * 24)) + 1;
        return days;
    }

    public static boolean isTodayDay(Day day) {
        CalendarDay td = CalendarDay.today();
        return td.getMonth() == day.getMonth() && td.getDay() == day.getDay() && td.getYear() == day
                .getYear();
    }

    public static String formatDayMonthName(Day day) {
        Locale loc = Locale.getDefault();
        SimpleDateFormat sdf = loc.equals(RU_LOCALE)
                ? new SimpleDateFormat("d MMMM", loc)
                : new SimpleDateFormat("MMMM d", loc);
        Calendar cal = Calendar.getInstance();
        cal.set(day.getYear(), day.getMonth(), day.getDay());
        return sdf.format(cal.getTime());
    }

    /**
     * Reads timestamps in the form getCurrentIsoTimestampUtc writes; the input must end in a
     * +HH:MM offset. A parse failure returns the current time, not null.
     */
    public static Calendar parseIsoDateTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            // Strips the colon getCurrentIsoTimestampUtc puts into the zone offset ("+00:00").
            cal.setTime(sdf.parse(date.substring(0, date.length() - 3) + date.substring(date.length() - 2)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    public static String formatMonthDay(Day day) {
        Locale loc = Locale.getDefault();
        SimpleDateFormat sdf = loc.equals(RU_LOCALE)
                ? new SimpleDateFormat("d MMMM", loc)
                : new SimpleDateFormat("MMMM, d", loc);
        Calendar cal = Calendar.getInstance();
        cal.set(day.getYear(), day.getMonth(), day.getDay());
        return sdf.format(cal.getTime());
    }

    public static String formatFullDate(Day day) {
        Locale loc = Locale.getDefault();
        SimpleDateFormat sdf = loc.equals(RU_LOCALE)
                ? new SimpleDateFormat("d MMMM yyyy", loc)
                : new SimpleDateFormat("MMMM d, yyyy", loc);
        Calendar cal = Calendar.getInstance();
        cal.set(day.getYear(), day.getMonth(), day.getDay());
        return sdf.format(cal.getTime());
    }

}
