package com.dalvofen.periodcalendar;

public class HidingUtil {

    static {
        // Loads the native library behind both methods below. A missing library throws
        // UnsatisfiedLinkError when this class is first used.
        System.loadLibrary("hidingutil");
    }

    native public String get();

    native public String getDataForRetrofit();
}
