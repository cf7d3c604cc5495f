/*
 * Shows the absorbency-finder screen. It offers a set of menu items that open other screens, and a
 * recommended-product card when the stored absorbency level is above zero. onCreateView wires the
 * views and, for that level, calls loadProducts. loadProducts either reads products straight from
 * the ProductRepository singleton, or registers this fragment as its listener and starts a load
 * that ends in onSuccess or onFailure. Both paths end in showProduct, which fills the name and
 * image from the first product. Every click goes through the one onClick, which dispatches by view
 * id and mostly swaps frame_container to another fragment on the back stack.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.data.product.ProductDataSource;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.model.ProductImage;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.ui.widget.SettingItem;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

/**
 * Serves as its own click listener and product listener, so both kinds of callback reach the view
 * fields set in onCreateView.
 */
public class AbsorbencyFinderFragment extends BaseFragment implements View.OnClickListener, ProductDataSource.ProductsListener {

    public static final String TAG = AbsorbencyFinderFragment.class.getSimpleName();

    /**
     * Key in the arguments Bundle that newInstance writes and onCreateView reads; when the key is
     * absent the value defaults to false.
     */
    private static final String PARAM_SHOW_REMINDER = "paramShowReminder";

    private SettingItem startSurveyItem;
    private SettingItem productPageItem;
    private SettingItem reminderItem;
    private SettingItem articlesItem;

    private TextView productNameView;
    private ImageView productImageView;
    private RelativeLayout errorLayout;

    /**
     * Stays 0 until loadProducts runs, which happens only when the stored absorbency level is
     * above zero or the error button is clicked.
     */
    private int productId;

    /**
     * The flag travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; true only makes the reminder item visible and false never hides it.
     */
    public static AbsorbencyFinderFragment newInstance(boolean showReminder) {
        AbsorbencyFinderFragment fragment = new AbsorbencyFinderFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SHOW_REMINDER, showReminder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the first product is used. For a null or empty list, or a null first product, the image
     * falls back to no_photo and the name view keeps its previous text. A product with no images
     * gets its name but the no_photo image.
     */
    private void showProduct(List<Product> products) {
        if (products == null || products.isEmpty()) {
            productImageView.setImageResource(R.drawable.no_photo);
        } else {
            Product product = products.get(0);
            if (product == null) {
                productImageView.setImageResource(R.drawable.no_photo);
                return;
            }

            productNameView.setText(product.getProductName());
            List<ProductImage> imageList = product.getImageList();
            if (imageList == null || imageList.isEmpty()) {
                productImageView.setImageResource(R.drawable.no_photo);
            } else {
                // Glide loads the first image's picture asynchronously and shows no_photo until it
                // arrives.
                com.bumptech.glide.Glide.with(getActivity())
                    .load(imageList.get(0).getPicture())
                    .placeholder(R.drawable.no_photo)
                    .into(productImageView);
            }
        }
    }

    /**
     * Uses products already in the repository when there are any. Otherwise this fragment
     * registers as listener and the load ends in onSuccess or onFailure.
     * productId is kept in a field because onSuccess needs it later.
     */
    private void loadProducts(int absorbency) {
        // The id is looked up for the current language on every call, so a retry from the error
        // button uses the language in effect at that moment.
        productId = CategoryRepository.getInstance().getTampaxProductId(LocaleUtils.getLanguage());
        ProductRepository productRepository = ProductRepository.getInstance();

        // With products already cached the result is shown at once and no listener is registered.
        if (productRepository.hasProducts()) {
            List<Product> products = productRepository
                .getProducts(productId, LocaleUtils.getLanguage(), absorbency);

            showProduct(products);
        } else {
            // The listener is set before the load starts, so the result has a receiver whenever
            // the load completes.
            productRepository.setProductsListener(AbsorbencyFinderFragment.this);
            // The absorbency argument is not passed on. onSuccess reads the value again
            // from UserPrefs, which matches the argument only because every caller passes
            // getAbsorbencyLevel().
            productRepository.loadProducts(LocaleUtils.getLanguage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_absorbency_finder, container, false);

        startSurveyItem = (SettingItem) root.findViewById(R.id.abs_start_survey);
        productPageItem = (SettingItem) root.findViewById(R.id.abs_product_page);
        articlesItem = (SettingItem) root.findViewById(R.id.abs_articles);
        reminderItem = (SettingItem) root.findViewById(R.id.abs_setup_reminder);

        productNameView = (TextView) root.findViewById(R.id.product_name);
        productImageView = (ImageView) root.findViewById(R.id.product_image);
        errorLayout = (RelativeLayout) root.findViewById(R.id.error_layout);

        Bundle extras = getArguments();
        // With the default false the reminder item keeps whatever visibility the layout gives it.
        boolean showReminder = extras.getBoolean(PARAM_SHOW_REMINDER, false);
        if (showReminder) {
            reminderItem.setVisibility(View.VISIBLE);
        }

        View recommendedLayout = root.findViewById(R.id.abs_recommended_layout);
        View infoLayout = root.findViewById(R.id.abs_info);

        startSurveyItem.setOnClickListener(this);

        TextView errorText = (TextView) root.findViewById(R.id.error_layout_error_text);
        errorText.setText(getString(R.string.config_load_error));
        Button errorButton = (Button) root.findViewById(R.id.error_layout_button);
        errorButton.setText(getString(R.string.try_again));
        errorButton.setOnClickListener(this);

        // A level of 0 or less counts as no result: the info block stays, the recommended block
        // stays hidden, and no product load is started.
        int absorbency = UserPrefs.getInstance().getAbsorbencyLevel();
        if (absorbency > 0) {
            recommendedLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);

            // The recommended block only gets a click listener when it is shown.
            recommendedLayout.setOnClickListener(this);
            loadProducts(absorbency);
        }

        productPageItem.setOnClickListener(this);
        articlesItem.setOnClickListener(this);

        reminderItem.setOnClickListener(this);

        return root;
    }

    @Override
    public void onFailure() {
        // A failed load only swaps in the placeholder image; the name view is left unchanged.
        productImageView.setImageResource(R.drawable.no_photo);
    }

    @Override
    public void onSuccess(List<Product> products) {
        // The list passed in is ignored. The repository is queried again with the stored productId
        // and the level UserPrefs holds now, so the result is filtered the same way as the cached
        // path in loadProducts.
        List<Product> productList = ProductRepository.getInstance().getProducts(
            productId, LocaleUtils.getLanguage(), UserPrefs.getInstance().getAbsorbencyLevel());

        showProduct(productList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.test_title);
        }
    }

