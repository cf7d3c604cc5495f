/*
 * Shows the calendar legend layout with a close action in the toolbar menu. Closing, through that
 * action or through the Back key, replaces the main container with a new CalendarFragment. If the
 * host activity implements LoadingCallback, it is told to show loading when this view is destroyed
 * and to stop when the fragment resumes.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.ui.callback.LoadingCallback;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class LegendFragment extends BaseFragment {
    public static final String TAG = LegendFragment.class.getSimpleName();
    /**
     * Null unless the host activity implements LoadingCallback, so every use checks it first.
     */
    private LoadingCallback listener;

    public LegendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LegendFragment.
     */
    public static LegendFragment newInstance() {
        return new LegendFragment();
    }

    /**
     * replace is called without addToBackStack, so the legend is not kept on the back stack.
     * commit throws IllegalStateException if the activity state has already been saved.
     */
    private void closeFragment() {
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, CalendarFragment.newInstance(), CalendarFragment.TAG).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_legend, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        // The listener is set only when the context is an Activity that implements
        // LoadingCallback; otherwise it stays null, and a non-implementing activity also causes a
        // warning to be logged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            try {
                listener = (LoadingCallback) activity;
            }
            catch (ClassCastException e) {
                Log.w(TAG, "Activity don't implement interface");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.close_menu,
                menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isConsumed = false;
        // close_action closes the legend and reports the item as handled; every other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.close_action:
                closeFragment();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    @Override
    void trackScreen() {
        super.trackScreen("CalendarLegendScreen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set here because the activity and its action bar exist by now; if there is
        // no support action bar, the title is left unchanged.
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.legend_title);
        }
    }

    @Override
    public void onDestroyView() {
        // Loading is switched on here and off again in onResume(). Both calls are skipped when there is
        // no listener.
        super.onDestroyView();
        if (listener != null) {
            listener.setLoading(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setLoading(false);
        }
        // Handle back button
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-down of Back is handled and consumed; the key-up and all other keys
                // return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        closeFragment();
                        return true;
                    }
                }
                return false;
            }
        } );


    }

}
