/*
 * Lets the user record one day's moods, symptoms, sexual activity, weight, temperature and note,
 * then hands the day back to the calling activity. onCreateView reads the Day from the arguments,
 * builds nine horizontal emoji lists and two wheels preset from stored values, and registers the
 * fragment as the calendar repository's callback. Tapping done runs saveMood, which reads the
 * selections, folds them into mood, sexual activity and health status strings and asks the
 * repository to save. Completion is reported through onDone, which returns the day with RESULT_OK
 * and finishes the activity. For days after today only the note can be edited, and listeners
 * throughout send user actions to analytics.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.calendar.CalendarStore;
import com.dalvofen.periodcalendar.data.mood.MoodRepository;
import com.dalvofen.periodcalendar.data.mood.MoodSource;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.Mood;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.MoodAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.util.CommaJoiner;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.lantouzi.wheelview.WheelView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Moods
 */
public class MoodPickerFragment extends BaseFragment implements CalendarStore.StoreCallback {
	public static final String TAG = MoodPickerFragment.class.getSimpleName();

	private RecyclerView goodMoodLayout;
	private RecyclerView badMoodLayout;
	private RecyclerView headMoodLayout;
	private RecyclerView bodyMoodLayout;
	private RecyclerView flowMoodLayout;
	private RecyclerView abdominalMoodLayout;
	private RecyclerView femaleMoodLayout;
	private RecyclerView mentalMoodLayout;
	private RecyclerView sexMoodLayout;

	/**
	 * Adapters exist only when the day is not in the future; for a future day all nine stay null,
	 * so anything that reads them must check isFutureDay first.
	 */
	private MoodAdapter goodMoodAdapter;
	private MoodAdapter badMoodAdapter;
	private MoodAdapter headMoodAdapter;
	private MoodAdapter bodyMoodAdapter;
	private MoodAdapter flowMoodAdapter;
	private MoodAdapter abdominalMoodAdapter;
	private MoodAdapter femaleMoodAdapter;
	private MoodAdapter mentalMoodAdapter;
	private MoodAdapter sexMoodAdapter;

	private WheelView weightWheel;
	private WheelView temperatureWheel;
	/**
	 * Read from the arguments in onCreateView and sent back unchanged in the result intent by
	 * onDone.
	 */
	private Day day;

	private MaterialEditText noteInput;
	/**
	 * Assigned in onPrepareOptionsMenu; saveMood dereferences it, so a save relies on the options
	 * menu having been prepared.
	 */
	private MenuItem doneMenuItem;
	private boolean isFutureDay;

	/**
	 * The day goes in under "key_day", which onCreateView reads back and onDone returns to the
	 * calling activity.
	 */
	public static MoodPickerFragment newInstance(Day day) {
		MoodPickerFragment fragment = new MoodPickerFragment();

		Bundle args = new Bundle();
		args.putParcelable("key_day", day);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Collects every picker's state and starts an asynchronous save through the calendar
	 * repository; the result reaches the caller only after onDone runs.
	 */
	private void saveMood() {
		// Disabling done keeps a second tap from starting another save while this one runs;
		// onPrepareOptionsMenu enables it again whenever the menu is prepared.
		doneMenuItem.setEnabled(false);
		String goodMoodData = null;
		String badMoodData = null;
		String headStatusData = null;
		String bodyStatusData = null;
		String femaleStatusData = null;
		String abdominalStatusData = null;
		String mentalStatusData = null;
		String sexualActivityData = null;
		String periodData = null;
		Float weight = null;
		Float temp = null;

		// For a future day the adapters and wheels were never set up, so only the note is read.
		// Every other field is saved as null.
		if (!isFutureDay) {
			goodMoodData = goodMoodAdapter.joinSelectedIds();
			badMoodData = badMoodAdapter.joinSelectedIds();
			headStatusData = headMoodAdapter.joinSelectedIds();
			bodyStatusData = bodyMoodAdapter.joinSelectedIds();
			femaleStatusData = femaleMoodAdapter.joinSelectedIds();
			abdominalStatusData = abdominalMoodAdapter.joinSelectedIds();
			mentalStatusData = mentalMoodAdapter.joinSelectedIds();
			sexualActivityData = sexMoodAdapter.joinSelectedIds();
			periodData = flowMoodAdapter.joinSelectedIds();
			// Wheel index maps to weight as 10 + index / 2, the inverse of the index formula in
			// onCreateView: index 101 gives 10 + 50.5 = 60.5.
			weight = (float) (10 + weightWheel.getSelectedPosition() / 2.0);
			// Wheel index maps to temperature as 34 + index / 10: index 26 gives 36.6, the default
			// chosen in onCreateView.
			temp = (float) (34 + temperatureWheel.getSelectedPosition() / 10.0);
		}

		// Six symptom groups share one health status field and the good and bad moods share one
		// mood field; this is why onCreateView hands each group's adapter the same combined value
		// from the day.
		String allHealthStatus = CommaJoiner.join(headStatusData, bodyStatusData, femaleStatusData, abdominalStatusData, mentalStatusData, periodData);
		String mood = CommaJoiner.join(goodMoodData, badMoodData);

		// Completion arrives through onDone, which is registered as the repository callback at
		// the end of onCreateView.
		CalendarRepository.getInstance().saveDayDetails(day, mood, sexualActivityData, allHealthStatus, weight, temp, noteInput.getText().toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this the fragment's menu, and with it the done item that triggers saveMood,
		// would not be shown.
		setHasOptionsMenu(true);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_mood, container, false);

		// All nine lists get the same setup: a horizontal linear layout, a zero spacing decoration
		// and the shared scroll listener for analytics.
		goodMoodLayout = (RecyclerView) view.findViewById(R.id.good_mood_layout);
		goodMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		goodMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		goodMoodLayout.addOnScrollListener(scrollListener);

		badMoodLayout = (RecyclerView) view.findViewById(R.id.bad_mood_layout);
		badMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		badMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		badMoodLayout.addOnScrollListener(scrollListener);

		headMoodLayout = (RecyclerView) view.findViewById(R.id.head_mood_layout);
		headMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		headMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		headMoodLayout.addOnScrollListener(scrollListener);

		bodyMoodLayout = (RecyclerView) view.findViewById(R.id.body_mood_layout);
		bodyMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		bodyMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		bodyMoodLayout.addOnScrollListener(scrollListener);

		flowMoodLayout = (RecyclerView) view.findViewById(R.id.flow_mood_layout);
		flowMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		flowMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		flowMoodLayout.addOnScrollListener(scrollListener);

		abdominalMoodLayout = (RecyclerView) view.findViewById(R.id.abdominal_mood_layout);
		abdominalMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		abdominalMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		abdominalMoodLayout.addOnScrollListener(scrollListener);

		femaleMoodLayout = (RecyclerView) view.findViewById(R.id.female_mood_layout);
		femaleMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		femaleMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		femaleMoodLayout.addOnScrollListener(scrollListener);

		mentalMoodLayout = (RecyclerView) view.findViewById(R.id.mental_mood_layout);
		mentalMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		mentalMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		mentalMoodLayout.addOnScrollListener(scrollListener);

		sexMoodLayout = (RecyclerView) view.findViewById(R.id.sex_mood_layout);
		sexMoodLayout.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 0));
		sexMoodLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		sexMoodLayout.addOnScrollListener(scrollListener);

