package com.dalvofen.periodcalendar.data.news;

import com.dalvofen.periodcalendar.model.NewsItem;

import java.util.List;

/**
 * Callbacks for NewsRepository requests.
 */

public interface NewsCallbacks {

    /**
     * Interface definition for a callback to be invoked when fetching news articles.
     */
    interface NewsListener {
        /**
         * Invoked when news were loaded.
         *
         * @param news a list of news. May be null when loaded from the web.
         */
        void onLoaded(List<NewsItem> news);

        /**
         * Invoked when no news could be loaded.
         */
        void onFailure();
    }
}
