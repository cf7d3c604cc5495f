/*
 * Screen with two buttons handled by one click method: Close goes back through the activity, and
 * the other lets the user continue as a guest. A user not yet marked GUEST whose UserPrefs lack a
 * birthday, either duration or the first day of the last cycle is put in guest mode and sent to
 * GuestRegistrationFragment to supply them. Every other guest tap sets the GUEST status, unless
 * the status is PARENT_CONFIRMED, then opens MainActivity and finishes this activity.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvofen.periodcalendar.data.auth.AuthRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.MainActivity;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class RegistrationErrorFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RegistrationErrorFragment.class.getSimpleName();

    public static RegistrationErrorFragment newInstance() {
        return new RegistrationErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_error, container, false);
        Button close = (Button) view.findViewById(R.id.close_button);
        Button tryGuest = (Button) view.findViewById(R.id.try_guest_button);
        close.setOnClickListener(this);
        tryGuest.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this handler; any other view id does nothing.
        switch (v.getId()) {

            case R.id.close_button:
                getActivity().onBackPressed();
                break;

            case R.id.try_guest_button:
                // A user already marked GUEST goes straight to MainActivity; anyone else must
                // first have complete cycle data.
                if (UserPrefs.getInstance().getAuthStatus() != AuthStatus.GUEST) {
                    // Data is missing when the birthday or the first day of the last cycle is null
                    // or empty, or either duration is -1; any one of these sends the user to guest
                    // registration.
                    if (UserPrefs.getInstance().getBirthday() == null ||
                            UserPrefs.getInstance().getBirthday().isEmpty() ||
                            UserPrefs.getInstance().getPeriodDuration() == -1 ||
                            UserPrefs.getInstance().getCycleDuration() == -1 ||
                            UserPrefs.getInstance().getFirstDayLastCycle() == null ||
                            UserPrefs.getInstance().getFirstDayLastCycle().isEmpty()) {
                        AuthRepository.getInstance().setGuestMode(true);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, GuestRegistrationFragment.newInstance())
                                .addToBackStack(GuestRegistrationFragment.TAG)
                                .commit();
                    } else {
                        // PARENT_CONFIRMED is kept as is; any other status becomes GUEST before
                        // MainActivity opens.
                        if (UserPrefs.getInstance().getAuthStatus() != AuthStatus.PARENT_CONFIRMED) {
                            UserPrefs.getInstance().setAuthStatus(AuthStatus.GUEST);
                        }
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this activity, so Back from MainActivity does not
                        // return here.
                        getActivity().finish();
                    }
                } else {
                    if (UserPrefs.getInstance().getAuthStatus() != AuthStatus.PARENT_CONFIRMED) {
                        UserPrefs.getInstance().setAuthStatus(AuthStatus.GUEST);
                    }
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    void trackScreen() {
        // Reports this screen to the base class under the name RegistrationErrorScreen.
        super.trackScreen("RegistrationErrorScreen");
    }
}
