/*
 * Shows an error message with one action button whose label and click behaviour are chosen by a
 * UserAction value. newInstance stores the message and action in the arguments, onCreate reads
 * them into fields, and onCreateView binds one of five listener fields to the button. Depending on
 * the action, the listeners dismiss the dialog, start AuthActivity, log out through ConfigManager,
 * finish the host activity or open RegistrationSliderFragment. When the message or the action is
 * null, the layout's text and button stay as inflated and the button gets no listener.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class SadFaceErrorFragment extends ScreenFragment {

    public static final String TAG = SadFaceErrorFragment.class.getSimpleName();
    /**
     * Set only in onCreate from the arguments; both stay null when the fragment was created
     * without arguments.
     */
    private UserAction availableAction;
    private String userMessage;
    /**
     * Bundle keys shared by newInstance and onCreate; the two must stay identical or the values
     * read back as null.
     */
    private static final String mUserMessageString = "com.dalvofen.periodcalendar.ui.fragment.SadFaceErrorFragment.mUserMessageString";
    private static final String mAvailableUserAction = "com.dalvofen.periodcalendar.ui.fragment.SadFaceErrorFragment.mAvailableUserAction";

    /**
     * Each constant has its own case in onCreateView; a constant added without a case leaves the
     * button with its layout text and no listener.
     */
    public enum UserAction {
        ACTION_CLOSE,
        ACTION_LOGIN,
        ACTION_TRY_GUEST,
        ACTION_CONTINUE_GUEST,
        ACTION_LOGOUT
    }

    View.OnClickListener tryGuestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is tracked before the auth check, so it is recorded on both branches.
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                    "registration", "tap_try_guest", "registration-tooYoung-tap_try_guest-1"));
            // Guests only get finish() on getActivity(). Everyone else gets the dialog dismissed and the
            // pending sync cleared before the registration slider opens.
            AuthStatus status = UserPrefs.getInstance().getAuthStatus();
            if (status == AuthStatus.GUEST) {
                getActivity().finish();

            } else {
                dismiss();
                AuthRepository.getInstance().setPendingSync(false);
                // The registration slider replaces the current content with a back-stack entry, so
                // back returns to what frame_container showed before.
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, RegistrationSliderFragment.newInstance())
                        .addToBackStack(RegistrationSliderFragment.TAG)
                        .commit();
            }
        }
    };

    /**
     * The host activity stays alive here, unlike the logout path, so returning from AuthActivity
     * lands back on it.
     */
    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), AuthActivity.class));
            getDialog().dismiss();
        }
    };

    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs out before AuthActivity is started and getActivity() is finished. The dialog is dismissed
            // last.
            ConfigManager.getInstance().logout();
            startActivity(new Intent(getActivity(), AuthActivity.class));
            getActivity().finish();
            getDialog().dismiss();
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Inside MainActivity only the dialog closes; in any other host the activity is finished as
     * well.
     */
    View.OnClickListener continueGuestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(getActivity() instanceof MainActivity)) {
                getActivity().finish();
            }
            getDialog().dismiss();
        }
    };

    /**
     * Both values go into the arguments so that onCreate(Bundle) can read them back.
     */
    public static SadFaceErrorFragment newInstance(String message, UserAction userAction) {
        SadFaceErrorFragment fragment = new SadFaceErrorFragment();
        Bundle args = new Bundle();
        args.putString(mUserMessageString, message);
        // Enum constants are Serializable, so the action survives the Bundle; a null action is
        // stored as null and later skips button setup.
        args.putSerializable(mAvailableUserAction, userAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_sad_face_error, container, false);
        TextView message = (TextView) view.findViewById(R.id.user_error_message);
        Button successActionButton = (Button) view.findViewById(R.id.on_error_action_button);
        // The null check also guards the switch below, which would throw NullPointerException on a
        // null enum. For example, newInstance("x", null) shows the layout's default text.
        if (userMessage != null && availableAction != null) {
            message.setText(userMessage);
            switch (availableAction) {
                case ACTION_CLOSE:
                    successActionButton.setText(getString(R.string.close));
                    successActionButton.setOnClickListener(closeListener);
                    break;
                case ACTION_LOGIN:
                    successActionButton.setText(getString(R.string.login));
                    successActionButton.setOnClickListener(loginListener);
                    break;
                case ACTION_TRY_GUEST:
                    successActionButton.setText(getString(R.string.try_guest_mode));
                    successActionButton.setOnClickListener(tryGuestListener);
                    break;
                case ACTION_CONTINUE_GUEST:
                    successActionButton.setText(getString(R.string.guest_mode));
                    successActionButton.setOnClickListener(continueGuestListener);
                    break;
                // Uses the same label as ACTION_LOGIN but binds logoutListener, so the tap logs
                // out and finishes the host activity before opening AuthActivity.
                case ACTION_LOGOUT:
                    successActionButton.setText(getString(R.string.login));
                    successActionButton.setOnClickListener(logoutListener);
                    break;
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment reads the style when it builds its dialog, so setStyle has to run here in
        // onCreate, before the view and dialog are created.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme);
        Bundle b = getArguments();
        if (b != null) {
            // getSerializable returns null when the key is absent, which onCreateView then treats
            // as no action.
            availableAction = (UserAction) b.getSerializable(mAvailableUserAction);
            userMessage = b.getString(mUserMessageString);
        } else {
            // Without arguments there is nothing to show, so the fragment removes itself.
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }

    @Override
    void trackScreen() {
        // Reports through ScreenFragment.logScreen under this name.
        super.logScreen("LimitationErrorScreen");
    }

}
