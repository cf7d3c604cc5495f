/*
 * Shows products in a RecyclerView, optionally only the starred ones, and reports row taps through
 * OnProductClickListener. The list is fixed at construction: when starred is set, only items whose
 * starred flag equals 1 are kept; otherwise all are kept. Each row shows the upper-cased product
 * name and the first product image, loaded through Glide or replaced by a no-photo image.
 * Registered users also see a star icon.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Never null, and filled once in the constructor.
     */
    private List<Product> products = new ArrayList<Product>();
    private OnProductClickListener listener;
    private Context context;

    // Constructor
    public ProductAdapter(Context context, ArrayList<Product> products, boolean starred, OnProductClickListener listener) {
        // Starred is stored as an int. Only the value 1 keeps an item in the filtered list.
        if (starred) {
            for (Product item : products) {
                if (item.getIsStarred() == 1) {
                    this.products.add(item);
                }
            }
        } else {
            this.products.addAll(products);
        }

        this.listener = listener;
        this.context = context;
    }

    // Returns the number of products.
    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createProductViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Product product = getProduct(position);
        if (product != null) {
            // The star is made visible only when the auth status is REGISTERED.
            if (UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
                holder.star.setVisibility(View.VISIBLE);

                // A flag of 0 shows the empty star; any other value shows the theme's
                // productIconStarred drawable.
                if (product.getIsStarred() == 0) {
                    holder.star.setImageResource(R.drawable.star_empty);
                } else {
                    holder.star.setImageResource(ThemeUtils.getThemeResourceId(context, R.attr.productIconStarred));
                }
            }
            // The product name must not be null, since it is upper-cased directly.
            holder.description.setText(product.getProductName().toUpperCase());

            // Only the first image is used. A null or empty list sets no_photo without going
            // through Glide.
            if (product.getImageList() != null && !product.getImageList().isEmpty()) {
                // The image is requested as a square whose side is the product image height.
                int size = context.getResources().getDimensionPixelSize(R.dimen.product_image_height);
                com.bumptech.glide.Glide.with(context)
                        .load(product.getImageList().get(0).getPicture())
                        .override(size, size)
                        .placeholder(R.drawable.no_photo)
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.no_photo);
            }

            // Reattached on every bind so that the click reports this row's product.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProductClick(product);
                }
            });
        }
    }

    /**
     * Initializes the ProductViews
     *
     * @param parent   The ViewHolder's parent.
     * @param viewType The view's type.
     * @return The ViewHolder linked with the inflated view.
     */
    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {

        // Inflate the product from the xml.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);

        // Return the view inside a viewHolder for scrolling
        return new ProductViewHolder(itemView);
    }


    public Product getProduct(int position) {
        // products is never reassigned after construction, so this always indexes the list; a
        // position out of range throws.
        return products == null ? null : products.get(position);
    }


    public interface OnProductClickListener {
        void onProductClick(Product product);
    }

    /**
     * A ViewHolder class to store references to the product views.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView star, image;
        TextView description;
        View container;

        public ProductViewHolder(View view) {
            super(view);

            star = (ImageView) view.findViewById(R.id.productStar);
            image = (ImageView) view.findViewById(R.id.productImage);
            description = (TextView) view.findViewById(R.id.productDescription);
            // The whole row is the click target.
            container = view;
        }
    }
}
