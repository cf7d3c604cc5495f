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

    private Integer textResId;
    private Integer imageResId;

    public ExplainDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Both ids are unboxed by putInt, so passing null throws NullPointerException here.
     */
    public static ExplainDialogFragment newInstance(Integer textResId, Integer illustrationResId) {
        final ExplainDialogFragment fragment = new ExplainDialogFragment();

        Bundle bdl = new Bundle();
        bdl.putInt("textTag", textResId);
        bdl.putInt("imageTag", illustrationResId);
        fragment.g(bdl);

        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        TextView tv = (TextView) view.findViewById(R.id.user_message);
        ImageView iv = (ImageView) view.findViewById(R.id.info_image);

        // The ids come from the arguments read in a(Bundle). If they were never read, unboxing
        // null here throws NullPointerException.
        tv.setText(l().getString(textResId));
        iv.setImageDrawable(android.support.v4.c.b_2.a(l(), imageResId));

        Button actionButton = (Button)view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends RESULT_OK with the code from k() only when j() returns a fragment, then
                // dismisses. The close icon dismisses without sending anything.
                final android.support.v4.b.l targetFragment = j();
                if (targetFragment != null) {
                    targetFragment.a(k(), Activity.RESULT_OK, m().getIntent());
                }
                // Close fragment
                a().dismiss();
            }
        });

        ((ImageView) view.findViewById(R.id.close_image_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog fragment
                a().dismiss();
            }
        });
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // 2: dialog style without frame
        a(2, R.style.DialogFragmentTheme);
        Bundle bundle = i();
        // Without arguments the ids stay null, and a transaction on this fragment is committed
        // instead.
        if (bundle != null) {
            textResId = bundle.getInt("textTag");
            imageResId = bundle.getInt("imageTag");
        } else {
            o().a()
                    .a(this)
                    .b();
        }
    }

    @Override
    void trackScreen() {
        super.logScreen("HelpInfoScreen");
    }
}
