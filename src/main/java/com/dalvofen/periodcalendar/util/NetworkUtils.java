/*
 * Reports whether the device has a connected active network, read through the application
 * context's ConnectivityManager; no active network, or one still connecting, gives false.
 */
package com.dalvofen.periodcalendar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvofen.periodcalendar.PeriodCalendarApp;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) PeriodCalendarApp.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
