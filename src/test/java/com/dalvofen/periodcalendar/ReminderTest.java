/*
 * Checks reminder alarms through ShadowAlarmManager after a signed-in user marks a period: the
 * trigger times armed from the cycle, re-arming by the boot broadcast, the notification a fired
 * alarm posts and the screen its tap opens, plus the notification settings and the tampon interval
 * list. Alarms are told apart by the data of their PendingIntent's intent, "calendar:" plus the
 * reminder id, and their times are compared in whole seconds.
 */
package com.dalvofen.periodcalendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.ui.screen.CalendarFragment;
import com.dalvofen.periodcalendar.ui.screen.NotificationSettingsFragment;
import com.dalvofen.periodcalendar.ui.screen.TamponRemovalIntervalFragment;
import com.dalvofen.periodcalendar.ui.screen.TestFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminder notifications: armed from the stored cycle, posted, opened, re-armed after boot;
 * and their settings.
 */
public class ReminderTest extends AppTest {

    @Test
    public void remindersFollowTheCycleSurviveRebootAndOpenTheirScreen() throws Exception {
        Activity main = signIn();
        main.findViewById(R.id.period_button).performClick();
        LocalDate today = LocalDate.now();
        // Expected times are whole hours in the default time zone, a number of days from today,
        // compared in seconds through at and armedAt.
        assertEquals(at(today.plusDays(28), 20), armedAt(NotificationScheduler.START_NOTIFICATION_ID));
        assertEquals(at(today.plusDays(4), 20), armedAt(NotificationScheduler.LAST_DAY_NOTIFICATION_ID));
        assertEquals(at(today.plusDays(25), 10), armedAt(NotificationScheduler.MENSTRUATION_NOTIFICATION_ID));

        // Every alarm is cancelled first, so the START alarm appearing after the boot broadcast
        // shows the boot receiver armed it again.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager().cancel(alarm.operation);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarm(NotificationScheduler.START_NOTIFICATION_ID) != null);
        assertEquals(at(today.plusDays(25), 10), armedAt(NotificationScheduler.MENSTRUATION_NOTIFICATION_ID));
        assertEquals(at(today.plusDays(45), 10), armedAt(NotificationScheduler.NO_DATA_NOTIFICATION_ID));

        // Firing runs the alarm's PendingIntent as the system would; the notification is then
        // looked up under the id the alarm was armed with.
        alarms().fireAlarm(alarm(NotificationScheduler.MENSTRUATION_NOTIFICATION_ID));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(NotificationScheduler.MENSTRUATION_NOTIFICATION_ID) != null);
        Notification posted = shadowOf(notifications).getNotification(NotificationScheduler.MENSTRUATION_NOTIFICATION_ID);
        assertEquals(main.getString(R.string.notification_menstruation_title), posted.extras.getString(Notification.EXTRA_TITLE));
        // The tap must lead, through the launcher, to a MainActivity started with action "3" that
        // shows the calendar.
        assertTrue(shown(tap(posted, "3")) instanceof CalendarFragment);
    }

    @Test
    public void notificationSettingsStoreEachSwitchAndRearmItsReminder() throws Exception {
        Activity main = signIn();
        main.findViewById(R.id.period_button).performClick();
        tapDrawer(main, 6);
        main.findViewById(R.id.settings_notification).performClick();
        waitFor(() -> shown(main) instanceof NotificationSettingsFragment);
        // Each switch click stores its pref and arms or cancels its alarm at once, as the asserts
        // straight after each click check without waiting.
        main.findViewById(R.id.notification_ovulation).performClick();
        assertTrue(UserPrefs.getInstance().isOvulationReminderEnabled());
        assertEquals(at(LocalDate.now().plusDays(13), 10), armedAt(NotificationScheduler.OVULATION_NOTIFICATION_ID));
        main.findViewById(R.id.notification_first_day).performClick();
        assertFalse(UserPrefs.getInstance().isStartReminderEnabled());
        assertNull(alarm(NotificationScheduler.START_NOTIFICATION_ID));
        main.findViewById(R.id.notification_tampax_test).performClick();
        assertTrue(UserPrefs.getInstance().isTamponReminderEnabled());
        assertEquals(3, UserPrefs.getInstance().getTamponReminderHours());
        // hoursFromNow reads the clock after the app armed the alarm, so a delta of one minute
        // (60000 ms) absorbs the gap.
        assertEquals(hoursFromNow(3), alarm(NotificationScheduler.TAMPON_REMINDER_NOTIFICATION_ID).triggerAtTime, 60000);
        assertTrue(visibleTexts(main.findViewById(R.id.tampax_test_reminder)).contains("3 hours"));

        main.findViewById(R.id.tampax_test_reminder).performClick();
        waitFor(() -> shown(main) instanceof TamponRemovalIntervalFragment);
        ListView hours = (ListView) main.findViewById(R.id.time_interval_listview);
        assertEquals(8, hours.getAdapter().getCount());
        // The child at index 5 is the sixth row only because the list starts unscrolled.
        hours.performItemClick(hours.getChildAt(5), 5, 5);
        assertEquals(6, UserPrefs.getInstance().getTamponReminderHours());
        assertEquals(hoursFromNow(6), alarm(NotificationScheduler.TAMPON_REMINDER_NOTIFICATION_ID).triggerAtTime, 60000);

        // The alarm's saved intent carries the Notification to post as its "notification" extra,
        // so that notification is tapped without firing the alarm.
        Notification reminder = shadowOf(alarm(NotificationScheduler.TAMPON_REMINDER_NOTIFICATION_ID).operation)
                .getSavedIntent().getParcelableExtra("notification");
        assertTrue(shown(tap(reminder, "13")) instanceof TestFragment);
    }

    @Test
    public void longTermReminderStaysCancellableAfterItFired() throws Exception {
        signIn();
        // Built outside the helpers and sent to the background, so it is stopped while the NO_DATA
        // alarm fires.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        alarms().fireAlarm(alarm(NotificationScheduler.NO_DATA_NOTIFICATION_ID));
        // After firing, the app arms the alarm again; starting the activity must then cancel that
        // new alarm, so alarm() finding none shows the re-armed one can still be cancelled.
        waitFor(() -> alarm(NotificationScheduler.NO_DATA_NOTIFICATION_ID) != null);
        main.start();
        assertNull(alarm(NotificationScheduler.NO_DATA_NOTIFICATION_ID));
    }

    /**
     * Taps the notification and follows the activities it starts (the launcher, then what it opens
     * when done); returns the MainActivity opened with the tap's action. (Launchers of earlier
     * starts stay animation listeners here, as nothing stops them, and open a plain one too.)
     */
    @SuppressWarnings("unchecked")
    private static Activity tap(Notification notification, String action) throws Exception {
        // Two rounds because the launcher asks for its next activity only after the first round's
        // starts have run; activities here are set up and idled but never tracked, paused or
        // stopped. Returns null when no MainActivity was started with that action.
        notification.contentIntent.send();
        Activity opened = null;
        for (int round = 0; round < 2; round++) {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                if (activity instanceof MainActivity && action.equals(intent.getAction())) {
                    opened = activity;
                }
            }
        }
        return opened;
    }

    /** The time of day on that day, in seconds (the app keeps the milliseconds of the moment it arms). */
    private static long at(LocalDate day, int hour) {
        // Example: an alarm at 20:00:00.437 carries 437 ms past the hour; armedAt divides by 1000,
        // dropping them, so it equals at(day, 20).
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long hoursFromNow(int hours) {
        // In milliseconds; the long literal makes the product long, so 3 gives 10,800,000 ms.
        return Calendar.getInstance().getTimeInMillis() + hours * 3600000L;
    }

    private static long armedAt(int id) {
        // Needs the alarm to be armed; alarm returns null otherwise and this throws.
        return alarm(id).triggerAtTime / 1000;
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(alarmManager());
    }

    /** The alarm armed for the reminder with this id, or null. */
    private static ScheduledAlarm alarm(int id) {
        // Only alarms still armed are listed; each one's saved intent data is compared with
        // "calendar:" and the id, e.g. "calendar:" + START_NOTIFICATION_ID.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (("calendar:" + id).equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) {
                return alarm;
            }
        }
        return null;
    }
}
