/*
 * Lists news categories as checkboxes, each with a rounded picture, so the user can choose which
 * are selected. At least three must stay selected. The constructor copies the given categories
 * into its own list. Each checkbox carries its NewsCategory as a tag, and the click handler writes
 * the new checked state onto that object, which getCategories then returns. Unselected categories
 * draw their picture at 30% opacity; selected ones are fully opaque.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.NewsCategory;
import com.dalvofen.periodcalendar.ui.view.RoundedTransformation;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.CategoryViewHolder> {

    /**
     * Starts as an empty list so the constructor can fill it. getCategories returns this list
     * itself, not a copy.
     */
    private List<NewsCategory> categories = new ArrayList<>();
    private Context context;

    public NewsCategoryAdapter(Context context, List<NewsCategory> categories) {
        this.context = context;
        this.categories.clear();
        // Copies the caller's list, which must not be null, so later additions or removals on it
        // do not change the rows.
        this.categories.addAll(categories);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        NewsCategory category = categories.get(position);

        holder.checkBox.setText(category.getTitle());
        holder.checkBox.setChecked(category.getIsSelected());
        // The tag lets the click listener find the category this holder currently shows, even
        // after recycling.
        holder.checkBox.setTag(category);

        // Corner radius in pixels for RoundedTransformation.
        int dimension = context.getResources().getDimensionPixelSize(R.dimen.category_radius);
        Drawable placeholder = context.getResources().getDrawable(ThemeUtils.getThemeResourceId(context, R.attr.categoryPlaceholder));
        // The RESULT strategy caches the transformed image on disk, so the crop and rounding are
        // not redone on reload.
        com.bumptech.glide.Glide.with(context)
                .load(category.getPicture())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                .placeholder(placeholder)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                        new RoundedTransformation(context, dimension)})
                .into(holder.image);

        // Alpha is set on every bind because a recycled holder keeps the previous row's value.
        if (category.getIsSelected()) {
            holder.image.setAlpha(1.0f);
        } else {
            holder.image.setAlpha(0.3f);
        }
    }

    /**
     * Initializes the categoryViews
     *
     * @param parent   The ViewHolder's parent.
     * @param viewType The view's type.
     * @return The ViewHolder linked with the inflated view.
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        // Inflate the category item from the xml.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_category_list_item, parent, false);

        // Return the view inside a viewHolder for scrolling
        return new CategoryViewHolder(itemView);
    }

    /**
     * A ViewHolder class to store references to the checkbox views.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        ImageView image;

        CategoryViewHolder(final View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.cat_checkbox);
            image = (ImageView) itemView.findViewById(R.id.cat_imageview);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged on every tap, including a tap that is then reverted.
                    AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_topic", "news-pickTopic-tap_topic-2"));

                    CheckBox box = (CheckBox) view;
                    // Counts selections from the data rather than from the checkboxes, so rows
                    // scrolled off screen are counted too.
                    int selected = 0;
                    for (NewsCategory cat : categories) {
                        if (cat.getIsSelected()) {
                            selected++;
                        }
                    }

                    // At least three categories have to stay selected
                    if (!box.isChecked() && selected <= 3) {
                        // The box has already toggled by the time onClick runs, so it is turned
                        // back on. For example, with three selected, unchecking one would have
                        // left two.
                        box.setChecked(true);
                        Snackbar.make(itemView, R.string.select_min_3_cats, Snackbar.LENGTH_LONG).show();
                    } else {
                        // With four or more selected, the uncheck goes through. The new state is
                        // written onto the tagged category and the opacity is updated directly,
                        // without a rebind.
                        NewsCategory c = (NewsCategory) box.getTag();
                        c.setSelected(box.isChecked());
                        image.setAlpha(c.getIsSelected() ? 1.0f : 0.3f);
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, including selections changed by taps.
     */
    public List<NewsCategory> getCategories() {
        return categories;
    }
}
