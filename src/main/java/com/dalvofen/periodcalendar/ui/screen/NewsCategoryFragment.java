/*
 * Shows the news categories for the current language as a selectable list and saves the user's
 * choice. Loading starts from onCreateOptionsMenu because reloadCategories needs the done item;
 * the repository answers through onLoaded or onFailure, registered in onCreateView and
 * unregistered in onDestroyView. A comma-separated id string given to newInstance decides which
 * rows start ticked, and saveSelection writes the ticked ids back in that same format before
 * asking the host activity to open the news list. On failure an error panel with a retry button is
 * shown.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.category.CategoryCallbacks;
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.model.NewsCategory;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.NewsCategoryAdapter;
import com.dalvofen.periodcalendar.ui.callback.FragmentCallback;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Layer to select content categories
 */
public class NewsCategoryFragment extends BaseFragment implements CategoryCallbacks.NewsCategoryCallback {
	private static final String KEY_SELECTED_CATEGORIES = "key_selected_categories";
	public static final String TAG = NewsCategoryFragment.class.getSimpleName();
	//Layout views
	private RecyclerView categoryList;
	private RelativeLayout errorLayout;
	// Adapter
	private NewsCategoryAdapter categoryAdapter;
	private RecyclerView.LayoutManager layoutManager;
	// Categories list
	private List<NewsCategory> categories = new ArrayList<>();
	// String of categories for default select
	private String selectedCategories;
	/**
	 * Null when the host activity does not implement FragmentCallback; saveSelection then saves
	 * but does not navigate.
	 */
	private FragmentCallback callbacks;

	private MenuItem doneMenuItem;

	public static NewsCategoryFragment newInstance(String selectedCats) {
		NewsCategoryFragment fragment = new NewsCategoryFragment();
		Bundle args = new Bundle();
		args.putString(KEY_SELECTED_CATEGORIES, selectedCats);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be non-null because onLoaded calls isEmpty on it; an empty string means nothing was
		// chosen before.
		selectedCategories = getArguments().getString(KEY_SELECTED_CATEGORIES);

		setHasOptionsMenu(true);
		// Inflate the layout for this fragment.
		View fragmentRootView = inflater.inflate(R.layout.fragment_news_category, container, false);

		errorLayout = (RelativeLayout) fragmentRootView.findViewById(R.id.error_layout);

		categoryList = (RecyclerView) fragmentRootView.findViewById(R.id.news_category_recycler);
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		categoryList.setLayoutManager(layoutManager);

		TextView errorText = (TextView) fragmentRootView.findViewById(R.id.error_layout_error_text);
		errorText.setText(getString(R.string.config_load_error));

		Button retryButton = (Button) fragmentRootView.findViewById(R.id.error_layout_button);
		retryButton.setText(getString(R.string.try_again));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadCategories();
			}
		});

		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.close_ic));
		}

		// Repository results go to onLoaded or onFailure only while this registration lasts.
		CategoryRepository.getInstance().setNewsCategoryListener(this);

		return fragmentRootView;
	}

	@Override
	public void onFailure() {
		// Leaves the done item disabled, as reloadCategories set it, so nothing can be saved until
		// a retry succeeds.
		hideProgress();
		showLoadError();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activities containing this fragment must implement its callbacks.
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		if (activity != null) {
			try {
				// A host that does not implement the interface is only logged, leaving callbacks
				// null rather than failing the attach.
				callbacks = (FragmentCallback) activity;
			} catch (ClassCastException e) {
				Log.w(TAG, "Activity don't implement interface");
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.news_categories_fragment_menu, menu);
		// The done item must be captured before reloadCategories runs, since reloadCategories
		// disables it.
		doneMenuItem = menu.getItem(0);
		reloadCategories();
	}

	private void reloadCategories() {
		// Done stays disabled and the error panel hidden until the repository answers through
		// onLoaded or onFailure.
		doneMenuItem.setEnabled(false);
		errorLayout.setVisibility(View.GONE);
		showProgress();
		CategoryRepository.getInstance().requestNewsCategories(LocaleUtils.getLanguage());
	}

	@Override
	public void onLoaded(List<NewsCategory> newsCategories) {
		hideProgress();
		doneMenuItem.setEnabled(true);
		// A reload replaces the list rather than adding to it.
		categories.clear();
		for (NewsCategory category : newsCategories) {
			// Categories flagged as hidden are dropped here, so they are neither shown nor saved.
			if (!category.isHideInList()) {
				categories.add(category);
			}
		}

		// Get selected IDs
		if (selectedCategories.isEmpty()) {
			for (NewsCategory category : categories) {
				if (!category.isHideInList()) {
					category.setSelected(true);
				}
			}
		} else {
			// Each token must parse as an int or parseInt throws; empty tokens are skipped, so
			// "3,,7" selects ids 3 and 7.
			StringTokenizer tokenizer = new StringTokenizer(selectedCategories, ",");
			List<Integer> selectedIds = new ArrayList<>();
			while (tokenizer.hasMoreTokens()) {
				selectedIds.add(Integer.parseInt(tokenizer.nextToken()));
			}
			// Set selected states
			for (NewsCategory category : categories) {
				boolean selected = selectedIds.contains(category.getId());
				category.setSelected(selected);
			}
		}

		// A new adapter is built on each load, so a retry replaces whatever list was shown before.
		categoryAdapter = new NewsCategoryAdapter(getActivity(), categories);
		categoryList.setAdapter(categoryAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Back arrow: logs a cancel, then falls through to default so the base class handles
			// it.
			case android.R.id.home:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_cancel", "news-pickTopic-tap_cancel-1"));

			default:
				return super.onOptionsItemSelected(item);

			case R.id.action_cats_done:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_done", "news-pickTopic-tap_done-3"));
				saveSelection();
				return true;
		}
	}

	/**
	 * Saves selections and goes to the news list
	 */
	public void saveSelection() {
		// Before categories load there is no adapter, so preferences are left as they were, yet
		// the news list is still opened below.
		if (categoryAdapter != null) {
			List<NewsCategory> categories = categoryAdapter.getCategories();
			StringBuilder idsString = new StringBuilder();
			for (NewsCategory category : categories) {
				if (category.getIsSelected()) {
					// Ids are joined in list order with commas and no trailing comma, e.g. ticked
					// ids 2 and 5 give "2,5", the format onLoaded parses.
					if (idsString.length() > 0) {
						idsString.append(',');
					}
					idsString.append(category.getId());
				}
			}
			// The language is stored alongside the ids because the categories were requested for
			// that language.
			UserPrefs.getInstance().setNewsLanguage(LocaleUtils.getLanguage());
			UserPrefs.getInstance().setSelectedNewsCategories(idsString.toString());
		}

		// True when the fragment was opened with an existing selection, false on a first pick.
		boolean wasSelectionChanged = !TextUtils.isEmpty(selectedCategories);
		if (callbacks != null) {
			callbacks.onDialogResult(NewsListFragment.newInstance(""), NewsListFragment.TAG, wasSelectionChanged);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.drawer_item_news);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the adapter lets the list release its rows along with the destroyed view.
		categoryList.setAdapter(null);
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) {
			// Resource 0 restores the default up indicator replaced by the close icon in
			// onCreateView.
			actionBar.setHomeAsUpIndicator(0);
		}
		CategoryRepository.getInstance().clearNewsCategoryListener();
	}

	@Override
	void trackScreen() {
		super.trackScreen("NewsCategoriesScreen");
	}

	private void showLoadError() {
		Log.w(TAG, "Getting first test failed");
		errorLayout.setVisibility(View.VISIBLE);
	}
}
