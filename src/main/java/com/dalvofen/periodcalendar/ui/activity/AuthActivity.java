/*
 * Shows the sign-in step that matches the stored AuthStatus by placing one fragment into the frame
 * container. Fonts come from wrapping the base context with Calligraphy before any view is
 * inflated. After the first layout pass, the frame container is stretched to the scroll view's
 * height. onCreate then picks parent confirmation, registration, email confirmation with a
 * sent-notice dialog on top, or login for every other status.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.ConfirmEmailFragment;
import com.dalvofen.periodcalendar.ui.screen.EmailSentFragment;
import com.dalvofen.periodcalendar.ui.screen.LoginFragment;
import com.dalvofen.periodcalendar.ui.screen.ParentConfirmFragment;
import com.dalvofen.periodcalendar.ui.screen.RegistrationFragment;
import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AuthActivity extends AppCompatActivity {

    /**
     * Gives the frame container the scroll view's measured height so the fragment area spans the
     * whole visible scroll area. Heights exist only after layout has run, so the resize waits for
     * a global-layout callback.
     */
    private void matchFrameHeightToScroll() {
        final FrameLayout frameContainer = (FrameLayout) findViewById(R.id.frame_container);
        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.auth_activity_scroll);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the resize happens once.
                // Before API 16 the removal method has the older deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                ViewGroup.LayoutParams layoutParams = frameContainer.getLayoutParams();
                layoutParams.height = scrollView.getHeight();
                frameContainer.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap must happen here, before onCreate inflates views, for Calligraphy to apply its
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        matchFrameHeightToScroll();

        UserPrefs prefs = UserPrefs.getInstance();
        AuthStatus status = prefs.getAuthStatus();
        switch (status){
            // The stored email is decrypted and then encrypted again by CryptoUtil before it
            // becomes the fragment's argument.
            case NEED_PARENT_CONFIRM:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                ParentConfirmFragment.newInstance(CryptoUtil.encrypt(prefs.getDecryptedEmail())))
                        .commit();
                break;
            case PARENT_CONFIRMED:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                RegistrationFragment.newInstance())
                        .commit();
                break;
            // Uses two separate transactions: the confirm screen replaces the container's content,
            // and the sent-notice is shown over it as a dialog tagged with its simple name.
            case NEED_EMAIL_CONFIRM:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, ConfirmEmailFragment.newInstance());
                transaction.commit();

                EmailSentFragment.newInstance().show(getSupportFragmentManager().beginTransaction(), EmailSentFragment.simpleName);
                break;
            // Any other status, including NONE, lands on the login screen.
            default:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                                LoginFragment.newInstance())
                        .commit();
                break;
        }
    }
}
