/*
 * A settings row that puts a SwitchCompat into the frame tagged "2" and makes the whole row the
 * toggle. A click on the row flips the switch and then reports the new state to the registered
 * listener. setChecked changes the state without notifying anyone.
 */
package com.dalvofen.periodcalendar.ui.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SettingSwitchItem extends SettingItem {
    /**
     * Assigned in initViews while the super constructor runs; an initializer on this field would
     * run afterwards and reset it.
     */
    private SwitchCompat switchView;
    private OnCheckedChangeListener checkedListener;

    public SettingSwitchItem(Context context) {
        super(context);
    }

    public SettingSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        FrameLayout frameLayout = (FrameLayout) findViewWithTag("2");
        switchView = new SwitchCompat(this.context);
        // Because the switch is not clickable, taps go to the row's listener, which is the only
        // place that toggles the switch and notifies.
        switchView.setClickable(false);
        frameLayout.addView(switchView);
        frameLayout.setVisibility(View.VISIBLE);
        // A later setOnClickListener call would replace this listener, and the row would stop
        // toggling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView.setChecked(!switchView.isChecked());
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(v, switchView.isChecked());
                }
            }
        });
    }

    /**
     * Changes the switch state without calling checkedListener.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }
}
