/*
 * Shows a static explore-apps layout. Once the host activity exists, it sets the action bar title
 * and reports its screen name.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ExploreAppsFragment extends BaseFragment {

	public final static String simpleName = ExploreAppsFragment.class.getSimpleName();

	public static ExploreAppsFragment newInstance() {
		return new ExploreAppsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_explore_apps, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds nothing beyond the parent class's onCreate.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here rather than in onCreateView because it needs the activity's
		// support action bar; if there is no action bar, the title is skipped.
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(R.string.drawer_item_explore_apps);
		}
	}

	@Override
	void trackScreen() {
		super.trackScreen("ExploreAppsScreen");
	}

}
