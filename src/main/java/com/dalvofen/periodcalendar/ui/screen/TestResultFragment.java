/*
 * Shows the result of the absorbency test and, every time its view is created, stores the current
 * UTC time as the last test-result time. This fragment is the click listener for both buttons and
 * dispatches by view id: see-product opens ProductFragment and done opens ChooseAbsorbencyFragment
 * at its Last stage, both with back-stack entries. The close menu item and the back key lead to
 * AbsorbencyFinderFragment through closeScreen. When the host activity implements LoadingCallback,
 * loading is turned on before the done and close navigations and turned off in onResume.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.callback.LoadingCallback;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Result screen of the absorbency test. It shows the explanation chosen by the "message" argument
 * and the indicator chosen by the stored absorbency level.
 */
public class TestResultFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = TestResultFragment.class.getSimpleName();

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String KEY_MESSAGE = "key_message";

    /**
     * Null when the host activity does not implement LoadingCallback; every use is null-checked.
     */
    private LoadingCallback listener;

    private Button seeProductButton;
    private Button doneButton;

    /**
     * Sets loading before leaving, and onResume() clears it when this screen shows again. Unlike the
     * button paths, this chain has no TAG-named step between replace and commit. The back key and the
     * close menu item both come here.
     */
    private void closeScreen() {
        if (listener != null) listener.setLoading(true);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, AbsorbencyFinderFragment.newInstance(false), AbsorbencyFinderFragment.TAG)
                .commit();
    }

    /**
     * message must be non-null, because onCreateView switches on it. Values other than "same",
     * "longer", "less", "increase" and "decrease" leave the explanation text as inflated.
     */
    public static TestResultFragment newInstance(String message) {
        TestResultFragment fragment = new TestResultFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_test, container, false);
        // Without this call onCreateOptionsMenu is never invoked and the close item does not
        // appear.
        setHasOptionsMenu(true);
        seeProductButton = (Button) view.findViewById(R.id.result_see_product_button);
        doneButton = (Button) view.findViewById(R.id.result_done_button);

        ImageView testResult = (ImageView) view.findViewById(R.id.result_test_indicator);
        TextView testAbsorbency = (TextView) view.findViewById(R.id.result_test_absorbency);
        TextView explanation = (TextView) view.findViewById(R.id.result_explanation_text);
        // Arguments exist only when the fragment was built through newInstance.
        String message = getArguments().getString(KEY_MESSAGE);
        switch (message) {
            case "same":
                explanation.setText(R.string.test_result_msg_same);
                break;
            case "longer":
                explanation.setText(R.string.test_result_msg_longer);
                break;
            case "less":
                explanation.setText(R.string.test_result_msg_less);
                break;
            case "increase":
                explanation.setText(R.string.test_result_msg_increase);
                break;
            case "decrease":
                explanation.setText(R.string.test_result_msg_decrease);
                break;
        }


        // The condition is constant, so the "_rus" indicator images are always the ones shown.
        switch (UserPrefs.getInstance().getAbsorbencyLevel()) {
            case 1:
                testResult.setImageResource("ru".equals("ru") ? R.drawable.light_rus : R.drawable.light);
                testAbsorbency.setText(R.string.light);
                break;
            case 2:
                testResult.setImageResource("ru".equals("ru") ? R.drawable.regular_rus : R.drawable.regular);
                testAbsorbency.setText(R.string.regular);
                break;
            case 3:
                testResult.setImageResource("ru".equals("ru") ? R.drawable.super_rus : R.drawable.super1);
                testAbsorbency.setText(R.string.super_answer);
                break;
            case 4:
                testResult.setImageResource("ru".equals("ru") ? R.drawable.super_ultra_rus : R.drawable.super_ultra);
                testAbsorbency.setText(R.string.super_plus);
                break;
            case 5:
                testResult.setImageResource(R.drawable.ultra);
                testAbsorbency.setText(R.string.ultra);
                break;
        }

        seeProductButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Because the other screens replace this one with a back-stack entry, popping back
        // recreates the view and rewrites this timestamp.
        UserPrefs.getInstance().setLastTestResultTime(DateUtil.getCurrentIsoTimestampUtc());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        // Contexts that are not activities leave listener null rather than failing.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            try {
                // A host that is not a LoadingCallback throws ClassCastException here; it is
                // logged and listener stays null.
                listener = (LoadingCallback) activity;
            } catch (ClassCastException e) {
                Log.w(TAG, "Activity don't implement interface");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The close item is inflated before super so this menu keeps its items alongside any added
        // by the base class.
        inflater.inflate(R.menu.close_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.close_action:
                closeScreen();
                result = true;
                break;
            // Any item other than close is left to the base implementation.
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set once the activity exists; the null check covers hosts without an action
        // bar.
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.test_title);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("TestResultsScreen");
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment as the click listener of both buttons. This relies on onCreateView() having
        // assigned the fields first.
        super.onDestroyView();
        seeProductButton.setOnClickListener(null);
        doneButton.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this method; clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.result_see_product_button:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("test", "tap_see", "test-result-tap_see-1"));
                // The absorbency level is read again at click time, so the product list matches the
                // indicator only if the value has not changed since onCreateView() ran.
                getFragmentManager().beginTransaction().
                        replace(R.id.frame_container, ProductFragment.newInstance("recommended",
                                UserPrefs.getInstance().getAbsorbencyLevel()), ProductFragment.TAG)
                        .addToBackStack(ProductFragment.TAG)
                        .commit();
                break;
            case R.id.result_done_button:
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("test", "tap_done", "test-result-tap_done-2"));
                // Only the done path turns loading on; see-product navigates without it.
                if (listener != null) listener.setLoading(true);
                getFragmentManager().beginTransaction().
                        replace(R.id.frame_container,
                                ChooseAbsorbencyFragment.newInstance(ChooseAbsorbencyFragment.Stage.Last),
                                ChooseAbsorbencyFragment.TAG)
                        .addToBackStack(ChooseAbsorbencyFragment.TAG)
                        .commit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the loading state set before leaving, so returning from the back stack shows this
        // screen without the loading indicator.
        if (listener != null) listener.setLoading(false);
        // The root view has to be focusable in touch mode and hold focus, otherwise its key
        // listener never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The back key closes the screen the same way the close action does.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result;
                // Only ACTION_DOWN triggers the close, so one back press runs closeScreen once
                // rather than again on ACTION_UP; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    closeScreen();
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

}
