package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Dialog telling the user that the recovery e-mail has been sent.
 */
public class EmailSentFragment extends ScreenFragment {

	public final static String simpleName = EmailSentFragment.class.getSimpleName();

	public static EmailSentFragment newInstance() {
		return new EmailSentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_email_sent, container, false);
		// The back tap is logged before getDialog().dismiss(), so the event is sent even though the dialog
		// goes away.
		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("profile", "tap_back_to_login", "registration-codeRecoveryOk-tap_back_to_login-1"));
				getDialog().dismiss();
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is applied only after the superclass call in this method.
		super.onCreate(savedInstanceState);
		// Dialog style 2: no frame
		setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme);
	}

	@Override
	void trackScreen() {
		super.logScreen("EmailSentScreen");
	}
}