    @Override
    void trackScreen() {
        super.trackScreen("AbsorbencyFinderScreen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ProductRepository productRepository = ProductRepository.getInstance();
        productRepository.clear();

        // Detaching the click listeners lets these SettingItems drop their reference to this
        // fragment once the view is gone.
        startSurveyItem.setOnClickListener(null);
        productPageItem.setOnClickListener(null);
        articlesItem.setOnClickListener(null);

        reminderItem.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        // Each navigation case replaces frame_container and adds to the back stack, so Back
        // returns to this screen.
        int id = view.getId();
        switch (id) {
            case R.id.abs_recommended_layout: {
                // Hands the product list the level stored in UserPrefs at click time, not the
                // level read when the view was built.
                getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                        ProductFragment.newInstance("recommended", UserPrefs.getInstance().getAbsorbencyLevel()),
                        ProductFragment.TAG)
                    .addToBackStack(ProductFragment.TAG)
                    .commit();
                break;
            }
            case R.id.abs_product_page: {
                // Opens the same ProductFragment with "product_tampax" and -1 where the
                // recommended case passes the stored level.
                getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                        ProductFragment.newInstance("product_tampax", -1),
                        ProductFragment.TAG)
                    .addToBackStack(ProductFragment.TAG)
                    .commit();
                break;
            }
            case R.id.abs_articles: {
                getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                        NewsListFragment.newInstance("news_tampax"),
                        NewsListFragment.TAG)
                    .addToBackStack(NewsCategoryFragment.TAG)
                    .commit();
                break;
            }
            case R.id.abs_start_survey: {
                // When the protection setting equals PASSED_TEST, the absorbency chooser opens at
                // its first stage, and the break inside the if keeps the TestFragment transaction
                // below from also running.
                if (UserPrefs.getInstance().getProtectionSetting() == AbsorbencyUtils.PopupState.PASSED_TEST) {
                    getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container,
                            ChooseAbsorbencyFragment.newInstance(
                                ChooseAbsorbencyFragment.Stage.First),
                            ChooseAbsorbencyFragment.TAG)
                        .addToBackStack(ChooseAbsorbencyFragment.TAG)
                        .commit();

                    break;
                }

                getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, TestFragment.newInstance(), TestFragment.TAG)
                    .addToBackStack(TestFragment.TAG)
                    .commit();
                break;
            }
            case R.id.abs_setup_reminder: {
                getFragmentManager().beginTransaction()
                    .replace(R.id.frame_container,
                        NotificationSettingsFragment.newInstance(),
                        NotificationSettingsFragment.TAG)
                    .addToBackStack(NotificationSettingsFragment.TAG)
                    .commit();
                break;
            }
            case R.id.error_layout_button: {
                // Retrying goes back through loadProducts, so it takes the cached path if the
                // repository has products by now.
                loadProducts(UserPrefs.getInstance().getAbsorbencyLevel());
                break;
            }
        }
    }
}
