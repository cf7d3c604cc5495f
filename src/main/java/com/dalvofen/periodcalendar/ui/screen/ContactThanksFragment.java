/*
 * Shows the thank-you screen after feedback is sent. One button logs an analytics event and opens
 * the app's store listing in a browser or store app. The other logs an event, sets the host
 * activity's result to RESULT_FIRST_USER and finishes it. The emotional evaluation string is
 * passed in through the fragment arguments under evaluationKey.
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

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ContactThanksFragment extends BaseFragment {

	public final static String simpleName = ContactThanksFragment.class.getSimpleName();

	public static String evaluationKey = "emotional_evaluation";

	/**
	 * Stores the value in the arguments Bundle rather than a field, so it survives the fragment
	 * being recreated by the framework.
	 */
	public static ContactThanksFragment newInstance(String emotionalEvaluation) {
		ContactThanksFragment fragment = new ContactThanksFragment();
		Bundle args = new Bundle();
		args.putString(evaluationKey, emotionalEvaluation);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_contact_thanks, container, false);
		Button rateButton = (Button) view.findViewById(R.id.rate_button);
		Button closeButton = (Button) view.findViewById(R.id.close_button);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("contactUs", "tap_rate", "contactUs-feedback-tap_rate-1"));
				// ACTION_VIEW with an https URI lets the system pick any app that handles the
				// link; the fragment stays open behind it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pg.periodcalendar_40817_1617_cmg_0076")));
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("contactUs", "tap_close", "contactUs-feedback-tap_close-2"));
				// ContactUsFragment.onActivityResult treats RESULT_FIRST_USER as a signal to
				// finish its own activity as well, so this result closes the whole feedback flow.
				getActivity().setResult(Activity.RESULT_FIRST_USER);
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	void trackScreen() {
		super.trackScreen("ThanksForFeedbackScreen");
	}

}
