/*
 * Robolectric tests of the statistics screen. The first test builds an account with known cycle
 * gaps, logs in and opens statistics from the drawer. It then checks the average, the bar count,
 * the drawn colour of the first bar, the details shown after tapping that bar, and the cycle data
 * passed to the chart page. The second test takes a guest through onboarding to the sad-face
 * screen, logs in from there, and checks the no-data average for an account with a single period.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.model.CycleClass;
import com.dalvofen.periodcalendar.ui.screen.StatisticsFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cycle statistics chart. */
public class StatisticsTest extends AppTest {

    @Test
    public void chartShowsTheStoredCyclesAndATappedBarsLengthAndStart() throws Exception {
        // an account with three past cycles of 28, 31 and 26 days before the period ten days ago
        LocalDate last = LocalDate.parse(LAST_PERIOD);
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        // Starts 85, 57 and 26 days before LAST_PERIOD give gaps of 85 − 57 = 28, 57 − 26 = 31 and
        // 26 up to LAST_PERIOD; (28 + 31 + 26) / 3 = 28.33, shown as 28.
        for (int daysBefore : new int[] {85, 57, 26}) {
            BackendStandIn.addPeriod(EMAIL, last.minusDays(daysBefore).toString());
        }
        Activity auth = acceptLicence();
        logIn(auth, PASSWORD);
        Activity main = next(auth);

        tapDrawer(main, 4);
        waitFor(() -> shown(main) instanceof StatisticsFragment && main.findViewById(R.id.chart_bar_chart) != null);
        assertEquals("Average cycle: 28 days", text(main, R.id.stats_average));
        BarChart chart = (BarChart) main.findViewById(R.id.chart_bar_chart);
        // Three gaps give three bar entries.
        assertEquals(3, chart.getBarData().getEntryCount());

        // the drawn screen shows the bars in the chart colour
        View screen = main.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap, which is also written to
        // target/statistics-screen.png under the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/statistics-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        // Chart value (0, 14) lies in the first bar, x index 0, at half its height of 28.
        // pointValuesToPixel converts it to chart pixels in place, and adding the chart's window
        // position gives the bitmap pixel to compare.
        float[] firstBar = {0f, 14f};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(firstBar);
        assertEquals(main.getResources().getColor(R.color.primaryChartColor),
                bitmap.getPixel(at[0] + (int) firstBar[0], at[1] + (int) firstBar[1]));

        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at that point make a tap on the first bar, which shows its length and
        // its start date in dd.MM.yyyy.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, firstBar[0], firstBar[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, firstBar[0], firstBar[1], 0));
        assertEquals("28 days", text(main, R.id.chart_count_days));
        assertEquals("Cycle start: " + last.minusDays(85).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                text(main, R.id.chart_start_data));

        // the chart page's cycles keep their period length, ovulation and fertile window through a parcel
        List<CycleClass> cycles = parceled(shown(main).getChildFragmentManager().getFragments().get(0).getArguments())
                .getParcelableArrayList("paramList");
        assertEquals(5, cycles.get(0).periodDuration);
        assertEquals(13, cycles.get(0).getOvulation());
        assertTrue(cycles.get(0).isFertilityWindow);
    }

    @Test
    public void guestGetsTheSadFaceAndWithoutCyclesTheAverageHasNoData() throws Exception {
        BackendStandIn.createUser(EMAIL, PASSWORD, "Anna", "Smith", "1990-04-12", LAST_PERIOD);
        Activity auth = acceptLicence();
        // onboarding as a guest, born 1990, with the defaults, skipping the registration
        auth.findViewById(R.id.guest_mode_button).performClick();
        waitFor(() -> auth.findViewById(R.id.birthday_next) != null);
        ((DatePicker) auth.findViewById(R.id.birthday_datePicker)).updateDate(1990, 3, 12);
        auth.findViewById(R.id.birthday_next).performClick();
        // Three onboarding pages with next_button are passed with their default values before the
        // registration offer appears.
        for (int page = 0; page < 3; page++) {
            waitFor(() -> auth.findViewById(R.id.next_button) != null);
            auth.findViewById(R.id.next_button).performClick();
        }
        waitFor(() -> auth.findViewById(R.id.registration_skip_button) != null);
        auth.findViewById(R.id.registration_skip_button).performClick();
        Activity guest = next(auth);

        tapDrawer(guest, 4);
        waitFor(() -> sadFace(guest) != null);
        // A guest gets the sad-face screen with view_statistic_error instead of the chart.
        assertEquals(guest.getString(R.string.view_statistic_error), text(sadFace(guest).getView(), R.id.user_error_message));

        // its Login action leads to the login; logged in, the single period gives no cycle yet
        sadFace(guest).getView().findViewById(R.id.on_error_action_button).performClick();
        Activity login = next(guest);
        logIn(login, PASSWORD);
        // After this login a dialog appears, and the test answers it with its negative button
        // before MainActivity opens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity main = next(login);
        tapDrawer(main, 4);
        waitFor(() -> shown(main) instanceof StatisticsFragment);
        // The account has only LAST_PERIOD, so there is no gap to average and average_no_data is
        // shown.
        assertEquals(main.getString(R.string.average_no_data), text(main, R.id.stats_average));
    }

    /**
     * Reads a TextView under any view, such as the sad-face fragment's view, not only under an
     * activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
