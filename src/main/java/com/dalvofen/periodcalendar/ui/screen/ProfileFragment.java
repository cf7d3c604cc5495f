/*
 * Profile editing screen: on creation it registers with AuthRepository, shows the progress view
 * and asks the repository to load the profile, and either load result hides the progress and calls
 * setupListeners, which fills the fields from UserPrefs and wires every input. Name fields are
 * checked when they lose focus and again on Done. Cycle and period lengths are chosen in
 * NumberPicker dialogs and held in fields until saveProfile sends them with the names through
 * updateUser. The outcome of that update returns through onSuccess, which leaves the screen, or
 * onFailure, which shows an error layout whose button repeats the same update.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.data.auth.AuthContract;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.LauncherActivity;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.dalvofen.periodcalendar.util.ActivityUtils;
import com.dalvofen.periodcalendar.util.EditTextFilters;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.shawnlin.numberpicker.NumberPicker;

/**
 * Profile screen. It registers itself with AuthRepository as the sync callback and update listener
 * in onCreateView, and clears both in onDestroyView(), so repository results reach it only while those
 * registrations are in place.
 */
public class ProfileFragment extends BaseFragment implements AuthContract.ProfileCallback, AuthContract.UpdateListener {

    public static final String TAG = ProfileFragment.class.getSimpleName();

    private View changeEmailLayout;
    private View changePasswordLayout;
    private MaterialEditText firstNameEdit;
    private MaterialEditText lastNameEdit;
    private MaterialEditText cycleEdit;
    private MaterialEditText periodEdit;
    private MaterialEditText dobEdit;
    private TextView emailTextView;
    /**
     * Icons beside the two name fields; showFieldError turns them on and the text watchers turn
     * them off again on the next edit.
     */
    private ImageView firstNameErrorIcon;
    private ImageView lastNameErrorIcon;

    /**
     * Names as last read from the fields, taken in setupListeners and refreshed in saveProfile;
     * the retry button resends these values rather than rereading the fields.
     */
    private String firstName;
    private String lastName;
    /**
     * Keyboard helper from the drawer library, created in onResume and released in onDestroyView
     * only on KitKat and later, so it stays null on older versions.
     */
    private com.mikepenz.materialdrawer.util.KeyboardUtil keyboardUtil;

    /**
     * Cycle and period lengths in days as read from UserPrefs, where -1 means none stored; the
     * picker dialogs overwrite them, and they reach updateUser only on Done or retry.
     */
    private Integer cycleDuration;
    private Integer periodDuration;

