package com.dalvofen.periodcalendar;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Attribute arrays of the app widgets, in the index order their readAttributes methods use.
 */
public class AppStyleables {

    public static class Styleable {
        public static final int[] SettingItem = R.styleable.SettingItem;
        public static final int[] SettingSetTimeItem = R.styleable.SettingSetTimeItem;
    }

    public static class WidgetStyleables {
        public static final int[] IconItem = R.styleable.IconItem;
        public static final int[] SettingIconItem = R.styleable.SettingIconItem;
        public static final int[] ErrorEditText = R.styleable.ErrorEditText;
    }
}
