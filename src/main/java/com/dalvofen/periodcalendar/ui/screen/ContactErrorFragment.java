/*
 * Shows an error message and a single button, both chosen by an integer argument. Values 0 and 1
 * show an error text with a close button that finishes the activity with RESULT_FIRST_USER. Value
 * 2 shows an update-needed text with a button that opens the store details page and finishes the
 * activity. Any other value keeps the layout's own text, and the button gets no listener.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ContactErrorFragment extends BaseFragment {
    public static final String TAG = ContactErrorFragment.class.getSimpleName();

    /**
     * The code goes into the arguments under "error_argument", the key onCreateView reads.
     */
    public static ContactErrorFragment newInstance(int error) {
        ContactErrorFragment fragment = new ContactErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_argument", error);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_error, container, false);
        Button closeButton = (Button) rootView.findViewById(R.id.close_button);
        TextView errorText = (TextView) rootView.findViewById(R.id.error_text);

        // Missing arguments fall back to 0, which shows the unexpected-problem text.
        int error = getArguments().getInt("error_argument", 0);

        switch (error) {
            case 0:
                errorText.setText(getString(R.string.unexpected_problem));
                closeButton.setText(R.string.close);
                closeButton.setOnClickListener(closeListener);
                break;
            //I have internet problem
            case 1:
                errorText.setText(getString(R.string.no_connection));
                closeButton.setText(R.string.close);
                closeButton.setOnClickListener(closeListener);
                break;
            case 2:
                errorText.setText(R.string.update_needed);
                closeButton.setText(R.string.update_button_ttl);
                closeButton.setOnClickListener(storeListener);
                break;
        }
        return rootView;
    }

    @Override
    void trackScreen() {
        super.trackScreen("LaunchErrorScreen");
    }

    /**
     * The result code lets the activity that started this one see that the user closed the error
     * screen.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().setResult(Activity.RESULT_FIRST_USER);
            getActivity().finish();
        }
    };

    /**
     * Builds the details page address from the fixed package name, opens it through ACTION_VIEW
     * and then finishes the activity.
     */
    View.OnClickListener storeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String packageName = "com.pg.periodcalendar_40817_1617_cmg_0076";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            getActivity().finish();
        }
    };
}
