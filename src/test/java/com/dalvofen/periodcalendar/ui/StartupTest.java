/*
 * Robolectric tests of the first start on LauncherActivity. The licence screen enables its
 * checkbox and accept button step by step, the welcome slides lead to AuthActivity, and two
 * failing security checks stop the launch on ContactErrorFragment. For those two checks the tests
 * change the JCA providers for the whole process, inserting DamagedPemProvider or removing
 * AndroidKeyStore, and undo the change in finally so later tests see the usual providers.
 * assertLaunchStopsAtErrorScreen builds a fresh LauncherActivity under each change and checks that
 * no other activity was started.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.CompoundButton;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.AuthActivity;
import com.dalvofen.periodcalendar.ui.activity.LauncherActivity;
import com.dalvofen.periodcalendar.ui.screen.ContactErrorFragment;
import com.dalvofen.periodcalendar.ui.screen.LicenseFragment;
import com.dalvofen.periodcalendar.ui.screen.LoginFragment;
import com.dalvofen.periodcalendar.ui.screen.WelcomeFragment;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** First start: licence, welcome slides, and the security gate. */
public class StartupTest extends AppTest {

    @Test
    public void licenceMustBeReadAndTickedBeforeAcceptLeadsToWelcome() throws Exception {
        Activity launcher = launchApp();
        assertTrue(launcher instanceof LauncherActivity);
        assertTrue(shown(launcher) instanceof LicenseFragment);
        assertEquals("Terms of Use", text(launcher, R.id.license_title));
        CompoundButton agree = (CompoundButton) launcher.findViewById(R.id.agreement_checkBox);
        Button accept = (Button) launcher.findViewById(R.id.accept_agreement_button);
        assertFalse(agree.isEnabled());
        assertFalse(accept.isEnabled());

        // Scrolling the licence text to 400 enables the checkbox but not the button; only ticking
        // the box enables accept.
        launcher.findViewById(R.id.license_content).scrollTo(0, 400);
        assertTrue(agree.isEnabled());
        assertFalse(accept.isEnabled());
        agree.setChecked(true);
        assertTrue(accept.isEnabled());
        accept.performClick();
        waitFor(() -> shown(launcher) instanceof WelcomeFragment);

        // Accepting sets NEED_WELCOME_PASSED and stores, under getPromoCode, a timestamp that must
        // parse as an ISO date-time less than one hour from now.
        assertEquals(AuthStatus.NEED_WELCOME_PASSED, UserPrefs.getInstance().getAuthStatus());
        assertTrue(DateUtil.hoursBetween(DateUtil.parseIsoDateTime(UserPrefs.getInstance().getPromoCode()),
                java.util.Calendar.getInstance()) < 1);
    }

    @Test
    public void welcomeShowsFiveSlidesThenOpensLogin() throws Exception {
        // Starting at NEED_WELCOME_PASSED skips the licence. Four taps read "Next" and the fifth
        // reads "Start", so there are five slides; the last tap sets status NONE and starts
        // AuthActivity on LoginFragment.
        UserPrefs.getInstance().setAuthStatus(AuthStatus.NEED_WELCOME_PASSED);
        Activity launcher = launchApp();
        assertTrue(shown(launcher) instanceof WelcomeFragment);
        Button next = (Button) launcher.findViewById(R.id.welcome_next);
        for (int slide = 0; slide < 4; slide++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
        }
        assertEquals("Start", next.getText().toString());
        next.performClick();

        assertEquals(AuthStatus.NONE, UserPrefs.getInstance().getAuthStatus());
        Activity auth = followStarts(launcher);
        assertTrue(auth instanceof AuthActivity);
        assertTrue(shown(auth) instanceof LoginFragment);
    }

    /** A certificate factory that can't read PEM text, as if the pinned certificate were damaged. */
    public static class DamagedPemProvider extends Provider {
        /**
         * Registers DamagedPemFactory as the X.509 CertificateFactory of a provider named
         * "DamagedPem", the name removeProvider uses later.
         */
        public DamagedPemProvider() {
            super("DamagedPem", "1.0", "test");
            put("CertificateFactory.X.509", DamagedPemFactory.class.getName());
        }
    }

    public static class DamagedPemFactory extends CertificateFactorySpi {
        /**
         * Only the first byte is inspected, and mark(1) allows a reset after reading it. A leading
         * '-' opens PEM text and is refused; any other input, such as binary DER, goes whole to
         * the X.509 factory of the SUN provider. Naming SUN keeps that lookup from landing back on
         * this factory while it sits first in the provider list.
         */
        private Certificate read(InputStream in) throws CertificateException {
            try {
                BufferedInputStream buffered = new BufferedInputStream(in);
                buffered.mark(1);
                if (buffered.read() == '-') {
                    throw new CertificateException("damaged");
                }
                buffered.reset();
                return CertificateFactory.getInstance("X.509", "SUN").generateCertificate(buffered);
            } catch (IOException | NoSuchProviderException e) {
                // IOException and NoSuchProviderException are wrapped, so callers see only the
                // CertificateException the SPI declares.
                throw new CertificateException(e);
            }
        }

        @Override
        public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
            return read(in);
        }

        @Override
        public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
            // A stream is not split into several certificates: the result is a one-element list
            // from a single read.
            return Collections.singletonList(read(in));
        }

        @Override
        public CRL engineGenerateCRL(InputStream in) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<? extends CRL> engineGenerateCRLs(InputStream in) {
            throw new UnsupportedOperationException();
        }
    }

    /** LauncherActivity shows only ContactErrorFragment with this message and opens nothing else. */
    private static void assertLaunchStopsAtErrorScreen(int message) {
        // setup() takes the activity through creation and resume, so the launch-time checks have
        // run before the assertions.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(shown(launcher) instanceof ContactErrorFragment);
        assertEquals(launcher.getString(message), text(launcher, R.id.error_text));
        // getNextStartedActivity returns null when no Intent was started, which shows the launch
        // led nowhere.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreadablePinnedCertificateShowsUpdateScreenAndRoutesNowhere() throws Exception {
        // Position 1 puts the provider ahead of all others, so X.509 lookups without a provider
        // name reach DamagedPemFactory; finally removes it even when the assertion fails.
        Security.insertProviderAt(new DamagedPemProvider(), 1);
        try {
            assertLaunchStopsAtErrorScreen(R.string.update_needed);
        } finally {
            Security.removeProvider("DamagedPem");
        }
    }

    @Test
    public void unavailableKeyStoreShowsErrorScreenAndRoutesNowhere() throws Exception {
        // The provider object is kept so finally can add it back; addProvider appends it at the
        // end of the provider list.
        Provider keyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        try {
            assertLaunchStopsAtErrorScreen(R.string.unexpected_problem);
        } finally {
            Security.addProvider(keyStore);
        }
    }
}
