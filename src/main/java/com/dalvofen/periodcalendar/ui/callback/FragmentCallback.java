package com.dalvofen.periodcalendar.ui.callback;

import android.support.v4.app.Fragment;

/**
 * Callback that supports basic means of communication with the UI.
 */
public interface FragmentCallback {

    /**
     * Called with the fragment, its tag and whether a state-losing commit is acceptable.
     */
    void onDialogResult(Fragment fragment, String tag, boolean commitAllowingStateLoss);
}