    private Button logoutButton;
    /**
     * Done action from the options menu; it is null until onCreateOptionsMenu runs, hence the null
     * checks before enabling or disabling it.
     */
    private MenuItem doneMenuItem;
    /**
     * Made visible only by onFailure after an update fails, and hidden again by onProfileLoaded.
     */
    private RelativeLayout errorLayout;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Runs after each profile load attempt, successful or not, and fills the fields from UserPrefs
     * as they stand at that moment. The listeners are attached first and the fields filled
     * afterwards.
     */
    private void setupListeners() {
        final UserPrefs userPrefs = UserPrefs.getInstance();

        EditTextFilters editTextFilters = new EditTextFilters();
        // Any character the name filter rejects shows the name filter alert on that field, which
        // through showFieldError also turns on its error icon.
        editTextFilters.setListener(new EditTextFilters.InvalidInputListener() {
            @Override
            public void onInvalidInput(EditText v) {
                showFieldError((MaterialEditText) v,
                        getString(R.string.name_filter_alert));
            }
        });
        editTextFilters.applyNameFilter(firstNameEdit);
        editTextFilters.applyNameFilter(lastNameEdit);

        firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text hides the icon, including the setText calls further down;
                // the error text set by setError is not cleared here.
                firstNameErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastNameErrorIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens a dialog with a NumberPicker; the choice is kept in cycleDuration and shown in the
        // field, but nothing is stored until Done sends it.
        cycleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                        "profile",
                        "tap_average_cycle_duration",
                        "profile-edit-tap_average_cycle_duration-14"));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater li = getActivity().getLayoutInflater();
                LinearLayout container = (LinearLayout) li.inflate(R.layout.average_cycle_duration_dialog, null);
                builder.setView(container);
                final NumberPicker picker = (NumberPicker) container.findViewById(R.id.cycle_number_picker);

                // The picker starts at the value shown, which OK may have changed before Done; -1
                // means no stored cycle length, so it starts at 28 instead.
                if (cycleDuration == -1) {
                    picker.setValue(28);
                } else {
                    picker.setValue(cycleDuration);
                }

                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "scroll_average_cycle_duration",
                                "profile-edit-scroll_average_cycle_duration-7"));
                    }
                });

                // Cancel closes the dialog and leaves cycleDuration and the field as they were.
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // OK copies the picker value into cycleDuration and into the field text: picking
                // 30 leaves cycleDuration at 30 and the field showing "30".
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int value = picker.getValue();
                        cycleDuration = value;
                        cycleEdit.setText(String.valueOf(value));
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Same dialog flow as the cycle picker, for periodDuration and its own layout.
        periodEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                        "profile",
                        "tap_average_period_duration",
                        "profile-edit-tap_average_period_duration-15"));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater li = getActivity().getLayoutInflater();
                LinearLayout container = (LinearLayout) li.inflate(R.layout.average_period_duration_dialog, null);
                builder.setView(container);
                final NumberPicker picker = (NumberPicker) container.findViewById(R.id.period_number_picker);

                // With no stored period length (-1) the picker starts at 5 days; otherwise it
                // starts at the value currently held.
                if (periodDuration == -1) {
                    picker.setValue(5);
                } else {
                    picker.setValue(periodDuration);
                }

                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "scroll_average_period_duration",
                                "profile-edit-scroll_average_period_duration-8"));
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // OK copies the picker value into periodDuration and the field text; Cancel above
                // leaves both unchanged.
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int value = picker.getValue();
                        periodDuration = value;
                        periodEdit.setText(String.valueOf(value));
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // These setText calls come after the text watchers are attached, so they also pass through
        // them.
        firstNameEdit.setText(userPrefs.getFirstName());
        lastNameEdit.setText(userPrefs.getLastName());

        // Either value may be -1 for nothing stored; the checks below then leave that field blank,
        // and the dialogs fall back to their own defaults.
        cycleDuration = userPrefs.getCycleDuration();
        periodDuration = userPrefs.getPeriodDuration();

        emailTextView.setText(userPrefs.getDecryptedEmail());

        if (cycleDuration != null && cycleDuration != -1) {
            // The value just read is written back to UserPrefs before it is displayed.
            userPrefs.setCycleDuration(cycleDuration);
            cycleEdit.setText(String.valueOf(cycleDuration));
        }
        if (periodDuration != null && periodDuration != -1) {
            userPrefs.setPeriodDuration(periodDuration);
            periodEdit.setText(String.valueOf(periodDuration));
        }
        dobEdit.setText(userPrefs.getBirthday());

        // From here on, firstName and lastName hold the names as filled, even before Done is ever
        // tapped.
        firstName = firstNameEdit.getText().toString();
        lastName = lastNameEdit.getText().toString();

        // On losing focus the field is checked for emptiness only, while the character rule from
        // EmailValidator waits for Done. Analytics fires only for non-empty text that differs from
        // the last text reported: leaving the field as "Ann" tracks once, leaving it again as
        // "Ann" does not, and "Anna" tracks again.
        firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // last value reported, so the same text is not tracked twice
            String lastText;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateFirstName(firstNameEdit.getText().toString());
                    String currentText = ((MaterialEditText) v).getText().toString();
                    if (!currentText.isEmpty() && !currentText.equals(lastText)) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "enter_field_name",
                                "profile-edit-enter_field_name-1"));
                        lastText = currentText;
                    }
                }
            }
        });

        // Same blur check and de-duplicated tracking as the first name, compared against its own
        // lastText.
        lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // last value reported, so the same text is not tracked twice
            String lastText;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateLastName(lastNameEdit.getText().toString());
                    String currentText = ((MaterialEditText) v).getText().toString();
                    if (!currentText.isEmpty() && !currentText.equals(lastText)) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "enter_field_last_name",
                                "profile-edit-enter_field_last_name-2"));
                        lastText = currentText;
                    }
                }
            }
        });

        // Swaps in the change-password screen and adds it to the back stack, so Back returns to
        // this profile.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, ChangePasswordFragment.newInstance(), ChangePasswordFragment.TAG)
                        .addToBackStack(ChangePasswordFragment.TAG)
                        .commit();
            }
        });
        // Same back-stack navigation, to the change-email screen.
        changeEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, ChangeEmailFragment.newInstance(), ChangeEmailFragment.TAG)
                        .addToBackStack(ChangeEmailFragment.TAG)
                        .commit();
            }
        });

        // Logging out needs a confirmation dialog; only its OK button logs out, and each button is
        // tracked separately.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                        "profile",
                        "tap_logout",
                        "profile-main-tap_logout-9"));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater li = getActivity().getLayoutInflater();
                LinearLayout container = (LinearLayout) li.inflate(R.layout.logout_dialog, null);
                builder.setView(container);
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "tap_cancel_logout",
                                "profile-logout-tap_cancel_logout-1"));
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                                "profile",
                                "tap_logout",
                                "profile-logout-tap_logout-2"));
                        // Logs out through ConfigManager before starting LauncherActivity, then
                        // finishes the current activity so Back cannot return to this screen.
                        ConfigManager.getInstance().logout();
                        Intent intent = new Intent(getActivity(), LauncherActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Checks both names fully, the second even when the first fails, so every error shows at once:
     * an empty first name and an empty last name both get a message from one tap. Only when both
     * pass is Done disabled, the progress shown and the update sent. Done then stays disabled
     * until onSuccess or onFailure enables it again.
     */
    private void saveProfile() {
        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                "profile",
                "tap_done_edit",
                "profile-edit-tap_done_edit-9"));
        firstName = firstNameEdit.getText().toString();
        lastName = lastNameEdit.getText().toString();

        boolean result = true;
        // An empty value takes precedence over the name rule, so each field shows at most one
        // message.
        if (firstName == null || firstName.isEmpty()) {
            showFieldError(firstNameEdit,
                    getString(R.string.error_first_name_empty));
            result = false;
        } else if (!EmailValidator.isValidName(firstName)) {
            showFieldError(firstNameEdit,
                    getString(R.string.error_name_incorrect));
            result = false;
        }
        if (lastName == null || lastName.isEmpty()) {
            showFieldError(lastNameEdit,
                    getString(R.string.error_last_name_empty));
            result = false;
        } else if (!EmailValidator.isValidName(lastName)) {
            showFieldError(lastNameEdit,
                    getString(R.string.error_name_incorrect));
            result = false;
        }
        if (result) {
            if (doneMenuItem != null) {
                doneMenuItem.setEnabled(false);
            }
            showProgress();
            // Durations are sent as held, which may still be -1 if none was stored or picked.
            AuthRepository.getInstance().updateUser(firstName,
                    lastName,
                    cycleDuration,
                    periodDuration);
        }
    }

    /**
     * Guarded because errorLayout is set only once onCreateView has run.
     */
    private void showErrorLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows error on field
     *
     * @param errorView view to display error
     * @param message   error message to display
     */
    public void showFieldError(MaterialEditText errorView, String message) {
        // The message is set on any field passed in, but only the two name fields have an icon;
        // any other id falls through the switch with no icon change.
        errorView.setError(message);
        int id = errorView.getId();
        switch (id) {
            case R.id.profile_edit_first_name:
                firstNameErrorIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.profile_edit_last_name:
                lastNameErrorIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Checks if the first name is valid. Shows error if it's not
     *
     * @param firstName first name to validate
     * @return true if first name is valid, false otherwise
     */
    private boolean validateFirstName(String firstName) {

        boolean result = true;
        // Unlike saveProfile, only emptiness is checked here, not EmailValidator.isValidName.
        if (firstName == null || firstName.isEmpty()) {
            showFieldError(firstNameEdit,
                    getString(R.string.error_first_name_empty));
            result = false;
        }
        return result;
    }

    /**
     * Checks if the last name is valid. Shows error if it's not
     *
     * @param lastName last name to validate
     * @return true if last name is valid, false otherwise
     */
    private boolean validateLastName(String lastName) {

        boolean result = true;
        // Emptiness only, as for the first name; the full name rule is applied in saveProfile.
        if (lastName == null || lastName.isEmpty()) {
            showFieldError(lastNameEdit,
                    getString(R.string.error_last_name_empty));
            result = false;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        // Without this the framework does not call onCreateOptionsMenu, and the Done item would
        // not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The inherited progressView is assigned here, before showProgress is first called below.
        progressView = view.findViewById(R.id.progress_view);
        firstNameEdit = (MaterialEditText) view.findViewById(R.id.profile_edit_first_name);
        lastNameEdit = (MaterialEditText) view.findViewById(R.id.profile_edit_last_name);
        cycleEdit = (MaterialEditText) view.findViewById(R.id.profile_average_cycle);
        periodEdit = (MaterialEditText) view.findViewById(R.id.profile_average_period);
        dobEdit = (MaterialEditText) view.findViewById(R.id.profile_edit_dob);
        firstNameErrorIcon = (ImageView) view.findViewById(R.id.profile_name_error_icon);
        lastNameErrorIcon = (ImageView) view.findViewById(R.id.profile_lastname_error_icon);
        emailTextView = (TextView) view.findViewById(R.id.change_email_textView);
        changePasswordLayout = view.findViewById(R.id.profile_change_pwd_ll);
        logoutButton = (Button) view.findViewById(R.id.log_out);
        changeEmailLayout = view.findViewById(R.id.profile_change_email_ll);

        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);

        TextView errorText = (TextView) view.findViewById(R.id.error_layout_error_text);
        errorText.setText(getString(R.string.load_error));

        Button errorButton = (Button) view.findViewById(R.id.error_layout_button);
        errorButton.setText(getString(R.string.try_again));

        // Retry repeats the last update with the held names and durations, not the profile load.
        // It shows progress but leaves Done untouched, and the error layout stays visible unless a
        // later onFailure or onProfileLoaded changes it.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                AuthRepository.getInstance().updateUser(firstName,
                        lastName,
                        cycleDuration,
                        periodDuration);
            }
        });

        // set callbacks
        AuthRepository.getInstance().setProfileCallback(this);
        AuthRepository.getInstance().setUpdateListener(this);
        // The loader stays up until onProfileLoaded or onProfileLoadFailed hides it. The callbacks
        // are registered before loadProfile so any result it reports reaches this fragment.
        showProgress();
        AuthRepository.getInstance().loadProfile();

        // The title is set again on the support action bar in onActivityCreated.
        getBaseActivity().setTitle(R.string.profile_title);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile, menu);
        // Takes the first item of R.menu.profile as the Done action.
        doneMenuItem = menu.getItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_profile_done) {
            saveProfile();
        }
        // Every item is reported as handled, whether or not it was Done; only Done triggers a
        // save.
        return true;
    }

    /**
     * A successful update re-enables Done, hides progress, asks MainActivity to refresh the user
     * name and then pops the back stack to leave this screen.
     */
    @Override
    public void onSuccess() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(true);
        }
        hideProgress();

        // getActivity() may be null once the fragment is detached; the cast relies on the host
        // being MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateUserName();
        }

        getFragmentManager().popBackStack();
    }

    /**
     * After a failed update Done is usable again, and the error layout with its retry button
     * appears.
     */
    @Override
    public void onFailure() {
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(true);
        }
        hideProgress();

        showErrorLayout();
    }

    @Override
    public void onProfileLoaded() {
        // A successful load hides any error layout before the listeners are set up.
        errorLayout.setVisibility(View.GONE);
        hideProgress();

        setupListeners();
    }

    @Override
    public void onProfileLoadFailed() {
        // A failed load still wires the screen, so the fields show whatever UserPrefs holds.
        hideProgress();
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard before the view goes away.
        ActivityUtils.hideKeyboard(getBaseActivity());
        AuthRepository.getInstance().clearProfileCallback();
        AuthRepository.getInstance().clearUpdateListener();
        // Release mirrors creation in onResume(): both happen only on KitKat and above. Nulling the field
        // makes onResume() build a fresh instance next time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (keyboardUtil != null) {
                keyboardUtil.disable();
                keyboardUtil = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView and sets the title on the support action bar when one exists.
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.profile_title);
        }
    }

    @Override
    void trackScreen() {
        // Reports this screen to the base class under the name ProfileScreen.
        super.trackScreen("ProfileScreen");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Created once and reused on later calls until onDestroyView() releases it.
            if (keyboardUtil == null) {
                keyboardUtil = new com.mikepenz.materialdrawer.util.KeyboardUtil(getActivity(), getView());
            }
            // Enabled on every resume; disable is called only when onDestroyView releases it.
            keyboardUtil.enable();
        }
    }
}
