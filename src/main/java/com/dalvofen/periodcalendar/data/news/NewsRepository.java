package com.dalvofen.periodcalendar.data.news;

import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.io.IOException;
import java.util.List;

/**
 * This class encapsulates data manipulations performed with the news articles.
 * Provides fetching news from the web and manipulating data of news in various
 * ways.
 */
public class NewsRepository implements NewsCallbacks {

    /**
     * Global instance for singleton pattern.
     */
    private static NewsRepository instance = null;

    /**
     * News articles listener.
     */
    private NewsListener listener;

    /**
     * An instance of the helper class that performs loading of news.
     */
    private final NewsPageLoader pageLoader;

    /**
     * An instance of filter to work with news articles.
     */
    private final NewsFilter newsFilter;

    /**
     * Default private constructor.
     *
     * @param pageLoader an instance of the loader of news.
     * @param newsFilter an instance of the news filter.
     */
    private NewsRepository(NewsPageLoader pageLoader, NewsFilter newsFilter) {
        this.pageLoader = pageLoader;
        this.newsFilter = newsFilter;
    }

    /**
     * Gets an instance of the repository.
     *
     * @return the object of this repository.
     */
    public static NewsRepository getInstance() {
        // Created once with its own loader and filter. The loader's page count therefore persists
        // across fetchNews calls.
        if (instance == null) {
            instance = new NewsRepository(new NewsPageLoader(), new NewsFilter());
        }
        return instance;
    }

    /**
     * Gets news from the cache for selected news categories only.
     *
     * @param page    a number of a page to get articles for.
     * @param newsCatIds an ids of news categories to handle.
     * @param sl news language
     */
    private void loadNewsPage(int page, String newsCatIds, String sl) {
        // Only page 1 can come from disk, because the cache keeps a single list per language. Any
        // other page ends in onFailure. The list is filtered from the non-featured cache by the
        // same category ids.
        List<NewsItem> items = page == 1 ? newsFilter.filterNews(sl, newsCatIds,
                false) : null;
        if (items != null && !items.isEmpty()) {
            // The flag is true so data read from disk is not written back.
            notifyNews(items, sl, true);
        } else {
            notifyFailure();
        }
    }

    /**
     * Notifies about news articles if listener exists.
     *
     * @param items      a list of news articles to notify about.
     * @param sl         current language of content
     * @param isFromDisk a flag that tells whether this result was
     *                   from disk or loaded from the web.
     */
    private void notifyNews(List<NewsItem> items, String sl, boolean isFromDisk) {
        // Only web results are cached, always under the non-featured key. Each loaded page
        // replaces the list stored before it for this language, so the cache holds the last page
        // loaded. A null list is not stored.
        if (!isFromDisk) {
            cacheNews(items, sl, false);
        }
        if (listener != null) {
            listener.onLoaded(items);
        }
    }

    /**
     * Notifies listener if it exists that error has occurred.
     */
    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Gets a featured news article - the first one in cache.
     *
     * @param sl current language of content
     * @return a news article that is marked as featured or null if it is not
     * found.
     */
    public NewsItem getFeaturedNews(String sl) {
        NewsItem featuredNewsItem = null;
        // Null ids means no filtering. The featured item is the first entry of the featured cache.
        List<NewsItem> newsItems = newsFilter.filterNews(sl, null, true);
        if (newsItems != null && !newsItems.isEmpty()) {
            featuredNewsItem = newsItems.get(0);
        }
        return featuredNewsItem;
    }

    /**
     * Sets a listener for this repository to get news articles to.
     * <br/> Remember to clear listeners when they are no longer needed!
     *
     * @param listener a listener to be notified.
     */
    public void setListener(NewsListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches news from network and notifies listener.
     * <br/>If there is no net connection or loading fails, loads data from the cache.
     *
     * @param newsCatIds news category ids.
     * @param page    a number of the page.
     * @param sl current language of content
     */
    public void fetchNews(String newsCatIds, final int page, final String sl) {
        // The network is tried first. The cache is a fallback when the device is offline or the
        // loader fails, including for a page past the known count.
        if (NetworkUtils.isNetworkAvailable()) {
            pageLoader.loadPage(newsCatIds, page, sl, new NewsListener() {
                @Override
                public void onLoaded(List<NewsItem> news) {
                    // news may be null here, and the listener receives it as is.
                    notifyNews(news, sl, false);
                }

                @Override
                public void onFailure() {
                    // The fallback reads cached page 1 with the same category ids. For any page
                    // other than 1 it reports failure.
                    loadNewsPage(page, newsCatIds, sl);
                }
            });
        } else {
            loadNewsPage(page, newsCatIds, sl);
        }
    }

    /**
     * Caches news for given key.
     *
     * @param news a list of news to cache.
     * @param sl current language of content
     * @param isFeatured a flag that indicates if this news item is
     *                   featured or not.
     */
    public void cacheNews(List<NewsItem> news, String sl, boolean isFeatured) {
        // An IOException is only logged. A caching failure never reaches the listener.
        try {
            newsFilter.cacheNews(news, sl, isFeatured);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the listener for this repository.
     */
    public void clearListener() {
        this.listener = null;
    }
}
