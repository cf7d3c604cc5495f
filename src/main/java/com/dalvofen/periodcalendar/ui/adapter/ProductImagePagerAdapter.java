/*
 * Pages through a product's images. Each page inflates one layout, and Glide loads the picture
 * center-cropped with a no-photo placeholder. A null or empty image list still yields one page,
 * showing the no-photo image. Pages are added to and removed from the container directly, and the
 * inflated view itself serves as the page key.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvofen.periodcalendar.model.ProductImage;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductImage> images;

    public ProductImagePagerAdapter(Context context, List<ProductImage> items) {
        this.context = context;
        this.images = items;
    }

    @Override
    public int getCount() {
        // Reports one page even when there are no images, so the pager still shows the fallback.
        return images != null && !images.isEmpty() ? images.size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated root, which this cast expects to be
        // a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.product_viewpager_item, container, false);
        ImageView image = (ImageView) viewLayout.findViewById(R.id.img);
        // With images present, position indexes the list directly; getCount keeps it in range.
        if (images != null && !images.isEmpty()) {
            com.bumptech.glide.Glide.with(context)
                    .load(images.get(position).getPicture())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(image);
        } else {
            image.setImageResource(R.drawable.no_photo);
        }

        // PagerAdapter leaves adding the page view to this method, so without this call nothing
        // would show.
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added and returned as the key.
        container.removeView((LinearLayout) object);
    }
}
