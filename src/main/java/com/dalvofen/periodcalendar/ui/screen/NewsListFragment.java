/*
 * Shows a paged news list that is filled by callbacks from the shared NewsRepository singleton.
 * onCreateView registers this fragment as the repository's listener and calls loadNews, which
 * resets paging, clears the adapter and requests page one. onLoaded appends each returned page and
 * advances the page counter, and onEndReached from the scroll listener requests the next page.
 * Pull-to-refresh and the try-again button both go back through loadNews, and onDestroyView
 * unregisters the listener.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.data.news.NewsCallbacks;
import com.dalvofen.periodcalendar.data.news.NewsRepository;
import com.dalvofen.periodcalendar.model.NewsCategory;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.NewsAdapter;
import com.dalvofen.periodcalendar.ui.callback.EndlessScrollListener;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

/**
 * Screen that lists news for one category, either the one named by the "aliasParam" argument or
 * the chosen category ids stored in UserPrefs, with pull-to-refresh and paging on scroll.
 */
public class NewsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, NewsCallbacks.NewsListener, EndlessScrollListener.OnEndReachedListener {

	static final public String TAG = NewsListFragment.class.getSimpleName();

	/**
	 * Number of the next page to request. It is static, so one value is shared by every instance
	 * of this fragment. loadNews sets it to 1, and onLoaded adds one after each non-empty page.
	 */
	private static int page;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private View emptyView;
	private NewsAdapter adapter;
	private RelativeLayout errorLayout;
	/**
	 * Read by onCreateOptionsMenu. loadNews sets it to false once an alias argument is present,
	 * and nothing in this class sets it back to true.
	 */
	private boolean menuEnabled = true;
	private EndlessScrollListener scrollListener;
	private String alias;
	/**
	 * Category id string sent with every fetch, including the later pages from onEndReached. In
	 * the alias case it is the matched category's numeric id; otherwise it is the stored selection
	 * from UserPrefs.
	 */
	private String categoryId;

	@Override
	void trackScreen() {
		super.trackScreen("NewsListScreen");
	}

	/**
	 * The alias travels in the arguments bundle, so loadNews can read it again when the fragment
	 * is recreated.
	 */
	public static NewsListFragment newInstance(String alias) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putString("aliasParam", alias);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_news, container, false);

		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		recyclerView = (RecyclerView) view.findViewById(R.id.news_list_recycler_view);
		emptyView = view.findViewById(R.id.list_empty);
		errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
		TextView tv = (TextView) view.findViewById(R.id.error_layout_error_text);
		tv.setText(getString(R.string.config_load_error));
		Button tryAgain = (Button) view.findViewById(R.id.error_layout_button);
		tryAgain.setText(getString(R.string.try_again));
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNews();
			}
		});

		adapter = new NewsAdapter(getActivity());
		recyclerView.setAdapter(adapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		scrollListener = new EndlessScrollListener(this);
		recyclerView.addOnScrollListener(scrollListener);
		swipeRefresh.setOnRefreshListener(this);

		// Registered before loadNews so that the first page's result reaches onLoaded or onFailure
		// here.
		NewsRepository.getInstance().setListener(this);

		loadNews();

		return view;
	}

	@Override
	public void onRefresh() {
		loadNews();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu, so with menuEnabled false the menu
		// ends up empty.
		menu.clear();
		if (menuEnabled) {
			inflater.inflate(R.menu.news_fragment_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) actionBar.setTitle(R.string.drawer_item_news);
	}

	@Override
	public void onLoaded(List<NewsItem> items) {
		hideProgress();
		// A null or empty page does not wipe the list. The empty view shows only when the adapter
		// holds nothing, so an empty page after two loaded pages keeps those items visible.
		if (items == null || items.isEmpty()) {
			showEmptyState(adapter.getItemCount() == 0);
			return;
		}

		adapter.addNewsItems(items);
		showEmptyState(false);
		// Advances only after a non-empty page, so a failed or empty response leaves the same page
		// number for the next onEndReached. For example, the first load uses page 1, success makes
		// it 2, and the next scroll end asks for page 2.
		page++;
	}

	@Override
	public void onFailure() {
		hideProgress();
		// As with an empty page, a failure leaves existing items visible, and the empty view
		// appears only if nothing was loaded.
		showEmptyState(adapter.getItemCount() == 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_news_cats:
				AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_options", "news-main-tap_options-2"));
				// Opens the category screen seeded with the stored selection of category ids.
				openCategory(UserPrefs.getInstance().getSelectedNewsCategories());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void showProgress() {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
	}

	@Override
	public void hideProgress() {
		if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters from the singleton so its callbacks stop coming here, then detaches the
		// adapter and layout manager from the RecyclerView.
		NewsRepository.getInstance().clearListener();
		recyclerView.setAdapter(null);
		recyclerView.setLayoutManager(null);
	}

	private void loadNews() {
		// Every full reload restarts at page 1 with an empty adapter, so refresh and try-again
		// replace the list rather than append to it.
		page = 1;
		adapter.clear();
		Bundle args = getArguments();
		String aliasParam = args.getString("aliasParam");

		// An alias argument limits the list to one category and hides the category menu
		if (aliasParam != null && !aliasParam.isEmpty()) {
			alias = aliasParam;
			menuEnabled = false;
			List<NewsCategory> categories = CategoryRepository.getInstance().getNewsCategories(LocaleUtils.getLanguage());
			// Without categories for the current language the alias cannot be resolved. The method
			// returns without fetching and without touching the empty view.
			if (categories == null || categories.isEmpty()) return;
			// Stops at the first category whose alias matches exactly. If none matches, no request
			// is made and categoryId keeps whatever value it held before.
			for (NewsCategory category : categories) {
				String categoryAlias = category.getAlias();
				if (categoryAlias != null && categoryAlias.equals(alias)) {
					categoryId = String.valueOf(category.getId());
					fetchNews(categoryId);
					break;
				}
			}

			// alias is non-empty on this path, so this always runs. The empty view shows while
			// categoryId is null, that is, when no category has ever been matched.
			if (!TextUtils.isEmpty(alias)) showEmptyState(categoryId == null);

		} else {
			categoryId = UserPrefs.getInstance().getSelectedNewsCategories();
			// With no stored category ids, nothing is fetched and no loading indicator is shown.
			if (categoryId == null || categoryId.isEmpty()) return;
			// Only this branch turns the refresh indicator on; the alias branch fetches without
			// it.
			showProgress();
			fetchNews(categoryId);
		}
	}

	private void fetchNews(String categoryId) {
		// Hides a visible error layout before every request, including the page requests that come
		// from scrolling.
		if (errorLayout.getVisibility() == View.VISIBLE) errorLayout.setVisibility(View.GONE);
		NewsRepository.getInstance().fetchNews(categoryId, page, LocaleUtils.getLanguage());
	}

	@Override
	public void onEndReached() {
		// Requests the current page value, which onLoaded has already advanced past the last page
		// shown.
		fetchNews(categoryId);
	}

	private void openCategory(String categoryId) {
		// Replaces the news screen in frame_container and adds the change to the back stack, so
		// Back returns here.
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, NewsCategoryFragment.newInstance(categoryId), NewsCategoryFragment.TAG)
				.addToBackStack(NewsCategoryFragment.TAG)
				.commit();
	}

	/**
	 * Exactly one of the empty view and the list is visible at a time.
	 */
	private void showEmptyState(boolean isEmpty) {
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}

}
