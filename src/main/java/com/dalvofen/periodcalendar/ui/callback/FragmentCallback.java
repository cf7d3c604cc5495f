package com.dalvofen.periodcalendar.ui.callback;

import android.support.v4.app.Fragment;

/**
 * Callback that supports basic means of communication with the UI.
 */
public interface FragmentCallback {

    /**
     * Called with the fragment, its tag and whether the dialog was cancelled, in which case the
     * fragment is not shown.
     */
    void onDialogResult(Fragment fragment, String tag, boolean isCancelled);
}
