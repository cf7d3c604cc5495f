/*
 * Shows a frameless dialog with one text resource and one image resource, both passed in as
 * arguments through newInstance. onCreate copies the two ids from the arguments bundle into
 * fields, and onCreateView then binds them to the layout, so the ids must be read before the view
 * is built. The action button reports RESULT_OK to the target fragment, if one was set, and then
 * dismisses. The close icon just dismisses. A fragment created without arguments removes itself in
 * onCreate.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ExplainDialogFragment extends ScreenFragment {
    public static final String TAG = ExplainDialogFragment.class.getSimpleName();

    /**
     * Both fields stay null until onCreate finds an arguments bundle.
     */
    private Integer textResId;
    private Integer imageResId;

    public ExplainDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Both Integer ids are unboxed for putInt, so passing null for either one throws
     * NullPointerException here. The keys "textTag" and "imageTag" must match the ones onCreate
     * reads.
     */
    public static ExplainDialogFragment newInstance(Integer textResId, Integer illustrationResId) {
        final ExplainDialogFragment fragment = new ExplainDialogFragment();

        Bundle bdl = new Bundle();
        bdl.putInt("textTag", textResId);
        bdl.putInt("imageTag", illustrationResId);
        fragment.setArguments(bdl);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        TextView tv = (TextView) view.findViewById(R.id.user_message);
        ImageView iv = (ImageView) view.findViewById(R.id.info_image);

        // The ids come from the arguments read in onCreate(Bundle). If they were never read, unboxing
        // null here throws NullPointerException.
        tv.setText(getContext().getString(textResId));
        iv.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), imageResId));

        Button actionButton = (Button)view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends RESULT_OK with the code from getTargetRequestCode() only when getTargetFragment() returns a fragment, then
                // dismisses. The close icon dismisses without sending anything.
                final android.support.v4.app.Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                }
                // Close fragment
                getDialog().dismiss();
            }
        });

        ((ImageView) view.findViewById(R.id.close_image_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog fragment
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2: dialog style without frame
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle that lacks either key gives
            // an id of 0 rather than null.
            textResId = bundle.getInt("textTag");
            imageResId = bundle.getInt("imageTag");
        } else {
            // With no arguments there are no ids to show, so the fragment removes itself in a new
            // transaction and both fields stay null.
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        }
    }

    @Override
    void trackScreen() {
        // Passes the screen name HelpInfoScreen to the inherited logScreen.
        super.logScreen("HelpInfoScreen");
    }
}
