/*
 * Re-arms reminders after the boot broadcast, since AlarmManager alarms do not outlast a reboot.
 * It sets the long-term reminders, then the cycle reminders, then the tampon reminder again,
 * whatever the tracking state.
 */
package com.dalvofen.periodcalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationScheduler.getInstance().setLongTermReminders(true);
        NotificationScheduler.getInstance().rescheduleAll();
        NotificationScheduler.getInstance().setTamponReminder(true);
    }
}
