/*
 * Lets the user mark and unmark period days on a month grid, then saves the changes through the
 * shared CalendarRepository. Taps are not written one by one: each is folded into two pending
 * lists, addedDays and removedDays. Tapping Done hands both lists to recalculateCycles. The
 * fragment registers as a store listener while its view exists, and the repository reports back
 * through onSuccess or onFailure. On success the host activity finishes with RESULT_OK; on failure
 * the user stays on the screen with a message and can try again.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.calendar.CalendarStore;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.ui.widget.decorators.EditDayDecorator;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarEditFragment extends BaseFragment implements CalendarStore.StoreListener {

    public static final String TAG = CalendarEditFragment.class.getSimpleName();

    /**
     * Uses multiple selection, so every selected date is a day currently marked as period on
     * screen.
     */
    MaterialCalendarView calendarView;

    /**
     * Pending changes against the saved data, rebuilt empty in each onCreateView. A day is in at
     * most one of the two lists, because each tap first tries to cancel an opposite pending entry.
     */
    protected List<Day> addedDays;
    protected List<Day> removedDays;

    /**
     * Set only once the options menu is inflated. onFailure relies on it already holding the Done
     * item.
     */
    private MenuItem doneMenuItem;

    /**
     * Shows the month and year of the given date as the action bar title, since the widget's own
     * top bar is hidden.
     */
    private void updateTitle(Date date) {
        String dateString = DateUtil.formatMonthYear(date);
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(dateString);
        }
    }

    public static CalendarEditFragment newInstance() {
        return new CalendarEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        removedDays = new ArrayList<>();
        addedDays = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_calendar_edit, container, false);
        progressView = view.findViewById(R.id.progress_view);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_edit_month);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setTopbarVisible(false);

        // Divides the screen width in dp by the seven weekday columns. For example, 1080 px at
        // density 3 is 360 dp, which gives 51.43 dp per tile, and the int cast truncates that to
        // 51.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenDpWidth = metrics.widthPixels / metrics.density;
        float tileDpWidth = screenDpWidth / 7;
        calendarView.setTileWidthDp((int) tileDpWidth);

        calendarView.setWeekDayTextAppearance(R.style.CalendarWeekdayText);

        // Sets the title once for the month shown at start; after that, the month listener keeps
        // it in step with paging.
        CalendarDay date = calendarView.getCurrentDate();
        updateTitle(date.getDate());

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                updateTitle(date.getDate());
            }
        });

        // Bound the selectable range by today
        calendarView.state().edit()
                .setMaximumDate(CalendarDay.today())
                .commit();

        calendarView.addDecorators(new EditDayDecorator(getActivity()));

        // The library passes selected=true when a date is checked and false when it is unchecked.
        // Lookups in the pending lists use Day's equals.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Day day = new Day(date.getDay(), date.getMonth(), date.getYear());
                if (selected) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_check_date", "calendar-edit-tap_check_date-3"));
                    // Re-checking a saved period day that was unchecked earlier only cancels the
                    // pending removal, so the day ends up unchanged. Otherwise the day becomes a
                    // new PERIOD entry.
                    if (removedDays.contains(day)) {
                        removedDays.remove(day);
                    } else {
                        day.setDayType(Day.PERIOD);
                        addedDays.add(day);
                    }
                } else {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_uncheck_date", "calendar-edit-tap_uncheck_date-4"));
                    // Unchecking a day that was checked earlier in this session only drops it from
                    // addedDays. Otherwise it is a saved period day, and it is queued as REGULAR
                    // for removal.
                    if (addedDays.contains(day)) {
                        addedDays.remove(day);
                    } else {
                        day.setDayType(Day.REGULAR);
                        removedDays.add(day);
                    }
                }
            }
        });

        // Pre-selects the saved PERIOD days, so the grid starts out matching stored data. Day
        // takes day, month, year, while CalendarDay takes year, month, day, hence the reordered
        // arguments.
        List<Day> days = CalendarRepository.getInstance().getSavedDays();

        for (Day day : days) {
            if (day.getDayType() == Day.PERIOD) {
                calendarView.setDateSelected(new CalendarDay(day.getYear(), day.getMonth(), day.getDay()), true);
            }
        }

        // Registered here and removed in onDestroyView, so the store callbacks only reach this
        // fragment while its view exists.
        CalendarRepository.getInstance().addListener(this);

        return view;
    }

    @Override
    public void onSuccess() {
        hideProgress();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calendar_edit_menu, menu);
        doneMenuItem = menu.findItem(R.id.action_calendar_done);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends both pending lists in one call and shows progress until onSuccess or onFailure
            // arrives.
            case R.id.action_calendar_done:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_done", "calendar-edit-tap_done-2"));
                // Disabled so a second tap cannot start another recalculation while one runs.
                // onFailure enables it again.
                doneMenuItem.setEnabled(false);
                CalendarRepository.getInstance().recalculateCycles(addedDays, removedDays);
                showProgress();
                return true;
            // Logs the cancel event, then falls through to default, so the base class still
            // handles the Up button.
            case android.R.id.home:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_cancel", "calendar-edit-tap_cancel-1"));
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFailure() {
        hideProgress();
        doneMenuItem.setEnabled(true);

        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "warning_of_longer_period", "calendar-edit-warning_of_longer_period-5"));

        View view = getView();
        if (view != null) {
            Snackbar.make(view, getActivity().getString(R.string.error_save_days), Snackbar.LENGTH_LONG).show();
        }
    }


    @Override
    void trackScreen() {
        super.trackScreen("CalendarEditScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CalendarRepository.getInstance().removeListener(this);
    }
}
