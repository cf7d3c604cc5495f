/*
 * Picks the content language by matching the device locale's language code against a fixed list,
 * falling back to the first entry: "de" gives "en", "ru" gives "ru".
 */
package com.dalvofen.periodcalendar.util;

import java.util.Locale;

/**
 * Content language: the device language when the app has content for it, else English.
 */
public class LocaleUtils {
    private static final String[] SUPPORTED_LANGUAGES = {"en", "ru"};

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        for (String supported : SUPPORTED_LANGUAGES) {
            if (supported.equals(language)) {
                return supported;
            }
        }
        return SUPPORTED_LANGUAGES[0];
    }

    public static String[] getSupportedLanguages() {
        return SUPPORTED_LANGUAGES;
    }
}
