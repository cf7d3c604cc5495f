/*
 * A lazily created singleton that turns tracked events and screens into info-level log lines
 * tagged with the class name. The text comes from each object's toString.
 */
package com.dalvofen.periodcalendar.analytics;

import android.util.Log;

/**
 * No analytics service is reachable, so events and screens are only written to the log.
 */
public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();
    private static AnalyticsManager instance;

    /**
     * Synchronized, so two threads calling this first at the same time still share one instance.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackEvent(AnalyticsEvent event) {
        Log.i(TAG, "event: " + event);
    }

    public void trackScreen(ScreenView screenView) {
        Log.i(TAG, "screen: " + screenView);
    }
}
