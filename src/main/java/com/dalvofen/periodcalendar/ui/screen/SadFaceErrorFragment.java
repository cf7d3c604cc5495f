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

/**
 * Dialog-themed error screen with one message and one action button. Both come from the arguments
 * set in newInstance.
 */
public class SadFaceErrorFragment extends ScreenFragment {

    public static final String TAG = SadFaceErrorFragment.class.getSimpleName();
    private UserAction availableAction;
    private String userMessage;
    private static final String mUserMessageString = "com.dalvofen.periodcalendar.ui.fragment.SadFaceErrorFragment.mUserMessageString";
    private static final String mAvailableUserAction = "com.dalvofen.periodcalendar.ui.fragment.SadFaceErrorFragment.mAvailableUserAction";

    /**
     * Chooses the label and listener of the single action button. ACTION_LOGIN and ACTION_LOGOUT
     * share the login label.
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
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent(
                    "registration", "tap_try_guest", "registration-tooYoung-tap_try_guest-1"));
            // Guests only get finish() on m(). Everyone else gets the dialog dismissed and the
            // pending sync cleared before the registration slider opens.
            AuthStatus status = UserPrefs.getInstance().getAuthStatus();
            if (status == AuthStatus.GUEST) {
                m().finish();

            } else {
                a().dismiss();
                AuthRepository.getInstance().setPendingSync(false);
                o().a()
                        .b(R.id.frame_container, RegistrationSliderFragment.newInstance())
                        .a(RegistrationSliderFragment.TAG)
                        .b();
            }
        }
    };

    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            a(new Intent(m(), AuthActivity.class));
            a().dismiss();
        }
    };

    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs out before AuthActivity is started and m() is finished. The dialog is dismissed
            // last.
            ConfigManager.getInstance().logout();
            a(new Intent(m(), AuthActivity.class));
            m().finish();
            a().dismiss();
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            a().dismiss();
        }
    };

    View.OnClickListener continueGuestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // MainActivity stays open. Any other host is finished.
            if (!(m() instanceof MainActivity)) {
                m().finish();
            }
            a().dismiss();
        }
    };

    /**
     * Both values go into the arguments so that a(Bundle) can read them back.
     */
    public static SadFaceErrorFragment newInstance(String message, UserAction userAction) {
        SadFaceErrorFragment fragment = new SadFaceErrorFragment();
        Bundle args = new Bundle();
        args.putString(mUserMessageString, message);
        args.putSerializable(mAvailableUserAction, userAction);
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sad_face_error, container, false);
        TextView message = (TextView) view.findViewById(R.id.user_error_message);
        Button successActionButton = (Button) view.findViewById(R.id.on_error_action_button);
        // If either value is missing, the message text and button stay as inflated, and the button
        // gets no listener.
        if (userMessage != null && availableAction != null) {
            message.setText(userMessage);
            switch (availableAction) {
                case ACTION_CLOSE:
                    successActionButton.setText(a(R.string.close));
                    successActionButton.setOnClickListener(closeListener);
                    break;
                case ACTION_LOGIN:
                    successActionButton.setText(a(R.string.login));
                    successActionButton.setOnClickListener(loginListener);
                    break;
                case ACTION_TRY_GUEST:
                    successActionButton.setText(a(R.string.try_guest_mode));
                    successActionButton.setOnClickListener(tryGuestListener);
                    break;
                case ACTION_CONTINUE_GUEST:
                    successActionButton.setText(a(R.string.guest_mode));
                    successActionButton.setOnClickListener(continueGuestListener);
                    break;
                case ACTION_LOGOUT:
                    successActionButton.setText(a(R.string.login));
                    successActionButton.setOnClickListener(logoutListener);
                    break;
            }
        }
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Runs before the arguments are read.
        a(2, R.style.DialogFragmentTheme);
        Bundle b = i();
        if (b != null) {
            availableAction = (UserAction) b.getSerializable(mAvailableUserAction);
            userMessage = b.getString(mUserMessageString);
        } else {
            // Without arguments there is nothing to show, so the fragment removes itself.
            o().a()
                    .a(this)
                    .b();
        }
    }

    @Override
    void trackScreen() {
        super.logScreen("LimitationErrorScreen");
    }

}
