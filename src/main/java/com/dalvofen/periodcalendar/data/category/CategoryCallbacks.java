package com.dalvofen.periodcalendar.data.category;

import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.NewsCategory;

import java.util.List;

/**
 * Callbacks for category requests.
 */

public interface CategoryCallbacks {

    /**
     * Interface definition for a callback to be invoked when fetching news categories.
     */
    interface NewsCategoryCallback {
        /**
         * Invoked when news categories were loaded.
         *
         * @param categories a non-empty list of news categories.
         */
        void onLoaded(List<NewsCategory> categories);

        /**
         * Invoked when no news categories could be loaded.
         */
        void onFailure();
    }

    /**
     * Interface definition for a callback to be invoked when fetching categories.
     */
    interface CategoryCallback {
        /**
         * Invoked when categories were loaded.
         *
         * @param categories a non-empty list of categories.
         */
        void onLoaded(List<Category> categories);

        /**
         * Invoked when no categories could be loaded.
         */
        void onFailure();
    }
}
