/*
 * Reacts to connectivity broadcasts by asking SyncService for three syncs, but only when
 * NetworkUtils reports a network and the user is registered. If UserPrefs marks a calendar reset
 * as pending, the sync requests wait until ConfigManager's resetCalendar reports completion
 * through its callback.
 */
package com.dalvofen.periodcalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.NetworkUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Each call only requests a sync from SyncService. The calendar, test response and product
     * star requests go out in this order.
     */
    private void syncData() {
        SyncService.requestCalendarSync();
        SyncService.requestTestResponseSync(false);
        SyncService.requestProductStarSync();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky connectivity broadcast delivered at registration reports the current state,
        // not a change. It is skipped, so only later changes start syncing.
        if (!isInitialStickyBroadcast()) {
            if (NetworkUtils.isNetworkAvailable() && UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
                if (UserPrefs.getInstance().isCalendarResetPending()) {
                    // If a calendar reset is pending, syncing waits for resetCalendar. The flag is
                    // cleared first, so later connections go straight to syncData.
                    ConfigManager.getInstance().resetCalendar(new ConfigManager.ConfigCallback() {
                        @Override
                        public void onComplete() {
                            UserPrefs.getInstance().setCalendarResetPending(false);
                            syncData();
                        }
                    });
                } else {
                    syncData();
                }
            }

        }
    }

}
