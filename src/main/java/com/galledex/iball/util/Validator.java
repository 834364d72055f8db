/*
 * Static checks for phone numbers, passwords, nicknames and ages entered on the login and profile
 * screens. The boolean checks accept or reject a value, and the int checks tell the caller which
 * bound was crossed.
 */
package com.galledex.iball.util;

/**
 * Input rules of the login and profile screens. The check methods give 0 for a valid value, 1 for
 * one below the range and 2 for one above it.
 */
public class Validator {

    private static final int VALID = 0;
    private static final int TOO_SMALL = 1;
    private static final int TOO_LARGE = 2;

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;
    private static final int MIN_NICKNAME_LENGTH = 1;
    private static final int MAX_NICKNAME_LENGTH = 16;
    private static final int MIN_AGE = 1;
    private static final int MAX_AGE = 120;

    /**
     * A mainland mobile number: 11 digits starting with 1, such as 13800138000.
     */
    public static boolean isMobile(String phone) {
        // matches tests the whole string, so extra characters or spaces, as in "13800138000 ",
        // fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 16 characters.
     */
    public static boolean isPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH
                && password.length() <= MAX_PASSWORD_LENGTH;
    }

    /**
     * Nickname length: empty or null gives 1, more than 16 characters gives 2.
     */
    public static int checkString(String text) {
        // Trimmed here, so "   " counts as empty and gives 1.
        if (text == null || text.trim().length() < MIN_NICKNAME_LENGTH) {
            return TOO_SMALL;
        }
        // The untrimmed length is used here, so spaces at the ends count toward the 16: fifteen
        // letters plus two spaces gives 2.
        if (text.length() > MAX_NICKNAME_LENGTH) {
            return TOO_LARGE;
        }
        return VALID;
    }

    /**
     * Age: below 1 gives 1, above 120 gives 2.
     */
    public static int checkInt(int value) {
        if (value < MIN_AGE) {
            return TOO_SMALL;
        }
        if (value > MAX_AGE) {
            return TOO_LARGE;
        }
        return VALID;
    }
}
