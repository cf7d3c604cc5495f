/*
 * Backs the main screen's five-tab pager. Each tab is a MainTabFragment built from its position.
 * Each title is a string resource looked up through the stored Context. The count and the
 * positions handled by the switch must stay in step.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvofen.periodcalendar.ui.screen.MainTabFragment;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return MainTabFragment.newInstance(position);
    }
    
    @Override
    public int getCount() {
        // Must match the cases in getPageTitle; a position with no case gets a null title.
        return 5;
    }

    @Override public CharSequence getPageTitle(int position) {
        String title = null;

        // Positions 0 to 4 map in order to the calendar_tracking, mood_stickers,
        // absorbency_finder, statistics and news_content strings.
        switch (position) {
            case 0:
                title = context.getString(R.string.calendar_tracking);
                break;
            case 1:
                title = context.getString(R.string.mood_stickers);
                break;
            case 2:
                title = context.getString(R.string.absorbency_finder);
                break;
            case 3:
                title = context.getString(R.string.statistics);
                break;
            case 4:
                title = context.getString(R.string.news_content);
                break;
        }

        return title;
    }
}
