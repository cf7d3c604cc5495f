/*
 * Base for the intro and settings screens. onViewCreated calls the subclass's trackScreen() hook,
 * which reports a named screen view through the analytics singleton. progressView is shown or
 * hidden only when a subclass has assigned it.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.View;

import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.analytics.ScreenView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public abstract class BaseFragment extends android.support.v4.app.Fragment {

    protected View progressView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackScreen();
    }

    /**
     * Package-private, so only subclasses in this package can implement it; each one passes its
     * own screen name to trackScreen(String).
     */
    abstract void trackScreen();

    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public android.support.v7.app.AppCompatActivity getBaseActivity() {
        return ((android.support.v7.app.AppCompatActivity) getActivity());
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void trackScreen(String screenName) {
        AnalyticsManager.getInstance().trackScreen(new ScreenView(screenName));
    }

    /**
     * For 401 it shows a logout-action error dialog and returns false; any other code returns true
     * and shows nothing.
     */
    public boolean handleError(int code) {
        if (code == 401) {
            SadFaceErrorFragment.newInstance(getString(R.string.unauth_error), SadFaceErrorFragment.UserAction.ACTION_LOGOUT)
                    .show(getFragmentManager(), SadFaceErrorFragment.TAG);
            return false;
        }
        return true;
    }
}
