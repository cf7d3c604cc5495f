package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.View;

import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.analytics.ScreenView;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public abstract class BaseFragment extends android.support.v4.b.l {

    protected View progressView;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        trackScreen();
    }

    abstract void trackScreen();

    /**
     * showProgress and hideProgress do nothing until a subclass assigns progressView.
     */
    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public android.support.v7.app.e_2 getBaseActivity() {
        return ((android.support.v7.app.e_2) m());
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
     * A 401 shows a logout error dialog and returns false. Every other code returns true.
     */
    public boolean handleError(int code) {
        if (code == 401) {
            SadFaceErrorFragment.newInstance(a(R.string.unauth_error), SadFaceErrorFragment.UserAction.ACTION_LOGOUT)
                    .a(o(), SadFaceErrorFragment.TAG);
            return false;
        }
        return true;
    }
}
