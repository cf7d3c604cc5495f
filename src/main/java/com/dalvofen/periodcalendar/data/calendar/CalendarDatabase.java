/*
 * Stores calendar days in a local ORMLite table keyed by the formatted date string, and derives
 * cycle statistics from them. The single-day write methods mark each row they touch with a sync
 * flag of 1, and saveDays and mergeDays do so only when asked. getDaysNeedingSync returns the
 * flagged rows, and markSynced resets them to 0. recalculateCycleStats reads the period days,
 * rebuilds the in-memory statistics and selected date, writes the cycle start and averages to user
 * preferences, and then reschedules notifications. Every method synchronizes on the instance, so
 * calls through one object never interleave.
 */
package com.dalvofen.periodcalendar.data.calendar;

import android.content.Context;
import android.util.Log;

import com.dalvofen.periodcalendar.NotificationScheduler;
import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.model.CycleStatsClass;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.DayComparator;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarDatabase {
    private static final String TAG = CalendarDatabase.class.getSimpleName();

    /**
     * Application context taken once at construction; each method gets the ORMLite helper through
     * it.
     */
    private final Context context;
    /**
     * Replaced only by recalculateCycleStats and clearAll; the constructor leaves it null until
     * one of them has run.
     */
    private CycleStatsClass cycleStats;
    /**
     * The most recent period day found by the latest recalculation, or null when there were none
     * or after clearAll.
     */
    private CalendarDay selectedDate;
    /**
     * Number of cycles that passed the regular-cycle filter in the latest recalculation; it
     * decides whether regular averages reach the preferences.
     */
    private int cycleCount;

    /**
     * Package-private, so instances are created only within this package.
     */
    CalendarDatabase() {
        context = PeriodCalendarApp.getContext();
    }

    /**
     * Looks up the row for the date and either builds a new Day with dayType or changes only the
     * type of the stored one, keeping its other details. The result is flagged for sync and
     * written with createOrUpdate. On SQLException the error is logged, and the return value may
     * be null or a Day that was not stored.
     */
    public synchronized Day getOrCreateDay(CalendarDay date, int dayType) {
        Day day = null;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

            Dao<Day, String> dayDao = helper.getDayDao();

            // The row key is the date formatted from day, month and year; setDayType and
            // updateDayDetails build their keys the same way.
            String dayString = DateUtil.formatDate(date.getDay(), date.getMonth(), date.getYear());
            day = dayDao.queryForId(dayString);
            if (day == null) {
                day = new Day(date, dayType);
            } else {
                day.setDayType(dayType);
            }

            day.setNeedSync(1);
            dayDao.createOrUpdate(day);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return day;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    synchronized Day getDayById(String id) {
        Day day = null;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Day, String> dayDao = helper.getDayDao();
            day = dayDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return day;
    }


    /**
     * Returns every row in DayComparator order, or an empty list when the query fails.
     */
    synchronized List<Day> getAllDays() {
        List<Day> days = new ArrayList<>();
        try {
            Dao<Day, String> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class)
                    .getDayDao();
            days = dao.queryForAll();

            Collections.sort(days, new DayComparator());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return days;
    }

    /**
     * If a row exists for the day's date, only that stored row gets the new type and sync flag,
     * and the passed object is left untouched; otherwise the passed object itself is typed,
     * flagged and inserted.
     */
    synchronized void setDayType(Day day, int dayType) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<Day, String> dayDao = helper.getDayDao();
            Day oldDay = dayDao.queryForId(DateUtil.formatDate(day.getDay(), day.getMonth(), day.getYear()));
            if (oldDay != null) {
                oldDay.setDayType(dayType);
                oldDay.setNeedSync(1);
                dayDao.update(oldDay);
            } else {
                day.setDayType(dayType);
                day.setNeedSync(1);
                dayDao.create(day);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Uses the same lookup, then update or create, as setDayType. Mood, sexual activity, health
     * status and note are always overwritten, even with null, while a null weight or temperature
     * keeps whatever value the row already holds.
     */
    synchronized void updateDayDetails(Day day, String emotions, String sexualBehaviour,
                                       String healthStatus, Float weight, Float temperature,
                                       String note) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<Day, String> dayDao = helper.getDayDao();
            Day oldDay = dayDao.queryForId(DateUtil.formatDate(day.getDay(), day.getMonth(),
                    day.getYear()));
            if (oldDay != null) {
                oldDay.setMoods(emotions);
                oldDay.setSexualActivity(sexualBehaviour);

                oldDay.setHealthStatus(healthStatus);
                oldDay.setNote(note);
                if (weight != null) {
                    oldDay.setWeight(weight);
                }
                if (temperature != null) {
                    oldDay.setTemp(temperature);
                }
                oldDay.setNeedSync(1);
                dayDao.update(oldDay);
            } else {
                day.setMoods(emotions);
                day.setSexualActivity(sexualBehaviour);

                day.setHealthStatus(healthStatus);
                day.setNote(note);
                if (weight != null) {
                    day.setWeight(weight);
                }
                if (temperature != null) {
                    day.setTemp(temperature);
                }
                day.setNeedSync(1);
                dayDao.create(day);
            }

            // The last weight reaches preferences only after the database write succeeded; a
            // SQLException thrown earlier skips this step.
            if (weight != null) {
                UserPrefs.getInstance().setLastWeight(weight);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * A null list does nothing. With needSync false, each day is written with the sync flag it
     * already carries. A SQLException stops the loop, and the days written before it stay stored.
     */
    synchronized void saveDays(List<Day> dayList, boolean needSync) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Day, String> dayDao = helper.getDayDao();
            if (dayList != null) {
                for (Day day : dayList) {
                    if (needSync) {
                        day.setNeedSync(1);
                    }
                    dayDao.createOrUpdate(day);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    synchronized List<Day> getPeriodDays() {
        List<Day> days = new ArrayList<>();
        try {
            Dao<Day, String> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class)
                    .getDayDao();
            QueryBuilder<Day, String> builder = dao.queryBuilder();
            // Returns only rows whose day_type column is 1, sorted by DayComparator;
            // recalculateCycleStats treats these as period days.
            builder.where().eq("day_type", 1);
            days = dao.query(builder.prepare());

            Collections.sort(days, new DayComparator());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return days;
    }

    /**
     * For an incoming day that already has a local row, only the day type is copied onto that
     * local row, so local moods, notes, weight and other details stay as they were. An incoming
     * day without a local row is inserted as it came.
     */
    synchronized void mergeDays(List<Day> newDayList, boolean needSync) {
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Day, String> dayDao = helper.getDayDao();
            if (newDayList != null) {
                for (Day remoteDay : newDayList) {
                    Day localDay = dayDao.queryForId(remoteDay.getId());
                    if (localDay != null) {
                        localDay.setDayType(remoteDay.getDayType());
                        remoteDay = localDay;
                    }

                    if (needSync) {
                        remoteDay.setNeedSync(1);
                    }
                    dayDao.createOrUpdate(remoteDay);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    synchronized List<Day> getDaysNeedingSync() {
        List<Day> days = new ArrayList<>();
        try {
            Dao<Day, String> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class)
                    .getDayDao();
            QueryBuilder<Day, String> builder = dao.queryBuilder();
            // Returns unsorted rows whose sync column is 1, or an empty list when the query fails.
            builder.where().eq("sync", 1);
            days = dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return days;
    }

    synchronized void markSynced() {
        // This nested call takes the same monitor, which Java allows a thread to re-enter.
        List<Day> days = getDaysNeedingSync();
        if (days == null || days.isEmpty()) {
            // Nothing to do
            return;
        }

        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Day, String> dayDao = helper.getDayDao();
            // Each flagged row is rewritten with flag 0; a failure part way leaves the remaining
            // rows flagged for the next upload.
            for (Day day : days) {
                day.setNeedSync(0);
                dayDao.createOrUpdate(day);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns today's stored row, or a new Day of type 0 for today that is not written to the
     * table.
     */
    synchronized Day getToday() {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Day day = null;
        try {
            Dao<Day, String> dayDao = helper.getDayDao();
            day = dayDao.queryForId(DateUtil.formatCalendarDay(CalendarDay.today()));
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        if (day == null) {
            day = new Day(CalendarDay.today(), 0);
        }

        return day;
    }

    /**
     * The in-memory statistics become an empty CycleStatsClass and the selected date becomes null
     * before the table is emptied; a delete failure is only logged as a warning.
     */
    synchronized void clearAll() {
        cycleStats = new CycleStatsClass();
        selectedDate = null;

        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            helper.clearDays();
        } catch (SQLException e) {
            Log.w(TAG, "delete data failed" + e.getMessage());
        }
    }

    /**
     * Splits the sorted period days into cycles. A cycle runs from the first day of one period to
     * the first day of the next. While consecutive days are one apart they extend the current
     * period, and the first larger gap closes the cycle. Taking daysBetween as the gap in days,
     * period days 1 to 5 followed by day 29 give gaps 1, 1, 1, 1 and 24, which makes a cycle of 28
     * days with a period of 5.
     */
    synchronized void recalculateCycleStats() {
        UserPrefs prefs = UserPrefs.getInstance();
        List<Day> dayList = getPeriodDays();
        Collections.sort(dayList, new DayComparator());
        List<CycleClass> allCycles = new ArrayList<>();
        List<CycleClass> regularCycles = new ArrayList<>();
        int sumRegularCycleDuration = 0;
        int sumRegularPeriodDuration = 0;
        int sumTotalCycleDuration = 0;
        int sumTotalPeriodDuration = 0;

        // Statistics are rebuilt from nothing, so an empty period list ends with an empty cycle
        // list, averages of 0 and no selected date.
        cycleStats = new CycleStatsClass();
        selectedDate = null;
        // Cycle start and regular averages are cleared first, so they stay unset unless this run
        // recomputes them.
        prefs.setCycleStart("");
        prefs.setAverageRegularCycleDuration(-1);
        prefs.setAverageRegularPeriodDuration(-1);

        // Calculate cycle statistics
        Day firstDateCourse = null;
        if (dayList != null && dayList.size() > 0) {
            // The latest period day becomes the selected date; CalendarDay takes year, month and
            // day in that order.
            Day day = dayList.get(dayList.size() - 1);
            selectedDate = new CalendarDay(day.getYear(), day.getMonth(), day.getDay());

            int countDifferent = 0;
            int countCycle = 0;
            Day previousDay;
            Day course;
            /**
             * calculate cycle
             * course start date
             */
            for (int i = 1; i < dayList.size(); i++) {
                // Each iteration handles one consecutive pair, so a list with a single day runs no
                // iteration and yields no cycle.
                previousDay = dayList.get(i - 1);
                course = dayList.get(i);
                int different = DateUtil.daysBetween(previousDay, course);

                // Move to a new cycle
                if (firstDateCourse == null) {
                    // After a reset, the earlier day of the next pair is the first day of the new
                    // cycle.
                    firstDateCourse = previousDay;
                }
                countDifferent += different;
                countCycle += 1;

                // countDifferent now spans from the cycle's first day to the next period's first
                // day, and countCycle counts the days of the closed period.
                if (different > 1) {
                    CycleClass cycleClass = new CycleClass(countDifferent, firstDateCourse);
                    cycleClass.setPeriodDuration(countCycle);
                    // A cycle of 20 days or more gets a fertility window only when its period fits
                    // within the length minus 20. With 28 days and a 5-day period the window is
                    // enabled, since 5 <= 8; with 24 days and a 6-day period it is not, since 6 >
                    // 4. Ovulation is 28 - 14 - 1 = 13 for the first case.
                    if (countDifferent >= 20) {
                        if (countCycle <= countDifferent - 20) {
                            cycleClass.setFertilityWindowEnable(true);
                        } else cycleClass.setFertilityWindowEnable(false);
                        cycleClass.setOvulation(countDifferent - 14 - 1);
                    } else {
                        cycleClass.setFertilityWindowEnable(false);
                        // A shorter cycle puts ovulation at half its length rounded, minus one: 18
                        // days gives round(9.0) - 1 = 8, and 15 days gives round(7.5) - 1 = 7.
                        cycleClass.setOvulation((int) Math.round(countDifferent / 2.0) - 1);
                    }

                    // Each closed cycle goes into allCycles and the overall sums, whether or not
                    // it passes the irregular filter below.
                    allCycles.add(cycleClass);

                    sumTotalCycleDuration += countDifferent;
                    sumTotalPeriodDuration += countCycle;

                    // Unless irregular cycles are ignored, every cycle counts; otherwise only cycles
                    // of 21 to 35 days go into regularCycles and its sums.
                    if (!prefs.isIrregularCyclesIgnored() || (countDifferent <= 35 && countDifferent >= 21)) {
                        regularCycles.add(cycleClass);

                        sumRegularCycleDuration += countDifferent;
                        sumRegularPeriodDuration += countCycle;
                    }

                    // Reset cycle data
                    countDifferent = 0;
                    countCycle = 0;
                    firstDateCourse = null;
                }
            }


            // The sums are reused as rounded averages: regular cycles of 28 and 31 days average
            // 29.5, which rounds to 30.
            if (regularCycles.size() > 0) {
                sumRegularCycleDuration = (int) Math.round(sumRegularCycleDuration / (double) regularCycles.size());
                sumRegularPeriodDuration = (int) Math.round(sumRegularPeriodDuration / (double) regularCycles.size());
            }

            // A non-null firstDateCourse means the last pairs were still consecutive, so the
            // current, unclosed cycle began there. Otherwise the last pair closed a cycle, or
            // there was only one day, and the latest period day starts the current cycle.
            if (firstDateCourse != null) {
                prefs.setCycleStart(firstDateCourse.getId());
            } else {
                prefs.setCycleStart(dayList.get(dayList.size() - 1).getId());
            }
        }
        // This is 0 when there are no period days or no closed cycle passed the filter.
        cycleCount = regularCycles.size();

        // Regular-cycle averages are set only from three or more cycles that passed the filter;
        // otherwise they stay -1.
        if (cycleCount >= 3) {
            // Update cycle durations
            prefs.setAverageRegularCycleDuration(sumRegularCycleDuration);
            prefs.setAverageRegularPeriodDuration(sumRegularPeriodDuration);
        }

        // The overall averages go into cycleStats even from a single cycle, unlike the regular
        // averages written to preferences.
        if (allCycles.size() > 0) {
            sumTotalCycleDuration = (int) Math.round(sumTotalCycleDuration / (double) allCycles.size());
            sumTotalPeriodDuration = (int) Math.round(sumTotalPeriodDuration / (double) allCycles.size());
        }
        cycleStats.setAllCycles(allCycles);
        cycleStats.setAverageCycleDuration(sumTotalCycleDuration);
        cycleStats.setAveragePeriodDuration(sumTotalPeriodDuration);


        // Notifications are rescheduled last, after cycle start and regular averages are written.
        NotificationScheduler.getInstance().rescheduleAll();
    }

    synchronized CalendarDay getSelectedDate() {
        return selectedDate;
    }

    synchronized CycleStatsClass getCycleStats() {
        return cycleStats;
    }
}
