/*
 * An immutable category, action and label triple. toString joins the three with " / ", which is
 * the text AnalyticsManager writes.
 */
package com.dalvofen.periodcalendar.analytics;

public class AnalyticsEvent {
    private final String category;
    private final String action;
    private final String label;

    public AnalyticsEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String toString() {
        return category + " / " + action + " / " + label;
    }
}
