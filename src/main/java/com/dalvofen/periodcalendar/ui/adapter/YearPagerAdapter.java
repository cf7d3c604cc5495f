/*
 * Pages through years, one YearFragment per year, with position 0 showing 1902. The count is
 * recomputed from the current year on each call.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.support.v4.app.FragmentPagerAdapter;

import com.dalvofen.periodcalendar.ui.screen.YearFragment;

import java.util.Calendar;

public class YearPagerAdapter extends FragmentPagerAdapter {

    public YearPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Position p shows year 1902 + p, so the last position, count − 1, lands on the current
        // year plus three.
        return YearFragment.newInstance(1902 + position);
    }

    // Years from 1902 up to three years after the current one
    @Override
    public int getCount() {
        return Calendar.getInstance().get(Calendar.YEAR) - 1902 + 4;
    }
}
