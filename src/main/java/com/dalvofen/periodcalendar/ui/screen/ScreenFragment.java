/*
 * Dialog-capable base fragment that reports a screen view once its view exists; each subclass
 * supplies the screen name through trackScreen.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.analytics.ScreenView;

public abstract class ScreenFragment extends DialogFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after each view creation, so a recreated view reports its screen again.
		trackScreen();
	}

	abstract void trackScreen();

	/**
	 * Wraps the name in a ScreenView and sends it through the shared AnalyticsManager.
	 */
	public void logScreen(String screenName) {
		AnalyticsManager.getInstance().trackScreen(new ScreenView(screenName));
	}
}
