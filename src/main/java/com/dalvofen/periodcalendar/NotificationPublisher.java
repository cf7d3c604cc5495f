/*
 * Receives the alarm broadcasts armed by NotificationScheduler and posts the Notification carried
 * in the Intent under its id. For repeating reminders on API 19 and later, it re-arms the same
 * Intent one interval ahead before posting, because exact alarms fire once. The tampon reminder
 * also passes a daytime check and a period-end check, and once the period is over it cancels its
 * own chain.
 */
package com.dalvofen.periodcalendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.util.DateUtil;

import java.util.Calendar;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String TAG = NotificationPublisher.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        // The id doubles as the notify id and the PendingIntent request code, which lets the
        // re-armed alarm replace the one that just fired.
        int id = intent.getIntExtra("notification-id", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra("notification");

        boolean isRepeatingRequired = intent.getBooleanExtra("repeatingNotificationKey", false);

        // Exact alarms do not repeat on their own, so the next one is scheduled here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                isRepeatingRequired) {
            long interval = intent.getLongExtra("notificationIntervalKey", 0);

            // The Intent received here still holds the data URI and extras set by the scheduler.
            // With the same request code it matches the original PendingIntent and updates it
            // rather than adding a second alarm.
            PendingIntent publisher = PendingIntent.getBroadcast(PeriodCalendarApp.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (publisher != null) {
                // A trigger of 0 makes scheduleRepeating use now plus interval. For example, a
                // 4-hour interval gives now + 14,400,000 ms.
                NotificationScheduler.getInstance().scheduleRepeating(AlarmManager.RTC_WAKEUP, 0, interval, publisher);
            }
        }


        if (id == NotificationScheduler.TAMPON_REMINDER_NOTIFICATION_ID) {
            Calendar now = Calendar.getInstance();

            // Period end is cycle start plus period length. For example, a start of Mar 1 with 5
            // days gives Mar 6, so reminders can show through Mar 5.
            Calendar cycleEndDate = DateUtil.parseDate(CalendarRepository.getInstance().getCycleStart());
            cycleEndDate.add(Calendar.DAY_OF_YEAR, CalendarRepository.getInstance().getPeriodLength());

            // The tampon reminder is shown only in the daytime and until the period ends
            int hours = now.get(Calendar.HOUR_OF_DAY);
            if (hours >= 7 && hours < 23) {
                // Compares the year first, then the day of year, so a period that runs into a new
                // year still counts as not ended.
                if (now.get(Calendar.YEAR) < cycleEndDate.get(Calendar.YEAR)
                        || (now.get(Calendar.YEAR) == cycleEndDate.get(Calendar.YEAR)
                        && now.get(Calendar.DAY_OF_YEAR) < cycleEndDate.get(Calendar.DAY_OF_YEAR))) {
                    notificationManager.notify(id, notification);
                } else {
                    // This cancels the alarm that was re-armed above, so the repeating chain
                    // stops. At night the notification is skipped, but the chain keeps going.
                    NotificationScheduler.getInstance().setTamponReminder(false);
                }
            }
        } else {
            notificationManager.notify(id, notification);
        }
    }
}
