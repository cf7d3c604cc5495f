/*
 * Absorbency helpers: stepping a stored level by a test answer with clamping, mapping a product
 * alias to a scenario name, and the home-screen popup state parsed from its name.
 */
package com.dalvofen.periodcalendar.util;

/**
 * Absorbency levels run from 1 (light) to 5 (ultra).
 */
public class AbsorbencyUtils {
    private static final int MIN_LEVEL = 1;
    private static final int MAX_LEVEL = 5;
    private static final String[] SCENARIO_NAMES = {"absorbency_light", "absorbency_regular",
            "absorbency_super", "absorbency_super_plus", "absorbency_ultra"};

    /**
     * Which banner or prompt the home screen offers, stored by name.
     */
    public enum PopupState {
        NONE, SHOW_POPUP, ANSWER_TEST, PASSED_TEST;

        /**
         * NONE for null or an unknown name.
         */
        public static PopupState fromString(String value) {
            for (PopupState state : values()) {
                // Matching is exact and case-sensitive, and equals(null) is false, so null falls
                // through to NONE.
                if (state.toString().equals(value)) {
                    return state;
                }
            }
            return NONE;
        }
    }

    /**
     * "increase" and "decrease" step the level within 1..5; "same", "less" and "longer" keep it.
     */
    public static int adjustAbsorbency(int level, String change) {
        if ("increase".equals(change)) {
            level++;
        } else if ("decrease".equals(change)) {
            level--;
        }
        // Every level is clamped, even with an unknown change: 0 with "same" returns 1, and 5 with
        // "increase" stays 5.
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    /**
     * The scenario table name of a product-used answer alias "1".."5".
     */
    public static String getAbsorbencyResName(String productUsedAlias) {
        // Alias "3" gives index 2, "absorbency_super"; a non-numeric alias throws
        // NumberFormatException, and one outside 1..5 throws ArrayIndexOutOfBoundsException.
        return SCENARIO_NAMES[Integer.parseInt(productUsedAlias) - 1];
    }
}
