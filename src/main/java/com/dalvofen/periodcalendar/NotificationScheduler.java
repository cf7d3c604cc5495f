/*
 * Schedules the app's reminder notifications with AlarmManager. Each reminder date comes from the
 * cycle start, cycle length and period length in CalendarRepository and the toggles in UserPrefs.
 * The Notification is built up front and packed into a broadcast Intent for NotificationPublisher.
 * That Intent is keyed by the reminder id, used both as the request code and in a calendar:<id>
 * data URI. Cancelling rebuilds an Intent with the same component and data, so the system matches
 * the pending alarm. On API 19 and later, repeating reminders fire once and are re-armed by
 * NotificationPublisher through scheduleRepeating.
 */
package com.dalvofen.periodcalendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.LauncherAnimationActivity;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Calendar;

public class NotificationScheduler {

    public static final String TAG = NotificationScheduler.class.getSimpleName();

    /**
     * These ids serve as notify ids, PendingIntent request codes and data URI suffixes. They must
     * stay distinct, because two reminders sharing an id would replace each other's alarm and
     * notification.
     */
    public static final int START_NOTIFICATION_ID = 1;
    public static final int LAST_DAY_NOTIFICATION_ID = 2;
    public static final int OVULATION_NOTIFICATION_ID = 3;
    public static final int MENSTRUATION_NOTIFICATION_ID = 6;
    public static final int NO_DATA_NOTIFICATION_ID = 7;
    public static final int LONG_TIME_NOTIFICATION_ID = 8;
    public static final int LOST_NEWS_NOTIFICATION_ID = 9;
    public static final int TAMPON_REMINDER_NOTIFICATION_ID = 10;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile NotificationScheduler instance;

    private NotificationScheduler() {
    }

