package com.dalvofen.periodcalendar.data.news;

import android.text.TextUtils;

import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.NewsItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Class that provides news filtering capabilities.
 * <p/>
 * Filters news by category.
 */

class NewsFilter {

    /**
     * Filters news from the cache given a set of categories ids.
     *
     * @param sl               current language of content.
     * @param newsCategoryIds  comma-separated category ids to filter by.
     * @param isFeatured       whether to read the featured news cache.
     */
    public List<NewsItem> filterNews(String sl, String newsCategoryIds, boolean
                                     isFeatured) {
        List<NewsItem> cachedNews = NewsCache.getInstance().getNews(sl, isFeatured);
        List<NewsItem> filteredNewsList;
        String[] categoryIds = null;
        // A null or empty id string returns the cached list unfiltered, which may be null.
        if (!TextUtils.isEmpty(newsCategoryIds)) {
            try {
                // Split on "," with no trimming. "1, 2" gives "1" and " 2", and " 2" never equals
                // a numeric id.
                categoryIds = newsCategoryIds.split(",");
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
            // When ids are given, the result is never null. It is empty when the cache has
            // nothing.
            filteredNewsList = new ArrayList<>();
            if (categoryIds != null && categoryIds.length > 0 && cachedNews != null) {
                items: for (NewsItem item : cachedNews) {
                    if (item != null) {
                        for (String id : categoryIds) {
                            List<Category> itemNewsCategory = item.getNewsCategories();
                            if (itemNewsCategory != null && !itemNewsCategory.isEmpty()) {
                                for (Category category : itemNewsCategory) {
                                    // Ids are compared as strings: category 12 matches only "12",
                                    // not "012". An item is added once, for the first id it matches.
                                    if (String.valueOf(category.getId()).equals(id)) {
                                        filteredNewsList.add(item);
                                        continue items;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            filteredNewsList = cachedNews;
        }
        return filteredNewsList;
    }

    /**
     * Caches news for given key.
     */
    void cacheNews(List<NewsItem> news, String sl, boolean isFeatured)
            throws IOException {
        NewsCache.getInstance().saveNews(news, sl, isFeatured);
    }
}
