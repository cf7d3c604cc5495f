/*
 * Shows a month calendar with period days decorated, along with the moods, note and prediction
 * text for one selected day. selectDate is the central step: it resolves the selected date to a
 * saved Day, or a blank REGULAR one, and redraws the title, mood strip, add button and note from
 * it. The list of saved days is read from CalendarRepository when the view is created. It is read
 * again whenever the edit or mood screen returns RESULT_OK, and the decorators are rebuilt each
 * time. Three child activities are told apart by request code: 1 is edit, 2 is mood, 3 is the year
 * view.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.ui.activity.CalendarEditActivity;
import com.dalvofen.periodcalendar.ui.activity.CalendarYearActivity;
import com.dalvofen.periodcalendar.ui.activity.MoodActivity;
import com.dalvofen.periodcalendar.ui.adapter.MoodListAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.ui.widget.decorators.PeriodDayDecorator;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends BaseFragment {
    public static final String TAG = CalendarFragment.class.getSimpleName();

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    MaterialCalendarView calendarView;
    private TextView todayStatusView;
    private RecyclerView moodListView;
    private MoodListAdapter moodAdapter;

    private ImageView addMarkerButton;
    private TextView todayNoteView;

    /**
     * Never null after the first selectDate call. refreshMoods, updateNote and the add-button
     * click all read it without a null check.
     */
    private Day selectedDay;
    private List<Day> days;
    /**
     * Disabled while the edit screen is being launched and enabled again in onResume, so a second
     * tap cannot start the edit screen twice.
     */
    private MenuItem editMenuItem;

    /**
     * Does a linear search of the cached days for an entry on the same date and stops at the first
     * match. A date with no saved entry gets a fresh REGULAR Day, which holds no moods or note of
     * its own.
     */
    private void selectDate(CalendarDay selectedDate) {
        selectedDay = null;
        for (Day day : days) {
            if (day.equalsDate(selectedDate)) {
                selectedDay = day;
                break;
            }
        }

        if (selectedDay == null) {
            selectedDay = new Day(selectedDate, Day.REGULAR);
        }

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(DateUtil.formatFullDate(selectedDay));
        }

        refreshMoods();

        // The button background depends on whether tracking is enabled in the repository.
        if (CalendarRepository.getInstance().isTrackingEnabled()) {
            addMarkerButton.setBackground(getResources().getDrawable(R.drawable.btnfloating));
        } else {
            addMarkerButton.setBackground(getResources().getDrawable(R.drawable.btnfloating_red));
        }
        // The listener is replaced on every selection. It reads the selectedDay field when
        // clicked, so the mood screen always opens for the current day. Request code 2 marks the
        // result as coming from the mood screen.
        addMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_add_emoji", "calendar-month-tap_add_emoji-18"));
                Intent addMoodIntent = new Intent(getActivity(), MoodActivity.class);
                addMoodIntent.putExtra("key_day", selectedDay);
                startActivityForResult(addMoodIntent, 2);
            }
        });
        updateNote();
    }

    private void updateStatusMessage() {
        todayStatusView.setText(DateUtil.getPredictionText(getActivity()));
    }

    /**
     * Loads the selected day's moods into the horizontal list, then decides whether the list may
     * scroll.
     */
    private void refreshMoods() {
        moodAdapter.setMoodIds(selectedDay.getAllMoods());

        // Few moods fit on screen, so scrolling is blocked
        if (moodAdapter.getItemCount() <= 3) {
            moodListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            moodListView.setOnTouchListener(null);
        }
    }

    private List<Day> loadDays() {
        return CalendarRepository.getInstance().getSavedDays();
    }

    /**
     * The note is shown only when it is non-null and non-empty. Otherwise the view is set to GONE,
     * so it takes no layout space.
     */
    private void updateNote() {
        if (selectedDay.getNote() != null && !selectedDay.getNote().isEmpty()) {
            todayNoteView.setText(selectedDay.getNote());
            todayNoteView.setVisibility(View.VISIBLE);
        } else {
            todayNoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        setHasOptionsMenu(true);
        todayStatusView = (TextView) view.findViewById(R.id.today_status_message);
        LinearLayout legendButton = (LinearLayout) view.findViewById(R.id.month_legend_button);
        moodListView = (RecyclerView) view.findViewById(R.id.calendar_mood_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        moodListView.setLayoutManager(layoutManager);
        moodListView.setNestedScrollingEnabled(false);
        moodListView.addItemDecoration(new SpacingItemDecoration(0, 0,
                0, getContext().getResources().getDimensionPixelOffset(R.dimen.main_mood_left_second_margin)));

        moodListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the start of a user drag is logged, not the settling or idle states.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "scroll_emoji", "calendar-month-tap_scroll_emoji-19"));
                }
            }
        });
        // The adapter, add button and note view must exist before selectDate(today) runs further
        // down, because selectDate writes to all three.
        moodAdapter = new MoodListAdapter ();

        moodListView.setAdapter(moodAdapter);
        addMarkerButton = (ImageView) view.findViewById(R.id.add_marker_button);
        todayNoteView = (TextView) view.findViewById(R.id.today_mood_note);

        // Must be loaded before the decorator and before the first selectDate, since both read
        // this list.
        days = loadDays();

        calendarView = (MaterialCalendarView) view.findViewById(R.id.month_view);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setTopbarVisible(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Uses integer pixel division over seven columns. For example, 1080 px gives tiles of 154
        // px.
        calendarView.setTileWidth(screenWidth / 7);
        calendarView.setWeekDayTextAppearance(R.style.CalendarWeekdayText);
        calendarView.addDecorators(new PeriodDayDecorator(getActivity().getBaseContext(), days));
        updateStatusMessage();

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date,
                                          boolean selected) {
                selectDate(date);
            }
        });

        // Paging to another month moves the selection to the date the widget reports, so the panel
        // below always describes a date in the visible month.
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                calendarView.setSelectedDate(date);
                selectDate(date);
            }
        });

        // Starts on today, both in the widget and in the panel below it.
        CalendarDay today = CalendarDay.today();
        calendarView.setSelectedDate(today);
        selectDate(today);

        legendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_see_legend", "calendar-month-tap_see_legend-20"));
                LegendFragment legendFragment = LegendFragment.newInstance();
                // commitAllowingStateLoss lets the replace go through even after the activity
                // state has been saved, instead of throwing.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, legendFragment, LegendFragment.TAG).commitAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled edit, leave the screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            // After an edit, period days and predictions may both have changed. The days are
            // reloaded, the decorator is rebuilt with the new list, the prediction text is
            // refreshed, and the selected day is redrawn.
            if (requestCode == 1) {
                days = loadDays();
                calendarView.removeDecorators();
                calendarView.addDecorators(new PeriodDayDecorator(getActivity().getBaseContext(), days));
                updateStatusMessage();
                selectDate(calendarView.getSelectedDate());
            } else if (requestCode == 2) {

                // After a mood change, only the stored day data is reloaded and redrawn. The
                // prediction text is left as it is.
                days = loadDays();
                calendarView.invalidateDecorators();
                calendarView.removeDecorators();
                calendarView.addDecorators(new PeriodDayDecorator(getActivity().getBaseContext(), days));
                selectDate(calendarView.getSelectedDate());
            } else if (requestCode == 3) {
                // The year view returns the chosen day as a Calendar extra. The selection and the
                // visible month both jump to it.
                Calendar date = (Calendar) data.getSerializableExtra("extra_day");
                calendarView.setSelectedDate(date);
                calendarView.setCurrentDate(date);
                selectDate(calendarView.getSelectedDate());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.calendar_menu, menu);
        editMenuItem = menu.findItem(R.id.action_calendar_edit);
        if (editMenuItem != null) {
            editMenuItem.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calendar_edit:
                if (editMenuItem != null) {
                    editMenuItem.setEnabled(false);
                }
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_edit", "calendar-month-tap_edit-2"));
                // Request code 1 routes the result to the reload branch in onActivityResult.
                startActivityForResult(new Intent(getActivity(), CalendarEditActivity.class), 1);
                return true;
            case R.id.action_calendar_year:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("calendar", "tap_year", "calendar-month-tap_year-17"));
                // Request code 3 routes the result to the jump-to-date branch in onActivityResult.
                startActivityForResult(new Intent(getActivity(), CalendarYearActivity.class), 3);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    void trackScreen() {
        super.trackScreen("CalendarScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editMenuItem != null) {
            editMenuItem.setEnabled(true);
        }
    }
}