    public static NotificationScheduler getInstance() {
        NotificationScheduler localInstance = instance;
        if (localInstance == null) {
            synchronized (NotificationScheduler.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NotificationScheduler();
                }
            }
        }
        return localInstance;
    }


    /**
     * Intent matching ignores extras, so an Intent with only the component and calendar:<id> data
     * finds the scheduled alarm. The PendingIntent itself is cancelled along with the alarm.
     */
    private void cancelAlarm(int id) {
        Context context = PeriodCalendarApp.getContext();
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.setData(Uri.parse("calendar:" + id));
        PendingIntent publisher = PendingIntent.getBroadcast(PeriodCalendarApp.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (publisher != null) {
            AlarmManager alarmManager = (AlarmManager) PeriodCalendarApp.getContext().getSystemService(Context.ALARM_SERVICE);
            publisher.cancel();
            alarmManager.cancel(publisher);
        }
    }

    /**
     * Uses the most exact call the platform offers. From API 23, setExactAndAllowWhileIdle lets
     * the alarm fire during Doze; before API 19, plain set is already exact.
     */
    private void scheduleAlarm(int type, long triggerAt, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) PeriodCalendarApp.getContext().getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAt, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAt, pendingIntent);
        } else {
            alarmManager.set(type, triggerAt, pendingIntent);
        }
    }

    /**
     * Hours win over days whenever they are non-zero. For example, 4 hours gives 14,400,000 ms,
     * and 45 days with 0 hours gives 3,888,000,000 ms. When repeating is off, both intervals are
     * ignored and a single alarm is set.
     */
    private void scheduleNotification(int id, Notification notification, Calendar calendar, long repeatIntervalDays, long repeatIntervalHours, boolean isRepeatingRequired) {
        Context context = PeriodCalendarApp.getContext();

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The data URI keeps each reminder's Intent distinct under Intent matching. Cancelling
        // depends on it, together with the request code.
        notificationIntent.setData(Uri.parse("calendar:" + id));
        notificationIntent.putExtra("notification-id", id);
        notificationIntent.putExtra("notification", notification);
        notificationIntent.putExtra("repeatingNotificationKey", isRepeatingRequired);

        if (isRepeatingRequired) {
            long interval;
            if (repeatIntervalHours == 0) {
                interval = repeatIntervalDays * DateUtils.DAY_IN_MILLIS;
            } else {
                interval = repeatIntervalHours * DateUtils.HOUR_IN_MILLIS;
            }


            notificationIntent.putExtra("notificationIntervalKey", interval);

            PendingIntent publisher = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            scheduleRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, publisher);
        } else {
            PendingIntent publisher = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            scheduleAlarm(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), publisher);
        }
    }

    /**
     * The tampon reminder's action takes precedence over opensCalendar, and other notifications
     * get no action. An empty title falls back to the app name.
     */
    private Notification buildNotification(String title, String text, boolean opensCalendar, int id) {

        Context context = PeriodCalendarApp.getContext();

        Intent resultIntent = new Intent(context, LauncherAnimationActivity.class);

        if (id == TAMPON_REMINDER_NOTIFICATION_ID) {
            resultIntent.setAction(String.valueOf(13));
        } else if (opensCalendar) {
            resultIntent.setAction(String.valueOf(3));
        }

        // Adds MainActivity's parent activities in front of the launcher Intent, so Back from the
        // opened screen goes through that stack.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(resultIntent);

        // Using the notification id as the request code keeps each notification's content intent
        // apart from the others.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (title.isEmpty()) {
            mBuilder.setContentTitle(context.getString(R.string.app_name));
        }

        return mBuilder.build();
    }

    /**
     * Re-arms the three cycle reminders. The last-day and tampon reminders are armed only while
     * tracking is enabled and are cancelled otherwise.
     */
    public void rescheduleAll() {
        setStartReminder(true);
        setOvulationReminder(true);
        setMenstruationReminder(true);

        if (CalendarRepository.getInstance().isTrackingEnabled()) {
            setLastDayReminder(true);
            setTamponReminder(true);
        } else {
            setLastDayReminder(false);
            setTamponReminder(false);
        }
    }

    /**
     * Fires at 20:00 on cycle start plus cycle length. For example, a start of Mar 1 with a 28-day
     * cycle gives Mar 29 at 20:00. A date already past schedules nothing, and the alarm fires
     * once.
     */
    public void setStartReminder(boolean setActive) {
        if (!hasStartDate()) {
            return;
        }

        if (setActive) {
            if (UserPrefs.getInstance().isStartReminderEnabled()) {
                Calendar endDate = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
                endDate.set(Calendar.HOUR_OF_DAY, 20);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);
                endDate.add(Calendar.DAY_OF_YEAR, CalendarRepository.getInstance().getCycleLength());

                if (Calendar.getInstance().before(endDate)) {
                    Notification notification = buildNotification(PeriodCalendarApp.getContext().getString(R.string.notification_start_title), PeriodCalendarApp.getContext().getString(R.string.notification_start_message), false, START_NOTIFICATION_ID);
                    scheduleNotification(START_NOTIFICATION_ID, notification, endDate, CalendarRepository.getInstance().getCycleLength(), 0, false);
                }
            }
        } else {
            cancelAlarm(START_NOTIFICATION_ID);
        }
    }

    /**
     * Fires at 20:00 on the last period day, cycle start plus period length minus 1. For example,
     * Mar 1 with 5 days gives Mar 5 at 20:00.
     */
    public void setLastDayReminder(boolean setActive) {
        if (!hasStartDate()) {
            return;
        }

        if (setActive) {
            if (UserPrefs.getInstance().isLastDayReminderEnabled()) {
                Calendar endDate = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
                endDate.add(Calendar.DAY_OF_YEAR, CalendarRepository.getInstance().getPeriodLength() - 1);
                endDate.set(Calendar.HOUR_OF_DAY, 20);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);

                if (Calendar.getInstance().before(endDate)) {
                    Notification notification = buildNotification(PeriodCalendarApp.getContext().getString(R.string.notification_last_day_title), PeriodCalendarApp.getContext().getString(R.string.notification_last_day_message, CalendarRepository.getInstance().getPeriodLength()), false, LAST_DAY_NOTIFICATION_ID);
                    scheduleNotification(LAST_DAY_NOTIFICATION_ID, notification, endDate, CalendarRepository.getInstance().getCycleLength(), 0, false);
                }
            }
        } else {
            cancelAlarm(LAST_DAY_NOTIFICATION_ID);
        }
    }

    /**
     * Every setter here returns early when no cycle start is stored, so in that case nothing is
     * cancelled except the notifications already shown. The long-term reminders are not touched.
     */
    public void cancelAll() {
        setStartReminder(false);
        setOvulationReminder(false);
        setMenstruationReminder(false);
        setLastDayReminder(false);
        setTamponReminder(false);

        NotificationManager notificationManager = (NotificationManager) PeriodCalendarApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void setOvulationReminder(boolean setActive) {
        if (!hasStartDate()) {
            return;
        }

        if (setActive) {
            if (UserPrefs.getInstance().isOvulationReminderEnabled()) {
                // Short cycles use half the cycle, longer ones count back 15 days from its end
                int daysToOvulation = CalendarRepository.getInstance().getCycleLength();
                if (daysToOvulation < 20) {
                    // For example, an 18-day cycle gives round(9.0) - 1 = 8, and a 19-day cycle
                    // gives round(9.5) - 1 = 9. A 28-day cycle takes the other branch: 28 - 15 =
                    // 13. The reminder fires at 10:00 that day.
                    daysToOvulation = (int) Math.round(daysToOvulation / 2.0) - 1;
                } else {
                    daysToOvulation = daysToOvulation - 15;
                }
                Calendar endDate = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
                endDate.add(Calendar.DAY_OF_YEAR, daysToOvulation);
                endDate.set(Calendar.HOUR_OF_DAY, 10);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);

                if (Calendar.getInstance().before(endDate)) {
                    Notification notification = buildNotification(PeriodCalendarApp.getContext().getString(R.string.notification_ovulation_title), PeriodCalendarApp.getContext().getString(R.string.notification_ovulation_message), true, OVULATION_NOTIFICATION_ID);
                    scheduleNotification(OVULATION_NOTIFICATION_ID, notification, endDate, CalendarRepository.getInstance().getCycleLength(), 0, false);
                }
            }
        } else {
            cancelAlarm(OVULATION_NOTIFICATION_ID);
        }
    }

    public void setTamponReminder(boolean setActive) {
        if (!hasStartDate()) {
            return;
        }

        if (setActive) {
            UserPrefs userPrefs = UserPrefs.getInstance();
            if (userPrefs.isTamponReminderEnabled()) {
                Calendar dateOfAlarm;
                // With tracking on, the first firing is the chosen number of hours from now, so it
                // is in the future whenever that value is positive. Otherwise it is 10:00 on the
                // next cycle's start day.
                if (CalendarRepository.getInstance().isTrackingEnabled()) {
                    dateOfAlarm = Calendar.getInstance();

                    dateOfAlarm.add(Calendar.HOUR, userPrefs.getTamponReminderHours());
                } else {
                    dateOfAlarm = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
                    dateOfAlarm.add(Calendar.DAY_OF_YEAR, CalendarRepository.getInstance().getCycleLength());
                    dateOfAlarm.set(Calendar.HOUR_OF_DAY, 10);
                    dateOfAlarm.set(Calendar.MINUTE, 0);
                    dateOfAlarm.set(Calendar.SECOND, 0);
                }

                if (Calendar.getInstance().before(dateOfAlarm)) {
                    String title = PeriodCalendarApp.getContext().getString(R.string.notification_tampon_reminder_title);
                    String message = PeriodCalendarApp.getContext().getString(R.string.notification_tampon_reminder_message);
                    Notification notification = buildNotification(title, message, false, TAMPON_REMINDER_NOTIFICATION_ID);
                    // Repeats every userPrefs.getTamponReminderHours() hours. NotificationPublisher
                    // schedules each next firing and ends the chain after the period.
                    scheduleNotification(TAMPON_REMINDER_NOTIFICATION_ID, notification, dateOfAlarm, 0, userPrefs.getTamponReminderHours(), true);
                }
            }

        } else {
            cancelAlarm(TAMPON_REMINDER_NOTIFICATION_ID);
        }
    }

    public void setMenstruationReminder(boolean setActive) {
        if (!hasStartDate()) {
            return;
        }

        if (setActive) {
            if (UserPrefs.getInstance().isMenstruationReminderEnabled()) {
                Calendar endDate = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
                // Fires at 10:00 three days before the next cycle. For example, a 28-day cycle
                // starting Mar 1 gives Mar 26. The same 3 is passed into the message text.
                endDate.add(Calendar.DAY_OF_YEAR, CalendarRepository.getInstance().getCycleLength() - 3);
                endDate.set(Calendar.HOUR_OF_DAY, 10);
                endDate.set(Calendar.MINUTE, 0);
                endDate.set(Calendar.SECOND, 0);

                if (Calendar.getInstance().before(endDate)) {
                    Notification notification = buildNotification(PeriodCalendarApp.getContext().getString(R.string.notification_menstruation_title), PeriodCalendarApp.getContext().getString(R.string.notification_menstruation_message, 3), true, MENSTRUATION_NOTIFICATION_ID);
                    scheduleNotification(MENSTRUATION_NOTIFICATION_ID, notification, endDate, CalendarRepository.getInstance().getCycleLength(), 0, false);
                }
            }
        } else {
            cancelAlarm(MENSTRUATION_NOTIFICATION_ID);
        }
    }

    /**
     * These three reminders do not depend on cycle data and repeat on a fixed day interval.
     */
    public void setLongTermReminders(boolean activate) {
        setNoDataReminder(activate);
        setLongTimeReminder(activate);
        setLostNewsReminder(activate);
    }

    /**
     * The first firing is 45 days from now at 10:00, then every 45 days. The empty title makes
     * buildNotification use the app name.
     */
    private void setNoDataReminder(boolean setActive) {
        if (setActive) {
            Calendar noDataDate = Calendar.getInstance();
            noDataDate.add(Calendar.DAY_OF_YEAR, 45);
            noDataDate.set(Calendar.HOUR_OF_DAY, 10);
            noDataDate.set(Calendar.MINUTE, 0);
            noDataDate.set(Calendar.SECOND, 0);

            Notification notification = buildNotification("", PeriodCalendarApp.getContext().getString(R.string.notification_no_data_message), false, NO_DATA_NOTIFICATION_ID);
            scheduleNotification(NO_DATA_NOTIFICATION_ID, notification, noDataDate, 45, 0, true);
        } else {
            cancelAlarm(NO_DATA_NOTIFICATION_ID);
        }
    }

    private void setLongTimeReminder(boolean setActive) {
        if (setActive) {
            Calendar longTimeDate = Calendar.getInstance();
            longTimeDate.add(Calendar.DAY_OF_YEAR, 90);
            longTimeDate.set(Calendar.HOUR_OF_DAY, 10);
            longTimeDate.set(Calendar.MINUTE, 0);
            longTimeDate.set(Calendar.SECOND, 0);

            Notification notification = buildNotification("", PeriodCalendarApp.getContext().getString(R.string.notification_long_time_message), false, LONG_TIME_NOTIFICATION_ID);
            scheduleNotification(LONG_TIME_NOTIFICATION_ID, notification, longTimeDate, 90, 0, true);
        } else {
            cancelAlarm(LONG_TIME_NOTIFICATION_ID);
        }
    }

    private void setLostNewsReminder(boolean setActive) {
        if (setActive) {
            Calendar longTimeDate = Calendar.getInstance();
            longTimeDate.add(Calendar.DAY_OF_YEAR, 180);
            longTimeDate.set(Calendar.HOUR_OF_DAY, 10);
            longTimeDate.set(Calendar.MINUTE, 0);
            longTimeDate.set(Calendar.SECOND, 0);

            Notification notification = buildNotification("", PeriodCalendarApp.getContext().getString(R.string.notification_lost_news_message), false, LOST_NEWS_NOTIFICATION_ID);
            scheduleNotification(LOST_NEWS_NOTIFICATION_ID, notification, longTimeDate, 180, 0, true);
        } else {
            cancelAlarm(LOST_NEWS_NOTIFICATION_ID);
        }
    }

    /**
     * Both null and an empty string count as no start date, and every cycle reminder setter stops
     * when this returns false.
     */
    private boolean hasStartDate() {
        String startDate = CalendarRepository.getInstance().getCycleStart();
        return !(startDate == null || startDate.equals(""));
    }


    /**
     * Package-private so NotificationPublisher can re-arm with triggerStart 0, which becomes now
     * plus interval. Before API 19, setRepeating makes the system repeat the alarm. From API 19
     * only one exact alarm is set, so the next one depends on the publisher.
     */
    void scheduleRepeating(int type, long triggerStart, long interval, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) PeriodCalendarApp.getContext().getSystemService(Context.ALARM_SERVICE);

        if (triggerStart == 0 && interval != 0) {
            triggerStart = Calendar.getInstance().getTimeInMillis() + interval;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerStart, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerStart, pendingIntent);
        } else {
            alarmManager.setRepeating(type, triggerStart, interval, pendingIntent);
        }
    }

}
