/*
 * Groups the allowed answer values for several test questions. It has a holder of string alias
 * constants for the product used, and enums whose titles are the exact answer strings. Each enum
 * offers a static contains check that tests a raw answer string against the enum's titles without
 * converting it to a constant.
 */
package com.dalvofen.periodcalendar.model.test;

public class Answers {

    /**
     * The constants are strings, so comparisons against them must use text equality, and their
     * declaration order is not the order of their values.
     */
    public class PRODUCT_USED {
        public static final String ALIAS_REGULAR = "2";
        public static final String ALIAS_SUPER = "3";
        public static final String ALIAS_ULTRA = "5";
        public static final String ALIAS_LIGHT = "1";
        public static final String ALIAS_SUPER_PLUS = "4";
    }

    public enum LEAK {
        YES("yes"), NO("no");
        private final String title;

        LEAK(String title) {
            this.title = title;
        }

        /**
         * Scans every constant and compares its title with equals, which is case-sensitive.
         * contains("yes") is true and contains("YES") is false. null gives false, because
         * String.equals(null) is false.
         */
        public static boolean contains(String test) {
            for (LEAK c : LEAK.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum HOURS_WORN {
        /**
         * The titles are range labels, so the strings "0-3" and ">3" must match the answer text
         * character for character.
         */
        LOW("0-3"), HIGH(">3");
        private final String title;

        HOURS_WORN(String title) {
            this.title = title;
        }

        public static boolean contains(String test) {
            for (HOURS_WORN c : HOURS_WORN.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum DISCOMFORT {
        YES("yes"), NO("no");
        private final String title;

        DISCOMFORT(String title) {
            this.title = title;
        }

        public static boolean contains(String test) {
            for (DISCOMFORT c : DISCOMFORT.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum FLOW_EXPECTATION {
        DECREASE("decrease"), SAME("same"), INCREASE("increase");
        private final String title;

        FLOW_EXPECTATION(String title) {
            this.title = title;
        }

        public static boolean contains(String test) {
            for (FLOW_EXPECTATION c : FLOW_EXPECTATION.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum ACTIVITY_EXPECTATION {
        LOW("low"), MODERATE("moderate"), HIGH("high"), SLEEP("sleep");
        private final String title;

        ACTIVITY_EXPECTATION(String title) {
            this.title = title;
        }

        public static boolean contains(String test) {
            for (ACTIVITY_EXPECTATION c : ACTIVITY_EXPECTATION.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum ABSORBENCY_NEXT {
        /**
         * Shares the titles "decrease", "same" and "increase" with FLOW_EXPECTATION. contains
         * checks only its own enum, so "less" passes here and fails there.
         */
        LESS("less"), DECREASE("decrease"), SAME("same"), INCREASE("increase"), LONGER("longer");
        private final String title;

        ABSORBENCY_NEXT(String title) {
            this.title = title;
        }

        public static boolean contains(String test) {
            for (ABSORBENCY_NEXT c : ABSORBENCY_NEXT.values()) {
                if (c.title.equals(test)) {
                    return true;
                }
            }
            return false;
        }
    }
}
