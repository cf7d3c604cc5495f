/*
 * Lists FAQ entries from the shared FaqRepository. onCreateView registers this fragment as the
 * repository's listener and starts a request. onLoaded or onFailure hides the progress and either
 * fills the adapter or shows the error layout, whose button repeats the request. The listener is
 * cleared in onDestroyView so the repository stops reporting to a fragment that has no view.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.data.faq.FaqCallbacks;
import com.dalvofen.periodcalendar.data.faq.FaqRepository;
import com.dalvofen.periodcalendar.model.FAQ;
import com.dalvofen.periodcalendar.ui.adapter.FaqAdapter;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

/**
 * Shows the frequently asked questions with their answers.
 */
public class FaqFragment extends BaseFragment implements FaqCallbacks.FaqListener {

	public final static String simpleName = FaqFragment.class.getSimpleName();

	private RecyclerView faqRecycler;

	private FaqAdapter faqAdapter;

	private RelativeLayout errorLayout;

	public static FaqFragment newInstance() {
		return new FaqFragment();
	}

	/**
	 * Hides any earlier error before showing progress, so a retry starts from a clean state; this
	 * can be called again as often as needed.
	 */
	private void loadFaqs() {
		errorLayout.setVisibility(View.GONE);
		showProgress();
		FaqRepository.getInstance().requestFaqs(LocaleUtils.getLanguage());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_faq, container, false);
		progressView = view.findViewById(R.id.progress_view);
		errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
		faqRecycler = (RecyclerView) view.findViewById(R.id.faq_recycler);
		// Tapping a question scrolls that row into view, for example to reveal its answer.
		faqAdapter = new FaqAdapter(new FaqAdapter.FaqClickListener() {
			@Override
			public void onQuestionTapped(int position) {
				faqRecycler.smoothScrollToPosition(position);
			}
		});
		faqRecycler.setAdapter(faqAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		faqRecycler.setLayoutManager(linearLayoutManager);


		TextView errorText = (TextView) view.findViewById(R.id.error_layout_error_text);
		errorText.setText(getString(R.string.config_load_error));
		Button closeButton = (Button) view.findViewById(R.id.error_layout_button);
		// Unlike the contact form, this error button retries the request instead of closing the
		// screen.
		closeButton.setText(getString(R.string.try_again));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFaqs();
			}
		});
		// Registered before loadFaqs so the repository has a target for its callbacks when the
		// request completes.
		FaqRepository.getInstance().setListener(this);
		loadFaqs();
		return view;
	}

	@Override
	public void onFailure() {
		hideProgress();
		Log.w(simpleName, "Getting first test failed");
		// Progress is hidden first, so only the error layout remains visible.
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaded(List<FAQ> faqs) {
		hideProgress();
		// No need to hide the error layout here, because loadFaqs already hid it before this
		// request started.
		faqAdapter.setFaqs(faqs);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Same pattern as the explore screen: the title is skipped when the activity has no
		// support action bar.
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(R.string.drawer_item_faq);
		}
	}


	@Override
	void trackScreen() {
		super.trackScreen("FAQScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// FaqRepository is a shared instance, so it is detached from this fragment here, after
		// super.onDestroyView().
		FaqRepository.getInstance().clearListener();
	}
}
