/*
 * Runs the feedback form: the user picks a category, types a question and, if not registered,
 * gives an e-mail address. A single TextWatcher recomputes sendEnabled whenever either text field
 * changes. The send menu item only calls sendFeedback while that flag is set. sendFeedback picks
 * the authorized or unauthorized API call, shows progress and enqueues it with this fragment as
 * the callback. A successful response starts ContactThanksActivity for a result; a failure swaps
 * the form for the error layout. A pendingCall still open when the view is destroyed is cancelled.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.activity.ContactThanksActivity;
import com.dalvofen.periodcalendar.ui.widget.ErrorEditText;
import com.dalvofen.periodcalendar.util.EmailValidator;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the raw retrofit2.Callback so that this fragment itself receives the outcome of
 * pendingCall in onResponse and onFailure.
 */
public class ContactUsFragment extends BaseFragment implements retrofit2.Callback {

	public final static String simpleName = ContactUsFragment.class.getSimpleName();

	/**
	 * Key of the intent extra that carries the chosen category's emotional evaluation to the
	 * thanks screen.
	 */
	public static String evaluationKey = "emotional_evaluation";

	private Spinner categorySpinner;

	/**
	 * Index-aligned with the spinner titles built in onCreateView, so the spinner's selected
	 * position is used directly as an index into this list.
	 */
	private List<Category> categories;

	private MaterialEditText questionText;

	private ErrorEditText emailEditText;

	/**
	 * Holds the most recently enqueued call so that onDestroyView can cancel it; a new send
	 * replaces the reference.
	 */
	private retrofit2.Call<Void> pendingCall;

	private RelativeLayout errorLayout;

	private View contentView;

	/**
	 * Starts false and is changed only by the text watcher, so the form cannot be sent until one
	 * of the text fields has been edited.
	 */
	private boolean sendEnabled = false;

	public static ContactUsFragment newInstance() {
		return new ContactUsFragment();
	}

	/**
	 * Relies on sendEnabled having been checked by the caller, which guarantees the category
	 * adapter is not empty, so categories.get(...) has a valid position to read.
	 */
	private void sendFeedback() {
		AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("contactUs", "choose_tap_send", "contactUs-main-tap_send-7"));

		UserPrefs userPrefs = UserPrefs.getInstance();

		String email = emailEditText.getText().toString();

