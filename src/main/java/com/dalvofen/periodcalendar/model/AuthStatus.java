/*
 * Lists authentication states, and toEnum turns a stored name back into a constant.
 */
package com.dalvofen.periodcalendar.model;

public enum AuthStatus {
    NEED_CONFIRM_LICENSE,
    NEED_WELCOME_PASSED,
    NONE,
    GUEST,
    NEED_EMAIL_CONFIRM,
    NEED_PARENT_CONFIRM,
    PARENT_CONFIRMED,
    REGISTERED;

    /**
     * valueOf is case-sensitive; an unknown name or null throws, and both cases yield NONE.
     */
    public static AuthStatus toEnum(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return NONE;
        }
    }
}
