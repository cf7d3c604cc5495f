/*
 * Runs the splash step: a looping logo animation plays while ConfigManager syncs on launch, and
 * the launch intent's action is kept for forwarding. Both listener callbacks share one flag, so
 * whichever arrives second opens LauncherActivity. When all security checks passed, onStart also
 * starts a one-time background thread that builds the UserPrefs instance.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.security.SecurePrefs;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.FrameAnimationManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

/**
 * Plays the logo animation while ConfigManager syncs. LauncherActivity opens only after both
 * onLaunchReady and onAnimationFinished have fired, in either order.
 */
public class LauncherAnimationActivity extends AppCompatActivity implements FrameAnimationManager.AnimationListener,
                                                                     ConfigManager.LaunchListener {
    public static final String TAG = LauncherAnimationActivity.class.getSimpleName();
    private ImageView logoView;
    private FrameAnimationManager.FramesSequenceAnimation animationPlayer;
    /**
     * Guards the UserPrefs warm-up so it runs once per instance, even though onStart runs on every
     * return to the foreground.
     */
    private boolean initialized = false;
    /**
     * Set by whichever callback arrives first; the second callback sees it true and navigates. For
     * example, if the animation finishes first the flag becomes true, and onLaunchReady then opens
     * LauncherActivity.
     */
    private boolean firstCallbackDone = false;
    /**
     * Action of the launch intent, kept only when non-empty and forwarded only if isValidAction
     * accepts it.
     */
    private String pendingAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_animation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        logoView = (ImageView) findViewById(R.id.launcher_animated_logo);
        animationPlayer = FrameAnimationManager
                .getInstance()
                .createLoopingAnimation(PeriodCalendarApp.getContext());
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                this.pendingAction = action;
            }
        }
        // The listener is registered before syncOnLaunch so a quick sync has someone to report to.
        ConfigManager.getInstance().setLaunchListener(this);
        ConfigManager.getInstance().syncOnLaunch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigManager.getInstance().release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered in onStart and removed in onStop, so animation callbacks
        // arrive only while the activity is visible.
        FrameAnimationManager.getInstance().addListener(this);
        if (animationPlayer != null) {
            // A finished player is resumed and an unfinished one is started on the logo view. With
            // no player, the splash is skipped.
            if (animationPlayer.isFinished()) {
                animationPlayer.resume();
            } else {
                animationPlayer.start(logoView);
            }
        } else {
            openLauncherActivity();
        }
        if (!initialized) {
            // The warm-up is skipped when any security check failed. initialized is still set, so
            // the warm-up is not retried.
            if (!SecurePrefs.getInstance().isFailed()
                    && !Api.isSslSocketFactoryFailed()
                    && !Api.isCertificateInitFailed()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // init UserPrefs in background
                        UserPrefs.getInstance();
                    }
                }).start();
            }
            initialized = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FrameAnimationManager.getInstance().removeListener(this);
        if (animationPlayer != null && animationPlayer.isFinished()) {
            animationPlayer.pause();
        }
    }

    @Override
    public void onLaunchReady() {
        if (firstCallbackDone) {
            openLauncherActivity();
        } else {
            firstCallbackDone = true;
        }
    }

    @Override
    public void onAnimationFinished(FrameAnimationManager.FramesSequenceAnimation anim) {
        // Only this activity's own player is stopped. The callback counts toward the shared flag
        // whichever animation it came from.
        if (anim.equals(animationPlayer)) {
            animationPlayer.stop();
        }
        if (firstCallbackDone) {
            openLauncherActivity();
        } else {
            firstCallbackDone = true;
        }
    }

    private void openLauncherActivity() {
        Intent intent = new Intent(PeriodCalendarApp.getContext(), LauncherActivity.class);
        if (isValidAction(pendingAction)) {
            intent.setAction(pendingAction);
        }
        startActivity(intent);
        finish();
    }

    private boolean isValidAction(String action) {
        // Accepts exactly "13" or "3". Any other action, or none, is dropped, and LauncherActivity
        // starts without one.
        return action != null
                && !action.isEmpty()
                && (action.equals(String.valueOf(13)) ||
                action.equals(String.valueOf(3)));
    }
}