		// Unregistered users have to leave an e-mail address with their feedback
		if(userPrefs.getAuthStatus() != AuthStatus.REGISTERED) {
			// The e-mail typed into the form is sent only on this branch; registered users call
			// createFeedback without it.
			pendingCall = Api.getApiService().createUnauthorizedFeedback(categories.get(categorySpinner.getSelectedItemPosition()).getId(), email, questionText.getText().toString());
		} else {
			pendingCall = Api.getApiService().createFeedback(categories.get(categorySpinner.getSelectedItemPosition()).getId(), questionText.getText().toString());
		}
		// Progress is shown before pendingCall.enqueue(this), and both callbacks below hide it again.
		setLoading(true);
		pendingCall.enqueue(this);
	}

	/**
	 * Error layout and form content are mutually exclusive: showing one always hides the other.
	 */
	private void setErrorVisible(boolean visible) {
		errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		contentView.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Null and empty strings are rejected before EmailValidator is reached, e.g. "" returns false
	 * without calling isValid.
	 */
	private boolean isValidEmail(String email) {
		return email != null && !email.isEmpty() && EmailValidator.isValid(email);
	}

	private void setLoading(boolean loading) {
		if(loading) {
			showProgress();
		} else {
			hideProgress();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
		// progressView is not declared in this class; it is assigned from this layout here.
		progressView = view.findViewById(R.id.progress_view);
		categorySpinner = (Spinner) view.findViewById(R.id.feedback_question_type);
		questionText = (MaterialEditText) view.findViewById(R.id.feedback_question_text);
		emailEditText = (ErrorEditText) view.findViewById(R.id.contact_us_email_edit_text);
		errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
		contentView = view.findViewById(R.id.contact_us_content);

		final UserPrefs userPrefs = UserPrefs.getInstance();

		// Registered users never get this call, so for them the e-mail field keeps the visibility
		// set in the layout.
		if(userPrefs.getAuthStatus() != AuthStatus.REGISTERED){
			emailEditText.setVisibility(View.VISIBLE);
		}

		// Both text fields share this watcher. It ignores the changed text s and re-reads every
		// input, so an edit in either field re-evaluates the whole form.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: question "a", three categories and an unregistered user with e-mail "x"
				// gives true, then the &= with an invalid e-mail makes it false.
				boolean enable = questionText.getText().toString().length() >= 1
						&& categorySpinner.getAdapter().getCount() > 0;
				if(userPrefs.getAuthStatus() != AuthStatus.REGISTERED) {
					enable &= isValidEmail(emailEditText.getText().toString());
				}
				ContactUsFragment.this.setSendEnabled(enable);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		// The e-mail widget takes the watcher through its own setTextWatcher, while the
		// MaterialEditText uses the standard addTextChangedListener.
		emailEditText.setTextWatcher(textWatcher);
		questionText.addTextChangedListener(textWatcher);

		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks the address only when focus leaves the field. An empty field and a
				// malformed address get different messages.
				if(!hasFocus) {
					String email =  emailEditText.getText().toString();
					if (email == null || email.isEmpty()) {
						emailEditText.setError(getString(R.string.error_email_empty));
					} else if (!EmailValidator.isValid(email)) {
						emailEditText.setError(getString(R.string.error_email_incorrect));
					}
				}
			}
		});

		// The error layout reuses the shared config-load error text, and its button closes the
		// whole activity rather than retrying.
		TextView errorText = (TextView) view.findViewById(R.id.error_layout_error_text);
		errorText.setText(getString(R.string.config_load_error));
		Button closeButton = (Button) view.findViewById(R.id.error_layout_button);
		closeButton.setText(getString(R.string.close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The categories are loaded for the current locale language, and titles are built in the
		// same order so that positions line up with the list.
		categories = CategoryRepository.getInstance().getFeedbackCategories(LocaleUtils.getLanguage());
		List<String> titles = new ArrayList<>();
		for (Category category : categories) {
			titles.add(category.getTitle());
		}

		if(titles != null) {
			// The adapter uses the app's own spinner layouts, and the title text goes into the
			// view with id spinner_text.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,
					R.id.spinner_text, titles);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			categorySpinner.setAdapter(spinnerArrayAdapter);
			categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("contactUs", "choose_category", "contactUs-main-choose_category-4"));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
		// Without this call onCreateOptionsMenu is never invoked, so the send action would not
		// appear.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode is not checked. Closing the thanks screen (RESULT_FIRST_USER) or backing
		// out of it (RESULT_CANCELED) finishes this screen too; any other code leaves the form
		// open.
		if (resultCode == Activity.RESULT_FIRST_USER || resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_us_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onResponse(retrofit2.Call call, retrofit2.Response response) {
		// Both callbacks hide the progress first, so it never stays visible after the call ends.
		setLoading(false);
		// Any non-2xx status counts as failure and shows the same error layout that onFailure
		// shows.
		if(response.isSuccessful()) {
			// The result is set before the thanks screen starts, so it is already in place
			// whenever this activity finishes.
			getActivity().setResult(Activity.RESULT_FIRST_USER);
			Intent intent = new Intent(getActivity(), ContactThanksActivity.class);
			// Reads the spinner's selection at response time, so a category changed while the
			// request was in flight is what gets passed on.
			intent.putExtra(evaluationKey, categories.get(categorySpinner.getSelectedItemPosition())
					.getEmotionalEvaluation());
			startActivityForResult(intent, 1);
		} else {
			setErrorVisible(true);
		}
	}

	@Override
	public void onFailure(retrofit2.Call call, Throwable t) {
		setLoading(false);
		setErrorVisible(true);
	}
	
	public void setSendEnabled(boolean enable) {
		this.sendEnabled = enable;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_send) {
			// While sending is disabled, a tap on send is consumed and does nothing.
			if (sendEnabled) {
				sendFeedback();
			}
		} else {
			super.onOptionsItemSelected(item);
		}
		// Returns true for every item, including those passed to super, so no other handler sees
		// the selection.
		return true;
	}

	@Override
	void trackScreen() {
		super.trackScreen("ContactUsScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// pendingCall stays null until the first send, so cancel() is only invoked after a call was
		// created.
		if(pendingCall != null) {
			pendingCall.cancel();
		}
	}

}
