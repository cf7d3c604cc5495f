/*
 * Hosts the products screen. Each new view requests product categories; when onLoaded receives
 * them, it makes sure products are cached before showing them. Products appear either as category
 * tabs in a ViewPager or, in recommended mode, as a single CategoryFragment for the category from
 * getTampaxProductId, filtered by absorbency. The fragment listens to both repositories, so
 * onLoaded, onFailure, onSuccess and onProductsFailure drive the progress and error views through
 * setErrorState. Product taps from child lists arrive in openProductDetails, and leaving the view
 * clears the product cache and drops the category listener.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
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

import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.category.CategoryCallbacks;
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.data.product.ProductDataSource;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.AbsorbencyIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.adapter.CategoryPagerAdapter;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

public class ProductFragment extends BaseFragment implements CategoryCallbacks.CategoryCallback, ProductDataSource.ProductsListener {

    public static final String TAG = ProductFragment.class.getSimpleName();

    /**
     * Null until onLoaded runs; the show-all click and findCategoryAlias both check for this.
     */
    private List<Category> categories;

    private CategoryPagerAdapter tabAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout errorLayout;

    /**
     * Toggled from the options menu and passed to every child product list.
     */
    private boolean starred = false;
    /**
     * Set only when tab_alias is "recommended", and cleared by the show-all link.
     */
    private boolean recommendedMode = false;
    /**
     * Remembers the selected page so a later setupTabs call without an alias restores it.
     */
    private int currentTab = 0;
    private View recommendedLayout;
    /**
     * Category id shown in recommended mode, set in onLoaded.
     */
    private int productListId;
    /**
     * Minus one means no absorbency was given.
     */
    private int absorbency;


    /**
     * A tab_alias of "recommended" turns on recommended mode; any other alias picks the first tab
     * to show once the categories load.
     */
    public static ProductFragment newInstance(String tabAlias, int absorbency) {
        ProductFragment productFragment = new ProductFragment();

        Bundle args = new Bundle();
        args.putString("tab_alias", tabAlias);
        args.putInt("absorbency", absorbency);
        productFragment.setArguments(args);

        return productFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_products, container, false);
        progressView = root.findViewById(R.id.progress_view);

        viewPager = (ViewPager) root.findViewById(R.id.productViewpager);
        tabLayout = (TabLayout) root.findViewById(R.id.tablayout);
        errorLayout = (RelativeLayout) root.findViewById(R.id.error_layout);
        recommendedLayout = root.findViewById(R.id.product_recommended_layout);

        ((TextView) root.findViewById(R.id.error_layout_error_text)).setText(getString(R.string.config_load_error));
        Button button = (Button) root.findViewById(R.id.error_layout_button);
        button.setText(getString(R.string.try_again));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                // The retry reuses the category listener set further down, so onLoaded or
                // onFailure handles the new result.
                CategoryRepository.getInstance().requestProductCategories(LocaleUtils.getLanguage());
            }
        });


        absorbency = getArguments().getInt("absorbency", -1);
        if ("recommended".equals(getArguments().getString("tab_alias"))) {
            recommendedMode = true;
            recommendedLayout.setVisibility(View.VISIBLE);
            // Only with an absorbency does recommended mode hide the pager, show the drop
            // indicator and wire the show-all link.
            if (absorbency != -1) {
                RecyclerView absorbencyIndicator = (RecyclerView) root.findViewById(R.id.absorbency_indicator);
                absorbencyIndicator.setAdapter(new AbsorbencyIndicatorAdapter(AppConfig.getInstance().getTampaxDrops(), absorbency));
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                absorbencyIndicator.setLayoutManager(linearLayoutManager);
                viewPager.setVisibility(View.GONE);

                root.findViewById(R.id.show_all_link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("products", "show_all", "products-list-tap_show_all-5"));
                        // Before the categories have loaded there are no tabs to show.
                        if (categories == null) return;

                        // Show all leaves recommended mode for the rest of this view and opens the
                        // tabs at the "product_tampax" category.
                        recommendedMode = false;
                        recommendedLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        setupTabs(categories, "product_tampax");
                    }
                });
            }
        }
        // Outside recommended mode this hides the recommended layout, which may be visible from
        // the layout file.
        root.findViewById(R.id.product_recommended_layout).setVisibility(recommendedMode ? View.VISIBLE : View.GONE);

        showProgress();
        // The listener is registered before the request so that the result reaches this fragment.
        CategoryRepository.getInstance().setCategoryListener(this);
        CategoryRepository.getInstance().requestProductCategories(LocaleUtils.getLanguage());

        return root;
    }

    /**
     * The pager adapter is created only once, with the categories passed on that first call; later
     * calls reattach the same adapter.
     */
    private void setupTabs(List<Category> categories, String tabAlias) {
        if (tabAdapter == null) {
            tabAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories, starred);
        }

        viewPager.setAdapter(tabAdapter);

        // An empty or null alias keeps currentTab, so rebuilt tabs return to the page the user
        // last selected.
        if (!TextUtils.isEmpty(tabAlias)) {
            int tabPosition = 0;
            // Every category is scanned, so the last matching alias wins, and no match selects
            // page 0. For example, aliases [product_liners, product_pads, product_tampax] with
            // "product_tampax" give position 2.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getAlias().equals(tabAlias)) {
                    tabPosition = i;
                }
            }

            currentTab = tabPosition;
        }

        viewPager.setCurrentItem(currentTab);
        // Tabs are built from the pager's adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("products", "switch_tap", "products-list-switch_tap-1"));
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onFailure() {
        // Category loading failed, so the error layout replaces the content.
        hideProgress();
        setErrorState(true);
    }

    /**
     * In tab mode the tab_alias argument is used only for the first build, while the adapter is
     * still null; later builds pass null and keep currentTab.
     */
    private void showProductList() {
        if (recommendedMode)
            getChildFragmentManager().beginTransaction().replace(R.id.product_list_container, CategoryFragment.newInstance(productListId, starred, absorbency)).commit();
        else
            setupTabs(categories, tabAdapter == null ? getArguments().getString("tab_alias") : null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The star menu appears only for registered users; clearing the menu first replaces any
        // items already in it, and item 0 is taken to be the star.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            menu.clear();
            inflater.inflate(R.menu.product_list_menu, menu);
            menu.getItem(0).setIcon((starred) ? R.drawable.ic_star_white : R.drawable.ic_star_border_black_18_px);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void openProductDetails(Product product) {
        if (product != null) {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("products", "tap_details", "products-list-tap_details-2-" + product.getId() + "-" + product.getProductName()));

            // An unmatched product yields "", which matches no case, so absorbency stays 0.
            String categoryAlias = findCategoryAlias(product);
            int absorbency = 0;
            switch (categoryAlias) {
                case "product_liners":
                    absorbency = AppConfig.getInstance().getLinersDrops();
                    break;
                case "product_pads":
                    absorbency = AppConfig.getInstance().getPadsDrops();
                    break;
                case "product_tampax":
                    absorbency = AppConfig.getInstance().getTampaxDrops();
                    break;
            }

            // The details screen replaces the whole frame container and goes on the back stack, so
            // Back returns to this screen.
            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, ProductDetailsScreen.newInstance(product, absorbency), ProductDetailsScreen.TAG)
                    .addToBackStack(ProductDetailsScreen.TAG)
                    .commit();
        }

    }

    @Override
    public void onLoaded(List<Category> categories) {
        hideProgress();
        setErrorState(false);
        this.categories = categories;
        // Looked up on every load, because recommended mode and the star toggle both build a
        // CategoryFragment from it.
        productListId = CategoryRepository.getInstance().getTampaxProductId(LocaleUtils.getLanguage());
        // Products are cached in the repository. On a miss, the listener is set before loading so
        // onSuccess or onFailure reaches this fragment.
        if (ProductRepository.getInstance().hasProducts()) {
            showProductList();
        } else {
            ProductRepository.getInstance().setProductsListener(this);
            showProgress();
            ProductRepository.getInstance().loadProducts(LocaleUtils.getLanguage());
        }
    }

    /**
     * In the error state, the pager and recommended layout are hidden. Clearing the error shows
     * the recommended layout again only in recommended mode, and the pager again unless
     * recommended mode hid it for an absorbency.
     */
    public void setErrorState(boolean set) {
        // Because && binds tighter than ||, this reads set || (recommendedMode && absorbency !=
        // -1). For example, recommended mode with absorbency 3 hides the pager even when set is
        // false, while tab mode with set false shows it.
        viewPager.setVisibility(set || recommendedMode && absorbency != -1 ? View.GONE : View.VISIBLE);
        recommendedLayout.setVisibility(recommendedMode && !set ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_star) {
            AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("products", "tap_favorites", "products-list-tap_favorites-3"));

            // The icon is kept in step with the flag, matching what onCreateOptionsMenu draws on
            // the next rebuild.
            starred = !starred;
            if (starred)
                item.setIcon(R.drawable.ic_star_white);
            else
                item.setIcon(R.drawable.ic_star_border_black_18_px);

            // Recommended mode rebuilds the CategoryFragment with the new starred flag. The tab
            // view updates the existing adapter in place; before it exists, setupTabs creates it
            // with the flag.
            if (recommendedMode)
                getChildFragmentManager().beginTransaction().replace(R.id.product_list_container, CategoryFragment.newInstance(productListId, starred, absorbency)).commit();
            else if (tabAdapter != null)
                tabAdapter.setSelectedOnly(starred);
        }
        // Every item is reported as handled, not only the star.
        return true;
    }

    //Products callbacks

    public void onProductsFailure() {
        // Product loading failed, so this shows the same error state as a category failure.
        hideProgress();
        setErrorState(true);
    }

    @Override
    public void onSuccess(List<Product> products) {
        hideProgress();
        setErrorState(false);
        // The loaded list is not used here; the child lists read products from the repository
        // themselves.
        showProductList();
    }

    /**
     * Matches only the product's first category against the loaded categories by id. For example,
     * a product whose first category has id 7 returns the alias of the loaded category with id 7.
     * A null product, no categories or no match returns "".
     */
    private String findCategoryAlias(Product product) {
        if (product != null && categories != null && !categories.isEmpty()) {
            for (Category category : categories) {
                List<Category> productCategories = product.getCategoryList();
                if (productCategories != null && !productCategories.isEmpty()) {
                    Category productCategory = productCategories.get(0);
                    if (productCategory != null && productCategory.getId() == category.getId()) {
                        return category.getAlias();
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because the support action bar belongs to the activity.
        ActionBar supportActionBar = getBaseActivity().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.explore_our_products);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the product cache, so the next view of this screen loads products again. The
        // category listener is dropped too; the next view sets it again.
        ProductRepository.getInstance().clear();
        // Without this, category results arriving after the view is gone would still reach this
        // fragment.
        CategoryRepository.getInstance().setCategoryListener(null);
    }

    @Override
    void trackScreen() {
        // Reports this screen to analytics under the name "ProductsScreen".
        super.trackScreen("ProductsScreen");
    }
}
