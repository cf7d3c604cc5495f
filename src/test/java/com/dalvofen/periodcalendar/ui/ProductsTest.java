/*
 * Exercises the products screen reached from drawer item 14 or from the absorbency finder: its
 * three category tabs, the details screen with images and absorbency drops, and the toolbar's star
 * action. A star is first written to the local ORMLite star table and removed from it once
 * runSyncs has sent it to BackendStandIn, so an empty localStars marks a finished sync. Other
 * tests check the star icon after leaving and returning to details, a star tapped while the load
 * failed, and recommended products opened while categories for a new language load.
 */
package com.dalvofen.periodcalendar.ui;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.AppTest;
import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.Star;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.screen.AbsorbencyFinderFragment;
import com.dalvofen.periodcalendar.ui.screen.NewsCategoryFragment;
import com.dalvofen.periodcalendar.ui.screen.ProductDetailsScreen;
import com.dalvofen.periodcalendar.ui.screen.ProductFragment;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils.PopupState;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import hoststandin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Products: tabs, details, stars. */
public class ProductsTest extends AppTest {

    /**
     * Reads every row of the star table through the app's ORMLite helper, which shows the stars
     * still waiting for sync.
     */
    static List<Star> localStars() throws Exception {
        return OpenHelperManager.getHelper(PeriodCalendarApp.getContext(), DatabaseHelper.class).getStarDao().queryForAll();
    }

    /**
     * Looked up each time, because the products screen can rebuild its list view.
     */
    static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.products_recycler);
    }

    @Test
    public void tabsPerCategoryDetailsAndStarSentThenClearedLocally() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 14);
        waitFor(() -> shown(main) instanceof ProductFragment && list(main) != null && list(main).getChildCount() > 0);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Pads", tabs.getTabAt(0).getText().toString());
        assertEquals("Tampons", tabs.getTabAt(2).getText().toString());
        // The first tab holds three products; the row shows the description in upper case, while
        // the details screen shows the name in its own case.
        assertEquals(3, list(main).getAdapter().getItemCount());
        assertEquals("PADS NORMAL", ((TextView) list(main).getChildAt(0).findViewById(R.id.productDescription)).getText().toString());

        list(main).getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof ProductDetailsScreen);
        assertEquals("Pads Normal", ((TextView) main.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Thin pads for light to normal days.", ((TextView) main.findViewById(R.id.product_description)).getText().toString().trim());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.product_images_viewpager)).getAdapter().getCount());
        RecyclerView drops = (RecyclerView) main.findViewById(R.id.absorbency_indicator);
        // The number of drops comes from AppConfig; the product's absorbency shows as pressed
        // drops, so the second drop is pressed and the third is not.
        assertEquals(AppConfig.getInstance().getPadsDrops(), drops.getAdapter().getItemCount());
        assertTrue(drops.getChildAt(1).findViewById(R.id.dropImageView).isPressed());
        assertFalse(drops.getChildAt(2).findViewById(R.id.dropImageView).isPressed());

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        // The first tap stars product 1: it is stored locally, sent on sync and then cleared,
        // leaving the server map {1=1}.
        toolbar.getMenu().performIdentifierAction(R.id.action_star, 0);
        assertEquals(1, localStars().size());
        runSyncs();
        waitFor(() -> localStars().isEmpty());
        assertEquals(Collections.singletonMap(1, 1), BackendStandIn.stars(EMAIL));

        // A second tap removes the star; after the sync nothing is left locally and the server
        // holds no stars.
        toolbar.getMenu().performIdentifierAction(R.id.action_star, 0);
        runSyncs();
        waitFor(() -> localStars().isEmpty());
        assertTrue(BackendStandIn.stars(EMAIL).isEmpty());
    }

    @Test
    public void detailsStarShowsItsStateAfterComingBackToTheDetails() throws Exception {
        Activity main = signIn();
        tapDrawer(main, 14);
        waitFor(() -> list(main) != null && list(main).getChildCount() > 0);
        list(main).getChildAt(0).performClick();
        waitFor(() -> shown(main) instanceof ProductDetailsScreen);
        // Drawer item 5 leaves for the news screen and back returns to a rebuilt details screen,
        // where a star tap must still switch the toolbar icon to ic_star_white.
        tapDrawer(main, 5);
        waitFor(() -> shown(main) instanceof NewsCategoryFragment);
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof ProductDetailsScreen);

        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_star, 0);
        assertEquals(R.drawable.ic_star_white, Shadows.shadowOf(menu.findItem(R.id.action_star).getIcon()).getCreatedFromResId());
    }

    @Test
    public void starTappedWhileProductsFailedToLoadFiltersTheTabsOnceTheyLoad() throws Exception {
        Activity main = signIn();
        BackendStandIn.stop();
        tapDrawer(main, 14);
        // With the server stopped the product load fails and the error layout shows, and the star
        // is tapped in that state.
        waitFor(() -> main.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.action_star, 0);

        BackendStandIn.start();
        main.findViewById(R.id.error_layout_button).performClick();
        // Retrying after the restart must load the three tabs; waiting for the list as well keeps
        // the count below from reading a view that is not there yet.
        waitFor(() -> ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount() == 3 && list(main) != null);
        assertEquals(0, list(main).getAdapter().getItemCount()); // nothing starred yet
    }

    @Test
    public void recommendedProductsShowAllOrLeftBeforeTheirCategoriesLoad() throws Exception {
        Activity main = signIn();
        // A passed test and absorbency level 3 make drawer item 13 open the absorbency finder
        // rather than the test.
        UserPrefs.getInstance().setProtectionSetting(PopupState.PASSED_TEST);
        UserPrefs.getInstance().setAbsorbencyLevel(3);
        tapDrawer(main, 13);
        waitFor(() -> shown(main) instanceof AbsorbencyFinderFragment);
        Locale before = Locale.getDefault();
        try {
            // The device language changes, so the product categories must be loaded for it first.
            Locale.setDefault(new Locale("ru"));
            // While the server holds its answers, the recommended list is opened, show-all is
            // tapped and back is pressed, all before the categories for the new language arrive.
            whileServerWaits(() -> {
                main.findViewById(R.id.abs_recommended_layout).performClick();
                waitFor(() -> shown(main) instanceof ProductFragment);
                main.findViewById(R.id.show_all_link).performClick();
                main.onBackPressed();
                return null;
            });
            // The config version's language turning ru shows that the categories were loaded for
            // the new locale.
            waitFor(() -> shown(main) instanceof AbsorbencyFinderFragment && "ru".equals(UserPrefs.getInstance().getConfigVersion().getLanguage()));

            main.findViewById(R.id.abs_recommended_layout).performClick();
            // The recommended list now shows one product, and show-all then opens all three tabs
            // with the third selected.
            waitFor(() -> shown(main) instanceof ProductFragment && list(main) != null && list(main).getChildCount() == 1);
            main.findViewById(R.id.show_all_link).performClick();
            waitFor(() -> ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount() == 3);
            assertEquals(2, ((TabLayout) main.findViewById(R.id.tablayout)).getSelectedTabPosition());
        } finally {
            Locale.setDefault(before);
        }
    }
}
