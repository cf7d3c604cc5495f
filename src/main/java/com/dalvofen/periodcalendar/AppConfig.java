/*
 * Holds fixed age limits and per-product drop counts behind one instance that is created when the
 * class loads. Several getters return the same constant under different names. Five return
 * LOWER_AGE and five return UPPER_AGE, so changing either constant moves every limit that reads
 * it.
 */
package com.dalvofen.periodcalendar;

/**
 * Fixed app settings: the age bounds and the absorbency scale of each product type.
 * Age bounds are [lower, upper): below LOWER_AGE a user is too young to register, and from
 * LOWER_AGE up to UPPER_AGE a user is underage and needs a parent's consent.
 */
public class AppConfig {
    private static final int LOWER_AGE = 13;
    private static final int UPPER_AGE = 18;
    /**
     * With the values shown, 16 and 17 lie inside [LOWER_AGE, UPPER_AGE), so a user can be
     * underage and still pass this limit.
     */
    private static final int SEXUAL_ACTIVITY_MIN_AGE = 16;
    private static final int TAMPAX_DROPS = 5;
    private static final int PADS_DROPS = 5;
    private static final int LINERS_DROPS = 3;

    /**
     * Created eagerly, so getInstance needs no locking and never returns null.
     */
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public int getMinAge() {
        return LOWER_AGE;
    }

    public int getUnderageMinAge() {
        return LOWER_AGE;
    }

    public int getMinUnderageAge() {
        return LOWER_AGE;
    }

    public int getAgeLimitParental() {
        return LOWER_AGE;
    }

    public int getMinConsentAge() {
        return LOWER_AGE;
    }

    public int getMaxAge() {
        return UPPER_AGE;
    }

    public int getUnderageMaxAge() {
        return UPPER_AGE;
    }

    public int getAdultAge() {
        return UPPER_AGE;
    }

    public int getAgeLimitRegistration() {
        return UPPER_AGE;
    }

    public int getMaxConsentAge() {
        return UPPER_AGE;
    }

    public int getSexualActivityMinAge() {
        return SEXUAL_ACTIVITY_MIN_AGE;
    }

    public int getTampaxDrops() {
        return TAMPAX_DROPS;
    }

    public int getPadsDrops() {
        return PADS_DROPS;
    }

    public int getLinersDrops() {
        return LINERS_DROPS;
    }
}
