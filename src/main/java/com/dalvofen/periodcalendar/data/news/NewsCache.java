package com.dalvofen.periodcalendar.data.news;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.DiskCache;
import com.dalvofen.periodcalendar.model.NewsItem;

import java.io.IOException;
import java.util.List;

/**
 * A class that provides caching for news list of items.
 * 
 * Singleton pattern.
 */
public class NewsCache {
	/** Global instance of the cache. */
	private volatile static NewsCache instance;
	
	/** An actual disk cache. */
	private static DiskCache cache;
	
	/**
	 * Default constructor.
	 *
	 * @param context Application context.
	 */
	private NewsCache(Context context) {
		// On IOException the cache stays null. getNews then returns null and saveNews does
		// nothing.
		try {
			cache = DiskCache.create(context, NewsItem.class.getClassLoader(),
					"newsCache", 10485760L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the instance of the cache.
	 *
	 * @return the instance of the news list cache.
	 */
	public static synchronized NewsCache getInstance() {
		if (instance == null) {
			instance = new NewsCache(PeriodCalendarApp.getContext());
		}
		return instance;
	}
	
	/**
	 * Fetches cached list of news items.
	 */
	public List<NewsItem> getNews(String sl, boolean isFeatured) {
		List<NewsItem> news = null;
		if (cache != null) {
			// The key is the language, plus the suffix "featured" for the featured list. For
			// example, "en" and "enfeatured" are separate entries.
			news = cache.get(sl + (isFeatured ? "featured" : ""));
		}
		return news;
	}

	/**
	 * Saves list of news into cache with given key.
	 */
	public void saveNews(List<NewsItem> news, String sl, boolean isFeatured) {
		// Unlike FaqCache, an empty list is written and replaces the earlier entry. Only null is
		// skipped.
		if (news != null && cache != null) {
			cache.put(sl + (isFeatured ? "featured" : ""), news);
		}
	}
}
