/*
 * Shows a growing list of news items in a RecyclerView. addNewsItems appends items and clear
 * empties them, and each call is followed by a full refresh. Binding fills the title, the first
 * category, the description and a formatted date. It also sets a share button that shows only when
 * there is a source URL, and loads a preview image through Glide. Tapping a row logs an analytics
 * event and opens NewsDetailsActivity with the item as an extra. Tapping share logs another event
 * and opens a chooser that sends the URL as plain text.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvofen.periodcalendar.analytics.AnalyticsEvent;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.ui.activity.NewsDetailsActivity;
import com.dalvofen.periodcalendar.ui.widget.NewsImageView;
import com.dalvofen.periodcalendar.util.ActivityUtils;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    //Member variable
    private List<NewsItem> newsItems;
    /**
     * Used to start activities from the click handlers and to load images, resources and theme
     * attributes.
     */
    private Context context;

    // Constructor
    public NewsAdapter(Context context) {
        this.context = context;
    }

    // Returns the number of news items.
    @Override
    public int getItemCount() {
        // The list stays null until the first addNewsItems call; that state counts as empty.
        return newsItems == null ? 0 : newsItems.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createNewsViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final NewsItem item = newsItems.get(holder.getAdapterPosition());
        holder.title.setText(item.getTitle());
        List<Category> categories = item.getNewsCategories();

        // Only the first category's title is shown, upper-cased. A null or empty list or title
        // shows no category.
        holder.category.setText("");
        if (categories != null && !categories.isEmpty()) {
            String category = categories.get(0).getTitle();
            if (category != null && !category.isEmpty()) {
                holder.category.setText(category.toUpperCase());
            }
        }

        holder.description.setText(item.getDescription());

        String creationDate = item.getCreationDate();
        // A null or empty date shows no date rather than being passed to DateUtil.
        holder.date.setText("");
        if (creationDate != null && !creationDate.isEmpty()) {
            holder.date.setText(DateUtil.formatDateTime(creationDate));
        }

        boolean hasUrl = item.getSourceURL() != null && !item.getSourceURL().isEmpty();
        // GONE rather than INVISIBLE, so the icon takes no space when there is no URL to share.
        holder.share.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        // A new listener is attached on every bind so that it captures the item this row now
        // shows.
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_share", "news-main-tap_share-5"));

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, item.getSourceURL());
                context.startActivity(Intent.createChooser(share, "Share link using"));
            }
        });

        // The image is requested at screen width in both dimensions and center-cropped to fill the
        // view.
        int expectedWidth = ActivityUtils.getScreenWidth(context);

        // The placeholder comes from the current theme's newsPlaceholder attribute, so it changes
        // with the theme.
        Drawable placeholder = context.getResources().getDrawable(ThemeUtils.getThemeResourceId(context, R.attr.newsPlaceholder));
        com.bumptech.glide.Glide.with(context)
                .load(item.getPicturePreview())
                .override(expectedWidth, expectedWidth)
                .placeholder(placeholder)
                .centerCrop()
                .into(holder.image);
    }

    public void addNewsItems(List<NewsItem> items) {
        if (newsItems == null) {
            newsItems = new ArrayList<NewsItem>();
        }
        // Appends rather than replaces, so repeated calls add up. items must not be null, because
        // addAll would throw.
        newsItems.addAll(items);
        // Refreshes the whole list rather than announcing only the inserted range.
        notifyDataSetChanged();
    }

    /**
     * Initializes the news rows
     *
     * @param parent   The ViewHolder's parent.
     * @param viewType The view's type.
     * @return The ViewHolder linked with the inflated view.
     */
    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
        // Inflate the news row from xml.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_row, parent, false);

        // Return the view inside of a viewHolder
        NewsViewHolder holder = new NewsViewHolder(itemView, new OnNewsClickListener() {
            @Override
            public void onItemClick(int position) {
                // position comes from getAdapterPosition at the moment of the click, so it matches
                // the row's current place in newsItems.
                NewsItem item = newsItems.get(position);
                // The event label joins a fixed prefix with the item's id and title.
                AnalyticsManager.getInstance().trackEvent(new AnalyticsEvent("news", "tap_open_details", "news-main-tap_open_details-4-" + item.getId() + "-" + item.getTitle()));

                Intent intent = new Intent(context, NewsDetailsActivity.class);
                // putExtra with an object requires NewsItem to be Parcelable or Serializable.
                intent.putExtra("com.dalvofen.periodcalendar.ui.activity.extra_news_item", item);
                context.startActivity(intent);
            }
        });

        return holder;
    }

    /**
     * Clears the items in the list.
     */
    public void clear() {
        // Does nothing before the first add, because the list is still null.
        if (newsItems != null) {
            newsItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Finds a row's child views once per inflated row, then reuses them on every bind.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title, category, description, date;
        public NewsImageView image;
        public ImageView share;
        public OnNewsClickListener clickListener;

        /**
         * Initialize the NewsViewHolder variables
         *
         * @param view     The inflated news row.
         * @param listener Called with the adapter position when the row is clicked.
         */
        public NewsViewHolder(View view, OnNewsClickListener listener) {
            super(view);
            clickListener = listener;

            title = (TextView) view.findViewById(R.id.news_list_title);
            category = (TextView) view.findViewById(R.id.news_list_category);
            description = (TextView) view.findViewById(R.id.news_list_description);
            image = (NewsImageView) view.findViewById(R.id.news_list_img);
            date = (TextView) view.findViewById(R.id.news_date);
            share = (ImageView) view.findViewById(R.id.news_share);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the adapter position at click time to the listener built in
                    // createNewsViewHolder.
                    clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface OnNewsClickListener {
        void onItemClick(int position);
    }
}
