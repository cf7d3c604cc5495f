package com.dalvofen.periodcalendar.data.faq;

import com.dalvofen.periodcalendar.model.FAQ;

import java.util.List;

/**
 * FaqRepository implements this, so the listener type can be used there as plain FaqListener.
 */
public interface FaqCallbacks {
	/**
	 * Interface definition for a callback to be invoked when fetching FAQ.
	 */
	interface FaqListener {
		/**
		 * Invoked when FAQ were loaded.
		 *
		 * @param faqs a non-empty list of FAQ.
		 */
		void onLoaded(List<FAQ> faqs);

		/**
		 * Invoked when no FAQ could be loaded.
		 */
		void onFailure();
	}
}
