/*
 * Collects a birth date on a date picker that cannot go past today. The picker is prefilled from
 * the saved birthday or from the minimum age. Its change listener logs the first real edit and may
 * move the day to the 1st. Next formats the picked date and stores it in the auth repository, then
 * opens the registration slider or a too-young dialog. Back and close both pop the back stack.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.Date;

public class GuestRegistrationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = GuestRegistrationFragment.class.getSimpleName();
    private Button nextButton;
    private ImageButton closeButton;
    private ImageButton backButton;
    private DatePicker datePicker;
    /**
     * True right after the listener moved the day to the 1st; the next callback clears it instead
     * of adjusting again, so an adjustment cannot repeat back to back.
     */
    private boolean dateAdjusted = false;
    /**
     * Keeps the change_date event to at most one per fragment instance.
     */
    private boolean userChangedDate = false;

    public static GuestRegistrationFragment newInstance() {
        return new GuestRegistrationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_birthday, container, false);

        nextButton = (Button) rootView.findViewById(R.id.birthday_next);
        closeButton = (ImageButton) rootView.findViewById(R.id.close_button);
        backButton = (ImageButton) rootView.findViewById(R.id.back_button);
        datePicker = (DatePicker) rootView.findViewById(R.id.birthday_datePicker);

        datePicker.setMaxDate(new Date().getTime());

        UserPrefs mUserPrefs = UserPrefs.getInstance();
        // With no saved birthday, the picker starts on today's date and the year is pulled back.
        // Example: in year Y with a minimum age of 16, the default becomes Y − 15 on the same
        // month and day.
        if (!mUserPrefs.getBirthday().isEmpty()) {
            DateUtil.setDatePickerDate(mUserPrefs.getBirthday(), datePicker);
        } else {
            datePicker.updateDate(datePicker.getYear() - AppConfig.getInstance().getMinAge() + 1, datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        // Snapshot of the starting date; the listener compares each change against it to tell a
        // real edit from the initial state.
        final int year = datePicker.getYear();
        final int month = datePicker.getMonth();
        final int day = datePicker.getDayOfMonth();
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                if (!userChangedDate) {
                    if ((day != dayOfMonth) || (month != monthOfYear) || (year != selectedYear)) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "change_date", "personalData-enterYourBirthday-change_date-2"));
                        userChangedDate = true;
                    }
                }
                // When either DateUtil.isToday check passes and no adjustment is pending, the day
                // is moved to the 1st and dateAdjusted is set. Otherwise the flag is cleared, so
                // the callback after such an adjustment falls through.
                if ((DateUtil.isToday(selectedYear, (monthOfYear + 1) % 12, dayOfMonth) || DateUtil.isToday(selectedYear + 2, monthOfYear, dayOfMonth)) && !dateAdjusted) {
                    dateAdjusted = true;
                    datePicker.updateDate(selectedYear, monthOfYear, 1);
                } else {
                    dateAdjusted = false;
                }
            }
        });

        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    void trackScreen() {
        super.trackScreen("BirthdayScreen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_next:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("personalData", "tap_next", "personalData-enterYourBirthday-tap_next-3"));
                // A null or empty result skips saving and shows the "enter value" snackbar
                // instead.
                String birthday = DateUtil.formatDatePicker(datePicker);
                if (birthday != null && !birthday.isEmpty()) {
                    // The birth date is stored before the age check, so it is kept even when the
                    // too-young dialog follows.
                    AuthRepository.getInstance().setBirthDate(birthday);
                    // Proceeds when old enough or when no sync is pending. Example: with a minimum
                    // age of 16 and yearsSince returning 15, it proceeds only if isPendingSync()
                    // is false.
                    if (DateUtil.yearsSince(birthday) >= AppConfig.getInstance().getMinAge() || !AuthRepository.getInstance().isPendingSync()) {
                        android.support.v4.app.FragmentTransaction startRegistration = getFragmentManager().beginTransaction();
                        startRegistration.replace(R.id.frame_container, RegistrationSliderFragment.newInstance());
                        startRegistration.addToBackStack(RegistrationSliderFragment.TAG);
                        startRegistration.commit();
                    } else {
                        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The dialog is shown through a transaction added to the back stack, so
                        // pressing back dismisses it and leaves this screen in place.
                        transaction.addToBackStack(SadFaceErrorFragment.TAG);
                        SadFaceErrorFragment
                                .newInstance(getString(R.string.too_young_to_register_or_send_feedback, AppConfig.getInstance().getMinAge()),
                                        SadFaceErrorFragment.UserAction.ACTION_TRY_GUEST)
                                .show(transaction, SadFaceErrorFragment.TAG);
                    }
                } else {
                    // The snackbar is anchored on the tapped button; the getView() check skips it
                    // when the fragment has no view.
                    if (getView() != null) {
                        Snackbar.make(v, R.string.enter_value, Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.back_button:
            case R.id.close_button:
                // Back and close behave the same: the previous back-stack entry is restored
                // immediately.
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }
}
