/*
 * Wraps a screen name, and toString returns that name unchanged for AnalyticsManager to log.
 */
package com.dalvofen.periodcalendar.analytics;

public class ScreenView {
    private final String screenName;

    public ScreenView(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        return screenName;
    }
}
