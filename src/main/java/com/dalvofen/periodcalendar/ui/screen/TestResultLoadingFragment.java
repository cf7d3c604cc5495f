/*
 * Stands between the end of a test and its result while a frame animation plays on the logo. The
 * repository answers through this fragment as its absorbency listener. onAbsorbency saves the
 * result, updates the stored absorbency level and schedules the move to TestResultFragment. onNone
 * stops the animation and shows an error with a retry button. The lifecycle methods drive the host
 * callback and the animation, and onDestroy unregisters the listener and cancels any pending move.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.data.test.TestCallbacks;
import com.dalvofen.periodcalendar.data.test.TestRepository;
import com.dalvofen.periodcalendar.security.TestManager;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.callback.LoadingCallback;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.dalvofen.periodcalendar.util.FrameAnimationManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Loading screen for the test result. It sends the result from TestManager, waits for the
 * absorbency callback, then after 4000 ms replaces itself with TestResultFragment.
 */
public class TestResultLoadingFragment extends BaseFragment implements TestCallbacks.AbsorbencyListener {

    public static final String TAG = TestResultLoadingFragment.class.getSimpleName();

    /**
     * Static and shared by all instances. It is created in newInstance, so an instance made any
     * other way uses whichever animator was created last.
     */
    private static FrameAnimationManager.FramesSequenceAnimation loadingAnimator;

    private RelativeLayout errorLayout;
    private ImageView loadingLogo;

    /**
     * Set only in onAbsorbency, so it stays null until a result arrives; onDestroy checks for that
     * before cancelling.
     */
    private Handler handler;

    /**
     * The host activity when it implements LoadingCallback; set in onAttach, which runs before
     * onActivityCreated reads it.
     */
    private LoadingCallback callbacks;

    /**
     * Passed on to TestResultFragment when the callback gives a null or empty absorbency.
     */
    private String absorbency = "same";

    public static TestResultLoadingFragment newInstance() {
        // Built from the application context rather than an activity, before the fragment exists.
        loadingAnimator = FrameAnimationManager.getInstance().createShortAnimation(PeriodCalendarApp.getContext());
        return new TestResultLoadingFragment();
    }

    private void requestTestResult() {
        // Nothing is read back here; the outcome arrives later through the listener methods
        // onAbsorbency or onNone.
        TestResult testResult = TestManager.getInstance().getTestResult();
        TestRepository.getInstance().findAbsorbency(testResult);
    }

    private void showSendError() {
        Log.w(TAG, "Send result test failed");

        hideProgress();
        // The error layout covers the loading state, and its retry button calls requestTestResult
        // again.
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_loading_test, container, false);

        errorLayout = (RelativeLayout) root.findViewById(R.id.error_layout);

        TextView errorMsg = (TextView) root.findViewById(R.id.error_layout_error_text);
        errorMsg.setText(getString(R.string.error_common_internet));

        Button errorRetry = (Button) root.findViewById(R.id.error_layout_button);
        errorRetry.setText(getString(R.string.try_again));
        errorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends whatever TestManager holds at the moment. onAbsorbency clears that
                // result after saving it.
                requestTestResult();
            }
        });

        loadingLogo = (ImageView) root.findViewById(R.id.loading_test_animated_logo);

        // The callback is registered before the request, so a fast reply still reaches this
        // fragment. It is removed again in onDestroy().
        TestRepository.getInstance().setAbsorbencyListener(this);
        requestTestResult();

        return root;
    }

    @Override
    public void onNone() {
        // The animation is stopped before the error is shown, so the logo does not keep playing
        // behind it.
        if (loadingAnimator != null) {
            loadingAnimator.stop();
        }
        showSendError();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity;
        // A context that is not an Activity leaves callbacks null, and onActivityCreated then
        // skips the host call.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = null;
        }

        if (activity != null) {
            try {
                // An activity that does not implement LoadingCallback leaves callbacks null. Only
                // a warning is logged.
                callbacks = (LoadingCallback) activity;
            } catch (ClassCastException e) {
                Log.w(TAG, "Activity don't implement interface");
            }
        }
    }

    @Override
    public void onAbsorbency(String absorbency) {
        // The result is read fresh from TestManager when the callback arrives rather than kept
        // from the request.
        TestResult testResult = TestManager.getInstance().getTestResult();
        testResult.setAbsorbency(absorbency);

        // The result is saved with its absorbency and synced before TestManager clears it.
        // Reversing the order would save a cleared result.
        TestRepository.getInstance().saveResultAndSync(testResult);
        TestManager.getInstance().clearTestResult();

        // A null or empty answer leaves the stored absorbency level untouched.
        if (absorbency != null && !absorbency.isEmpty()) {
            UserPrefs prefs = UserPrefs.getInstance();

            // Adjust main absorbency value
            int value = prefs.getAbsorbencyLevel();
            // The new value is derived from the stored one and written back to the same preference
            // that AbsorbencyFinderFragment uses to pick products.
            value = AbsorbencyUtils.adjustAbsorbency(value, absorbency);
            // For example a stored level of 3 with "increase" becomes 4, while a stored 5 with
            // "increase" stays 5 because adjustAbsorbency clamps to 1..5.
            prefs.setAbsorbencyLevel(value);

            // Only a non-empty answer replaces the default that the delayed runnable reads.
            this.absorbency = absorbency;
        }

        // The no-argument Handler posts to the looper of the thread that delivered this callback;
        // keeping it in the field lets onDestroy cancel the delayed replace.
        handler = new Handler();
        // A new Handler is created on each callback. The transition happens 4000 ms after the
        // result arrives, whether or not absorbency was set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingAnimator != null) {
                    loadingAnimator.stop();
                }

                // commitAllowingStateLoss lets the replace go through even if the activity's state
                // has already been saved, where a plain commit would throw.
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container,
                        TestResultFragment.newInstance(TestResultLoadingFragment.this.absorbency),
                        TestResultFragment.TAG)
                    .commitAllowingStateLoss();
            }
        }, 4000);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loadingAnimator != null) {
            // A finished animator is resumed instead of started again; otherwise it is started on
            // the logo view, which onCreateView has set by now.
            if (loadingAnimator.isFinished()) {
                loadingAnimator.resume();
            } else {
                loadingAnimator.start(loadingLogo);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callbacks != null) {
            // The host gets setLoading(false) as soon as the activity is created, not when the
            // result arrives.
            callbacks.setLoading(false);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("TestResultCalculationScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The animator is paused only when it reports itself finished, which is the same case in
        // which onStart resumes it.
        if (loadingAnimator != null && loadingAnimator.isFinished()) {
            loadingAnimator.pause();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // handle back button
        getView().setFocusableInTouchMode(true);
        // The view must be focusable in touch mode and hold focus, or its key listener would not
        // receive the back key.
        getView().requestFocus();
        // Back presses are consumed on ACTION_DOWN, so the user cannot leave while the result is
        // being calculated. All other keys pass through.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener here stops a late repository reply from calling into a destroyed
        // fragment.
        TestRepository.getInstance().clearAbsorbencyListener();
        // The pending transition must not run on a fragment that is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
