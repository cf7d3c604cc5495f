/*
 * Supplies the twelve month views of one year to a grid, each one a MonthView sized to a quarter
 * of the grid's height. getView reuses a recycled MonthView together with any parameter map found
 * in its tag, refills the height, year and month, and wires a click that reports the first day of
 * that month to the listener.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvofen.periodcalendar.ui.view.MonthView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Calendar;
import java.util.HashMap;

public class YearCalendarAdapter extends BaseAdapter {

    private Context context;
    private int year;
    private MonthSelectionListener monthListener;

    public YearCalendarAdapter(Context context, int year) {
        this.context = context;
        this.year = year;
    }

    public void setMonthListener(MonthSelectionListener listener) {
        monthListener = listener;
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MonthView view;
        HashMap<String, Integer> params = null;
        if (convertView != null) {
            view = (MonthView) convertView;
            params = (HashMap<String, Integer>) view.getTag();
        } else {
            view = new MonthView(context);
        }
        if (params == null) {
            params = new HashMap<>();
        }
        params.clear();
        // Calendar months count from 0, so position 0 is January and 11 is December.
        final int month = position % 12;
        // four rows of months share the grid height
        final int height = (parent.getHeight() / 4) -
                context.getResources().getDimensionPixelSize(R.dimen.year_calendar_spacing);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monthListener != null) {
                    // Starts from the current moment and overrides only month, year and day, so
                    // the time of day stays the current one.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    monthListener.onMonthSelected(calendar);
                }
            }
        });

        view.requestRelayout();
        // With a parent 1000 px high and 20 px of spacing, each month gets 230 px; before the
        // parent is laid out its height is 0, so the value is negative.
        params.put("height", height);
        params.put("year", year);
        params.put("month", month);
        view.setMonthParams(params);
        view.invalidate();
        return view;
    }

    public interface MonthSelectionListener {
        void onMonthSelected(Calendar calendar);
    }
}
