/*
 * Shows one product's details: its name, a swipeable image pager with a dot indicator, an
 * absorbency indicator, an HTML description and a collapsible "about" section. The product and the
 * absorbency scale arrive through the fragment arguments set by newInstance and are read back in
 * onCreateView. Registered users also get a star action in the options menu; isStarred holds the
 * current star state, which sets the menu icon and is written both to ProductRepository and to the
 * held Product on each toggle. Analytics events are sent for photo swipes, taps on the about
 * header and star taps.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.adapter.AbsorbencyIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.adapter.DotIndicatorAdapter;
import com.dalvofen.periodcalendar.ui.adapter.ProductImagePagerAdapter;
import com.dalvofen.periodcalendar.ui.widget.SpacingItemDecoration;
import com.dalvofen.periodcalendar.util.HtmlLinks;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class ProductDetailsScreen extends BaseFragment {
    public static final String TAG = ProductDetailsScreen.class.getSimpleName();

    private AbsorbencyIndicatorAdapter absorbencyAdapter;
    private Product product;
    private RecyclerView absorbencyIndicator;
    private ExpandableLayout expandableLayout;
    /**
     * Set only when onCreateOptionsMenu inflates the menu, that is, for registered users.
     */
    private MenuItem favoriteMenuItem;
    /**
     * Mirrors product.getIsStarred() as a boolean: 1 means starred, and any other value means not
     * starred.
     */
    private boolean isStarred = false;

    /**
     * The bundle keys "product" and "max_absorbency" must match the keys read in onCreateView, or
     * the screen gets no product.
     */
    public static ProductDetailsScreen newInstance(Product product, int maxAbsorbency) {
        ProductDetailsScreen productDetailsScreen = new ProductDetailsScreen();
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        bundle.putInt("max_absorbency", maxAbsorbency);
        productDetailsScreen.setArguments(bundle);
        return productDetailsScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so the star action would not appear.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        absorbencyIndicator = rootView.findViewById(R.id.absorbency_indicator);
        TextView productName = rootView.findViewById(R.id.product_name);
        ViewPager productImageViewPager = rootView.findViewById(R.id.product_images_viewpager);
        TextView productDescription = rootView.findViewById(R.id.product_description);
        RecyclerView indicatorList = rootView.findViewById(R.id.images_indicator_list);
        expandableLayout = rootView.findViewById(R.id.expandable_container);

        FrameLayout headerLayout = expandableLayout.getHeaderLayout();
        final ImageView expandIndicator = headerLayout
                .findViewById(R.id.about_product_header_expand_indicator);

        TextView productAboutDescription = expandableLayout.getContentLayout()
                .findViewById(R.id.about_product_description_text);

        // getArguments() must be the bundle from newInstance; with no product under that key, the
        // product calls that follow would fail.
        product = getArguments().getParcelable("product");
        int maxAbsorbency = getArguments().getInt("max_absorbency");
        // The adapter gets both the scale maximum and this product's value, so the indicator can
        // show the product's absorbency against the full range.
        absorbencyAdapter = new AbsorbencyIndicatorAdapter(maxAbsorbency, product.getAbsorbency()
        );
        absorbencyIndicator.setAdapter(absorbencyAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        absorbencyIndicator.setLayoutManager(layoutManager);
        productName.setText(product.getProductName());
        ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(getActivity(),
                product.getImageList());
        productImageViewPager.setAdapter(adapter);
        productImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            // tracks the photo switch and moves the dot indicator to the shown page
            @Override
            public void onPageSelected(int position) {
                AnalyticsEvent event = new AnalyticsEvent("products",
                        "switch_photo", "products-details-switch_photo-2");
                AnalyticsManager.getInstance().trackEvent(event);
                // A new adapter is built for every page change, so the highlighted dot always
                // equals the selected page; for example, swiping to the third image passes
                // position 2.
                indicatorList.setAdapter(new DotIndicatorAdapter(getActivity(),
                        product.getImageList().size(), position, true));
            }
        });

        HtmlLinks.setHtml(productDescription, product.getDescription());

        // Set here so that onCreateOptionsMenu picks the matching star icon when it inflates the
        // menu.
        isStarred = product.getIsStarred() == 1;

        // Starts with dot 0 highlighted because the pager shows the first image before any page
        // change.
        DotIndicatorAdapter indicatorAdapter = new DotIndicatorAdapter(getActivity(),
                product.getImageList().size(), 0, true);

        indicatorList.setAdapter(indicatorAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Only the last of the four values is nonzero, the dot_margin dimension converted to
        // pixels; the decoration goes on a freshly inflated list, so it is added once per view.
        indicatorList.addItemDecoration(new SpacingItemDecoration(0,
                0, 0,
                getContext().getResources().getDimensionPixelOffset(R.dimen.dot_margin)));
        indicatorList.setLayoutManager(linearLayoutManager);

        HtmlLinks.setHtml(productAboutDescription, product.getContent());

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent("products",
                        "tap_about", "products-details-tap_about-1");
                AnalyticsManager.getInstance().trackEvent(event);
                // Toggles on the layout's own open state: a closed section is shown and gets
                // ic_expand, and an open one is hidden and gets ic_expand_more.
                if (!expandableLayout.isOpened()) {
                    expandableLayout.show();
                    expandIndicator.setImageResource(R.drawable.ic_expand);
                } else {
                    expandableLayout.hide();
                    expandIndicator.setImageResource(R.drawable.ic_expand_more);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only for REGISTERED users, so onOptionsItemSelected(MenuItem) can only receive
        // action_star for them.
        if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            inflater.inflate(R.menu.product_list_menu, menu);
            // The item is captured and its icon set on every inflation, so the star toggle always
            // updates the item that is shown.
            favoriteMenuItem = menu.getItem(0);
            favoriteMenuItem.setIcon(isStarred ?
                    R.drawable.ic_star_white : R.drawable.ic_star_border_black_18_px);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_star) {
            AnalyticsEvent event = new AnalyticsEvent("products",
                    "tap_favorites", "products-details-tap_favorites-3");
            AnalyticsManager.getInstance().trackEvent(event);
            // The repository receives the new state, not the old one. For example, when isStarred
            // is false, it is called with 1, then the flag becomes true, the icon turns to
            // ic_star_white, and the product is set to 1.
            ProductRepository.getInstance().toggleStar(product.getId(), !isStarred ? 1 : 0);
            isStarred = !isStarred;
            favoriteMenuItem.setIcon(isStarred ?
                    R.drawable.ic_star_white : R.drawable.ic_star_border_black_18_px);
            // Keeps the held Product in step with the toggle, so any later read of
            // product.getIsStarred() sees the new state.
            product.setIsStarred(isStarred ? 1 : 0);
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only when the hosting activity has a support action bar; otherwise the
        // step is skipped.
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.product);
        }
    }

    @Override
    void trackScreen() {
        // Reports this screen under the fixed name "ProductDetailsScreen" instead of a
        // class-derived name.
        super.trackScreen("ProductDetailsScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the repository's star listener when this screen's view is torn down, after the
        // base class has done its own teardown.
        ProductRepository.getInstance().clearStarListener();
    }
}
