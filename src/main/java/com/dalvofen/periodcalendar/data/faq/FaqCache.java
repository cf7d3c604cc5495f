package com.dalvofen.periodcalendar.data.faq;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.DiskCache;
import com.dalvofen.periodcalendar.model.FAQ;

import java.io.IOException;
import java.util.List;

/**
 * A class that provides caching for FAQ list of items.
 *
 * Singleton pattern.
 */
public class FaqCache {
	/**
	 * Global instance of the cache.
	 */
	private volatile static FaqCache instance;

	/**
	 * An actual disk cache.
	 */
	private static DiskCache cache;

	/**
	 * Default constructor.
	 *
	 * @param context Application context.
	 */
	private FaqCache(Context context) {
		// On IOException the cache stays null. getFaqs then returns null and saveFaqs does
		// nothing, so FAQs are simply not cached.
		try {
			// 10485760 is 10 * 1024 * 1024. The name "faqCache" keeps this cache apart from the
			// news cache.
			cache = DiskCache.create(context, FAQ.class.getClassLoader(), "faqCache",
					10485760L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the instance of the cache.
	 *
	 * @return the instance of the FAQ list cache.
	 */
	public static synchronized FaqCache getInstance() {
		// synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new FaqCache(PeriodCalendarApp.getContext());
		}
		return instance;
	}

	/**
	 * Fetches cached list of FAQ.
	 *
	 * @param sl a key to fetch for.
	 * @return a list of FAQ fetched for given key, or null if there is no cache.
	 */
	public List<FAQ> getFaqs(String sl) {
		return cache != null ? cache.get(sl) : null;
	}

	/**
	 * Saves list of FAQ into cache with given key.
	 *
	 * @param faqs the list of FAQ to save in cache.
	 * @param sl a key to save data for.
	 */
	public void saveFaqs(List<FAQ> faqs, String sl) {
		// Null or empty lists are not written, so an earlier non-empty entry for the key is kept.
		if (faqs != null && !faqs.isEmpty() && cache != null) {
			cache.put(sl, faqs);
		}
	}
}
