/*
 * Checks sync end to end: changes made on BackendStandIn after login must reach the local
 * repositories and prefs at the next launch, and changes made while offline must reach
 * BackendStandIn once a connectivity broadcast arrives. Service starts are read from the shadow
 * application, and runSyncs executes them.
 */
package com.dalvofen.periodcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvofen.periodcalendar.data.calendar.CalendarRepository;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.google.gson.JsonObject;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background data sync: at launch, when the connection returns, and the token prolonged. */
public class BackgroundSyncTest extends AppTest {

    /**
     * Service intent actions are this prefix followed by a name, such as "SYNC_PRODUCT_STARS".
     */
    private static final String ACTION = "com.dalvofen.periodcalendar.service.action.";

    @Test
    public void launchBringsDownWhatChangedElsewhereAfterTheTokenWasProlonged() throws Exception {
        signIn();
        // Server-side changes are made only after the token was prolonged, so the second launch
        // has to fetch data changed after that point.
        waitFor(() -> BackendStandIn.prolonged(EMAIL));
        String earlier = LocalDate.parse(LAST_PERIOD).minusDays(30).toString();
        BackendStandIn.addPeriod(EMAIL, earlier);
        BackendStandIn.rename(EMAIL, "Anne", "Smith");
        // Drops the starts of the first launch, so the later checks see only those of the second.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        launchApp();
        waitFor(() -> CalendarRepository.getInstance().getDayById(earlier) != null);
        assertEquals(1, CalendarRepository.getInstance().getDayById(earlier).getDayType());
        waitFor(() -> "Anne".equals(UserPrefs.getInstance().getFirstName()));
        List<String> started = startedActions();
        assertTrue(started.contains(ACTION + "SYNC_TEST_RESPONSES"));
        assertTrue(started.contains(ACTION + "SYNC_PRODUCT_STARS"));
    }

    @Test
    public void changesMadeOfflineAreSentWhenTheConnectionReturns() throws Exception {
        Activity main = signIn();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the same network info later; with none active, NetworkUtils reports
        // false and the first runSyncs must leave today's period day off BackendStandIn.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.period_button).performClick();
        ProductRepository.getInstance().toggleStar(1, 1);
        runSyncs();
        String today = LocalDate.now().toString();
        assertFalse(backendHasPeriodDay(today));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // waitFor(() -> true) idles the looper once so the connectivity receiver runs and queues
        // its service starts before runSyncs drains them; exactly three are expected.
        waitFor(() -> true);
        assertEquals(3, runSyncs());
        assertTrue(backendHasPeriodDay(today));
        assertEquals(1, (int) BackendStandIn.stars(EMAIL).get(1));
    }

    /**
     * A day counts only when its date matches and its is_checked field is 1; a listed day with
     * another value does not.
     */
    private static boolean backendHasPeriodDay(String date) {
        for (JsonObject day : BackendStandIn.days(EMAIL)) {
            if (day.get("date").getAsString().equals(date) && day.get("is_checked").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    private static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
