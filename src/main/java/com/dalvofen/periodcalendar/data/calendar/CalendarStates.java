/*
 * Holds SaveState, an enum with the values NONE and CANNOT_SAVE.
 */
package com.dalvofen.periodcalendar.data.calendar;

public class CalendarStates {
    enum SaveState {
        NONE, CANNOT_SAVE
    }
}
