/*
 * Shows an error message together with a single button. The message and an ErrorType come from the
 * arguments, and the type sets the button label. A click pops the back stack; for TRY_AGAIN it
 * then also notifies the host activity, if that activity implements ErrorActionListener.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class InappErrorFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * CLOSE only dismisses the screen; TRY_AGAIN dismisses it and asks the host to retry.
	 */
	public static enum ErrorType {
		CLOSE, TRY_AGAIN;
	}

	public final static String simpleName = InappErrorFragment.class.getSimpleName();

	private ErrorType errorType;

	private ErrorActionListener listener;

	/**
	 * The two argument keys here must match the ones read back in onCreateView.
	 */
	public static InappErrorFragment newInstance(String error, ErrorType errorType) {
		InappErrorFragment fragment = new InappErrorFragment();
		Bundle args = new Bundle();
		args.putString("error_argument", error);
		args.putSerializable("error_type_argument", errorType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_error, container, false);
		Button closeButton = (Button) view.findViewById(R.id.close_button);
		TextView errorText = (TextView) view.findViewById(R.id.error_text);
		String error = getArguments().getString("error_argument");
		errorType = (ErrorType) getArguments().getSerializable("error_type_argument");
		// A missing type falls back to CLOSE, so errorType is never null when onClick switches on
		// it.
		if(null == errorType) {
			errorType = ErrorType.CLOSE;
		}

		switch (errorType) {
			case TRY_AGAIN:
				closeButton.setText(getString(R.string.try_again));
				break;
			default:
				closeButton.setText(getString(R.string.close));
				break;
		}
		errorText.setText(error);
		closeButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = null;
		// The listener is kept only when the context is an Activity that implements
		// ErrorActionListener; otherwise it stays null and TRY_AGAIN just pops the back stack.
		if (context instanceof Activity){
			activity=(Activity) context;
		}

		if (null != activity) {
			try {
				this.listener = (ErrorActionListener) activity;
			} catch (ClassCastException cx) {
				Log.w(simpleName, "Activity don't implement interface");
			}
		}
	}

	@Override
	void trackScreen() {
		super.trackScreen("InappErrorScreen");
	}

	@Override
	public void onClick(View v) {
		// getFragmentManager can return null once the fragment is detached, which is why both
		// cases check it before popping.
		FragmentManager fragmentManager = getFragmentManager();
		switch (errorType) {
			case TRY_AGAIN:
				// fragmentManager.popBackStack() runs before the listener is told to retry.
				if(null != fragmentManager)
					fragmentManager.popBackStack();
				if(listener != null) {
					listener.onErrorAction(errorType);
				}
				break;
			case CLOSE:
				if(null != fragmentManager)
					fragmentManager.popBackStack();
				break;
		}
	}


	/**
	 * Implemented by the host activity to learn which button the user chose.
	 */
	public interface ErrorActionListener {
		public void onErrorAction(ErrorType errorType);
	}
}
