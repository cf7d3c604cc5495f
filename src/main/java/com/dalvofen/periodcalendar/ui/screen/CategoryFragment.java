/*
 * Shows one category's products as a vertical list, reading the category id, starred flag and
 * optional absorbency from the arguments that newInstance writes. onCreateView loads the products
 * from the product repository, and setupAdapter binds them to the RecyclerView and shows or hides
 * the empty view. A product tap is forwarded to the parent fragment, which has to be a
 * ProductFragment. The adapter and product list are fields, so they outlive the view and are
 * reused when onCreateView runs again.
 */
package com.dalvofen.periodcalendar.ui.screen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.ui.adapter.ProductAdapter;
import com.dalvofen.periodcalendar.data.product.ProductRepository;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment {

    public static final String TAG = CategoryFragment.class.getSimpleName();

    private ArrayList<Product> products;
    private boolean starred;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProductAdapter adapter;
    private int categoryId;

    @Override
    void trackScreen() {
        super.trackScreen("ProductListScreen");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_product_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.products_recycler);
        emptyView = root.findViewById(R.id.product_listview_empty);

        // Missing keys fall back to false for the starred flag and 0 for the category id.
        starred = getArguments().getBoolean("key_starred", false);
        categoryId = getArguments().getInt("key_id");
        // Products are fetched only when the field is null or empty, so a recreated view reuses
        // the list kept from an earlier view.
        if (products == null || products.isEmpty()) {
            int absorbency = getArguments().getInt("key_absorbency", -1);
            // An absorbency of -1, which is also the default when the key is missing, is passed as
            // null, meaning no absorbency filter.
            products = (ArrayList<Product>) ProductRepository.getInstance().getProducts(categoryId, LocaleUtils.getLanguage(), absorbency == -1 ? null : absorbency);
        }
        setupAdapter();

        return root;
    }

    private void setupAdapter() {
        // The adapter is built once per fragment instance and reattached to each new RecyclerView,
        // so it keeps the starred flag it was created with.
        if (adapter == null) {
            adapter = new ProductAdapter(getContext(), products, starred, new ProductAdapter.OnProductClickListener() {
                // The click cast throws if this fragment is hosted by anything other than a
                // ProductFragment.
                @Override
                public void onProductClick(Product product) {
                    ((ProductFragment) getParentFragment()).openProductDetails(product);
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The empty view shows only for an empty list; with a null list its visibility is left
        // unchanged.
        if (products != null) {
            emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached from the RecyclerView being destroyed but kept in the field for
        // the next onCreateView.
        recyclerView.setAdapter(null);
    }

    /**
     * Pass -1 as absorbency to list the category without an absorbency filter.
     */
    public static CategoryFragment newInstance(int categoryId, boolean starred, int absorbency) {
        CategoryFragment categoryFragment = new CategoryFragment();

        Bundle args = new Bundle();
        args.putInt("key_id", categoryId);
        args.putBoolean("key_starred", starred);
        args.putInt("key_absorbency", absorbency);
        categoryFragment.setArguments(args);

        return categoryFragment;
    }
}
