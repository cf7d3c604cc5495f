package com.dalvofen.periodcalendar.data.faq;

import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.model.FAQ;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.util.List;

/**
 * Provides data for FAQs.
 */

public class FaqRepository implements FaqCallbacks {
	/**
	 * Global instance of the Repository.
	 */
	private static FaqRepository instance = null;

	/**
	 * Listener for the events.
	 */
	private FaqListener listener;

	/**
	 * Default private constructor.
	 */
	private FaqRepository() {
		// Needed for the singleton pattern.
	}

	/**
	 * Gets the instance of the Repository.
	 *
	 * @return the reference to the instance of the FaqRepository.
	 */
	public static FaqRepository getInstance() {
		// Created on first call and kept for the life of the process.
		if (instance == null) {
			instance = new FaqRepository();
		}
		return instance;
	}

	/**
	 * Reads FAQ items for the given language from the cache.
	 */
	private List<FAQ> queryFaqs(String sl) {
		return FaqCache.getInstance().getFaqs(sl);
	}

	/**
	 * Sets an event listener for this repository to get FAQ to.
	 * <br/> Remember to clear the listener when it is no longer needed!
	 *
	 * @param listener a listener to be notified.
	 */
	public void setListener(FaqListener listener) {
		// Only one listener is held, and a new one replaces the old one. Results of a request
		// already in flight go to whatever listener is set when they arrive.
		this.listener = listener;
	}

	/**
	 * Fetches FAQ of this application by selected language.
	 *
	 * @param sl selected language.
	 */
	public void requestFaqs(final String sl) {
		// The cache is checked first. The config is fetched only when the cache holds nothing for
		// this language.
		List<FAQ> faqs = queryFaqs(sl);
		if (faqs == null || faqs.isEmpty()) {
			if (NetworkUtils.isNetworkAvailable()) {
				ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
					@Override
					public void onSuccess() {
						// The cache is read again after the config loads. onLoaded fires only with
						// a non-empty list, which keeps the promise in FaqListener.
						List<FAQ> faqs = queryFaqs(sl);
						if (faqs != null && !faqs.isEmpty()) {
							if (listener != null) {
								listener.onLoaded(faqs);
							}
						} else {
							if (listener != null) {
								listener.onFailure();
							}
						}
					}

					@Override
					public void onFailure() {
						if (listener != null) {
							listener.onFailure();
						}
					}
				});
			} else {
				// Simply notify as we don't have any results for now
				if (listener != null) {
					listener.onFailure();
				}
			}
		} else {
			if (listener != null) {
				listener.onLoaded(faqs);
			}
		}
	}

	/**
	 * Saves FAQ into cache.
	 *
	 * @param faqs the list of FAQ to save.
	 */
	public void saveFaqs(List<FAQ> faqs, String sl) {
		// Null or empty lists are ignored by the cache, so they never replace stored FAQs.
		FaqCache.getInstance().saveFaqs(faqs, sl);
	}

	/**
	 * Clears the listener for this repository.
	 */
	public void clearListener() {
		this.listener = null;
	}
}
