/*
 * Application subclass that keeps a static reference to itself, giving code with no Context access
 * to the application context. It sets up a third-party SDK and the default Calligraphy font at
 * start-up. It also registers the connectivity receiver on demand and unregisters it on terminate.
 */
package com.dalvofen.periodcalendar;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvofen.periodcalendar.ui.widget.IconItem;
import com.dalvofen.periodcalendar.ui.widget.SettingIconItem;
import com.dalvofen.periodcalendar.ui.widget.SettingItem;
import com.dalvofen.periodcalendar.ui.widget.SettingSetTimeItem;
import com.dalvofen.periodcalendar.ui.widget.SettingSwitchItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PeriodCalendarApp extends Application {

    /**
     * Set in the constructor, so getContext only works after the system has created the
     * Application and throws a NullPointerException before then.
     */
    private static PeriodCalendarApp instance;

    private ConnectivityReceiver connectivityReceiver;

    public PeriodCalendarApp() {
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Runs the registration at most once, since the null check stops repeat calls from adding a
     * second receiver. The receiver is registered on the application context, so it lasts as long
     * as the process.
     */
    public static void registerConnectivityReceiver() {
        if (instance.connectivityReceiver == null) {
            instance.connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            instance.registerReceiver(instance.connectivityReceiver, intentFilter);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        thirdparty.sdk.core.init.SdkInitializer.init(this);


        // Sets the default font path and lists the custom setting and icon widgets whose typeface
        // Calligraphy applies through setTypeface.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/gotham/GothaProMed.otf")
                .setFontAttrId(R.attr.fontPath)
                .addCustomViewWithSetTypeface(SettingItem.class)
                .addCustomViewWithSetTypeface(SettingSwitchItem.class)
                .addCustomViewWithSetTypeface(SettingSetTimeItem.class)
                .addCustomViewWithSetTypeface(SettingIconItem.class)
                .addCustomViewWithSetTypeface(IconItem.class)
                .build());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }


}
