/*
 * Base for the app's activities: it wraps the base context so the font library can apply its
 * typefaces, and finishes the activity when the toolbar's home/up item is pressed. It also offers
 * helpers that push a toolbar or a view below the status bar on KitKat and later, for windows
 * whose content is drawn under it. Both helpers take their offset from getStatusBarHeight.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens here, before any view is inflated, so every layout a subclass inflates
        // gets the configured typefaces.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setupToolbar(Toolbar toolbar) {
        // Below KitKat the toolbar is left untouched; on KitKat and later it is padded down by the
        // status bar height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            // Converts 56 dp to whole pixels for the minimum height, e.g. 112 px at a display
            // density of 2.0.
            toolbar.setMinimumHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics())));
        }
    }

    public void extendMarginLinear(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight();
            // The cast requires the view's parent to be a LinearLayout, otherwise a
            // ClassCastException is thrown; the new margins replace all four existing ones.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            view.setLayoutParams(layoutParams);
        }
    }

    public void extendMarginRelative(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight();
            // Same as extendMarginLinear but for children of a RelativeLayout; the cast fails for
            // any other parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            view.setLayoutParams(layoutParams);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own dimension by name; an identifier of 0 means it was not
        // found, so the result stays 0 and callers add no offset.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow closes the screen, and the item still goes to super, whose return value
            // is passed back to the caller.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