		View sexView = view.findViewById(R.id.sexual_activity_container);
		// The sexual activity row is hidden only by visibility; its adapter is still built and its
		// selection still saved whatever the user's age.
		int age = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());
		if (age >= AppConfig.getInstance().getSexualActivityMinAge()) {
			sexView.setVisibility(View.VISIBLE);
		} else {
			sexView.setVisibility(View.GONE);
		}

		weightWheel = (WheelView) view.findViewById(R.id.weight_wheel);
		weightWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
			@Override
			public void onWheelItemChanged(WheelView wheelView, int position) {
				// Fires on every position change while the wheel moves, so one drag can produce
				// several events.
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "change_weight", "editDay-emojiSelection-change_weight-5"));
			}

			@Override
			public void onWheelItemSelected(WheelView wheelView, int position) {
			}
		});

		temperatureWheel = (WheelView) view.findViewById(R.id.temperature_wheel);
		temperatureWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
			@Override
			public void onWheelItemChanged(WheelView wheelView, int position) {
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "change_temperature", "editDay-emojiSelection-change_temperature-6"));
			}

			@Override
			public void onWheelItemSelected(WheelView wheelView, int position) {
			}
		});

		noteInput = (MaterialEditText) view.findViewById(R.id.mood_note);
		noteInput.setOnFocusChangeListener(focusListener);

		day = getArguments().getParcelable("key_day");

		// Only year, month and day are used, so a day counts as future only when its date is after
		// today's date.
		CalendarDay selectedDay = new CalendarDay(day.getYear(), day.getMonth(), day.getDay());
		// isFutureDay starts false and only this branch sets it. When it is true the picker section
		// is hidden and every adapter stays null.
		if (selectedDay.isAfter(CalendarDay.today())) {
			isFutureDay = true;
		}

		if (isFutureDay) {
			view.findViewById(R.id.past_today_layout).setVisibility(View.GONE);
		} else {
			MoodSource moodSource = MoodRepository.getInstance();
			// Good and bad moods are both preset from the same combined mood string that saveMood
			// writes.
			goodMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.GOOD_MOOD), day.getMoods());
			goodMoodLayout.setAdapter(goodMoodAdapter);

			badMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.BAD_MOOD), day.getMoods());
			badMoodLayout.setAdapter(badMoodAdapter);

			headMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.HEAD_PROBLEMS), day.getHealthStatus());
			headMoodLayout.setAdapter(headMoodAdapter);

			bodyMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.BODY_SYMPTOMS), day.getHealthStatus());
			bodyMoodLayout.setAdapter(bodyMoodAdapter);

			flowMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.FLOW_INTENSITY), day.getHealthStatus());
			flowMoodLayout.setAdapter(flowMoodAdapter);

			femaleMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.FEMALE_HEALTH), day.getHealthStatus());
			femaleMoodLayout.setAdapter(femaleMoodAdapter);

			abdominalMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.ABDOMINAL_SYMPTOMS), day.getHealthStatus());
			abdominalMoodLayout.setAdapter(abdominalMoodAdapter);

			mentalMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.MENTAL_SYMPTOMS), day.getHealthStatus());
			mentalMoodLayout.setAdapter(mentalMoodAdapter);

			// Sexual activity has its own field on the day, unlike the symptom groups.
			sexMoodAdapter = new MoodAdapter(getContext(), moodSource.getMoodsByType(Mood.SEXUAL_ACTIVITY), day.getSexualActivity());
			sexMoodLayout.setAdapter(sexMoodAdapter);

			List<String> weightItems = new ArrayList<>();
			// The wheel holds 1961 labels, 10.0 to 990.0 in steps of 0.5, so index = weight × 2 −
			// 20 and index 0 is 10.0.
			for (float w = 10f; w <= 990f; w += 0.5) {
				weightItems.add(String.valueOf(w));
			}
			weightWheel.setItems(weightItems);
			// A stored weight wins; otherwise the last weight in user preferences is used, with -1
			// meaning none, and then index 100, which is 60.0.
			if (day.getWeight() > 0f) {
				// For a stored weight of 60.5 this gives 121 − 20 = 101, which saveMood turns back
				// into 60.5.
				weightWheel.selectIndex((int) (day.getWeight() * 2 - 20));
			} else {
				if (UserPrefs.getInstance().getLastWeight() != -1) {
					weightWheel.selectIndex((int) (UserPrefs.getInstance().getLastWeight() * 2 - 20));
				} else {
					weightWheel.selectIndex(100);
				}
			}

			List<String> temperatureItems = new ArrayList<>();
			// 81 labels from 34.0 to 42.0 in steps of 0.1, so index = temperature × 10 − 340; a
			// stored 36.5 selects 365 − 340 = 25.
			for (int i = 340; i <= 420; i++) {
				temperatureItems.add((i / 10f) + "");
			}
			temperatureWheel.setItems(temperatureItems);
			if (day.getTemp() > 0f) {
				temperatureWheel.selectIndex((int) (day.getTemp() * 10) - 340);
			} else {
				// With no stored temperature the wheel opens at index 26, which is 36.6.
				temperatureWheel.selectIndex(26);
			}
		}
		// The note is shown and saved for future days too.
		noteInput.setText(day.getNote());

		StringBuilder builder = new StringBuilder();

		// Today's title reads as the localized word for today plus day and month, and any other
		// day gets the full date.
		if (DateUtil.isTodayDay(day)) {
			builder.append(getString(R.string.today)).append(", ").append(DateUtil.formatDayMonthName(day));
		} else {
			builder.append(DateUtil.formatFullDate(day));
		}
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(builder.toString());
		}

		// The repository reports completion to this fragment only while it is registered here;
		// onDestroyView clears it again.
		CalendarRepository.getInstance().setCallback(this);
		return view;
	}

	@Override
	public void onDone() {
		Intent intent = new Intent();
		intent.putExtra("key_day", day);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the done item is re-enabled after saveMood
		// disabled it.
		doneMenuItem = menu.findItem(R.id.moods_done);
		doneMenuItem.setEnabled(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.moods_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			// Back arrow: after logging a cancel it falls through to default, letting the base
			// class handle navigation.
			case android.R.id.home:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "tap_cancel", "editDay-emojiSelection-tap_cancel-1"));

			default:
				result = super.onOptionsItemSelected(item);
				break;

			// Returns true at once; the activity closes later, only when onDone is called.
			case R.id.moods_done:
				saveMood();
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "tap_done", "editDay-emojiSelection-tap_done-2"));
				result = true;
				break;
		}

		return result;
	}

	@Override
	void trackScreen() {
		super.trackScreen("MoodsScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregisters so the repository no longer calls back into this fragment once its views are
		// gone.
		CalendarRepository.getInstance().clearCallback();
	}

	/**
	 * One listener shared by all nine emoji lists; it logs once each time the user starts dragging
	 * any of them.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "scroll_emoji_group", "editDay-emojiSelection-scroll_emoji_group-3"));
			}
		}
	};

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Last note text already reported; it starts null and belongs to this one listener
		// instance.
		String lastNote;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus counts: empty text and text equal to the last reported note are
			// skipped, so typing "abc", leaving, returning and leaving again without edits logs
			// one event.
			if (!hasFocus) {
				String text = ((MaterialEditText) v).getText().toString();
				if (text == null || text.isEmpty()) {
					return;
				}

				if (text.equals(lastNote)) {
					return;
				}

				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("editDay", "enter_note", "editDay-emojiSelection-enter_note-7"));
				lastNote = text;
			}
		}
	};
}
