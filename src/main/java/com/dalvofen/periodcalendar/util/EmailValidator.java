/*
 * Static checks for sign-up input: an e-mail against one regular expression, a name character by
 * character, and a password scored as a bit set, plus comparisons of a password with the user's
 * e-mail and birthday. isValidPassword only tests that score for zero, so MIN_PASSWORD_LENGTH and
 * the character rules decide both. Every method turns null into false or a score instead of
 * throwing.
 */
package com.dalvofen.periodcalendar.util;

import java.util.regex.Pattern;

/**
 * Checks for e-mails, names and passwords.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Bits of checkPasswordStrength: too short, a character outside printable ASCII, and no
     * letter or no digit.
     */
    public static final int PASSWORD_TOO_SHORT = 1;
    public static final int PASSWORD_INVALID_CHARACTER = 2;
    public static final int PASSWORD_NO_LETTER_OR_DIGIT = 4;

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Letters of any alphabet, spaces, hyphens and apostrophes, with at least one letter.
     */
    public static boolean isValidName(String name) {
        // trim() makes a name of only spaces fail here, though spaces are allowed inside a longer
        // name.
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!isNameCharacter(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static boolean isNameCharacter(char c) {
        // Character.isLetter accepts letters of any script, so accented or Cyrillic names pass,
        // while digits and other punctuation fail.
        return Character.isLetter(c) || c == ' ' || c == '-' || c == '\'';
    }

    /**
     * 0 for an acceptable password, else the sum of the PASSWORD_* bits it breaks.
     */
    public static int checkPasswordStrength(String password) {
        if (password == null) {
            password = "";
        }
        // Bits are ORed, so one call reports every problem at once: "abc" gives 1 | 4 = 5 (too
        // short, no digit), and "secret123" gives 0.
        int result = password.length() < MIN_PASSWORD_LENGTH ? PASSWORD_TOO_SHORT : 0;
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // The space and all control characters are at or below ' ', and anything above '~' is
            // outside ASCII; either sets the bit, so "pass word1" gives 2.
            if (c <= ' ' || c > '~') {
                result |= PASSWORD_INVALID_CHARACTER;
            }
            hasLetter |= Character.isLetter(c);
            hasDigit |= Character.isDigit(c);
        }
        if (!hasLetter || !hasDigit) {
            result |= PASSWORD_NO_LETTER_OR_DIGIT;
        }
        return result;
    }

    public static boolean isValidPassword(String password) {
        return checkPasswordStrength(password) == 0;
    }

    public static boolean isPasswordEqualToEmail(String password, String email) {
        return password != null && password.equalsIgnoreCase(email);
    }

    /**
     * The birthday as stored ("yyyy-MM-dd") or without its dashes.
     */
    public static boolean isPasswordEqualToBirthday(String password, String birthday) {
        // A stored "yyyy-MM-dd" birthday matches that exact text or the eight digits left once its
        // dashes are removed; containsBirthday looks for either form anywhere in the password.
        return password != null && birthday != null
                && (password.equals(birthday) || password.equals(birthday.replace("-", "")));
    }

    public static boolean containsEmail(String password, String email) {
        return password != null && email != null && !email.isEmpty()
                && password.toLowerCase().contains(email.toLowerCase());
    }

    public static boolean containsBirthday(String password, String birthday) {
        return password != null && birthday != null && !birthday.isEmpty()
                && (password.contains(birthday) || password.contains(birthday.replace("-", "")));
    }
}
