/*
 * Checks phone numbers and trimmed string lengths; both methods return false for null instead of
 * throwing.
 */
package com.braralor.marketyard.utils;

import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isValidPhone(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            return false;
        }
        // The untrimmed first character must be 6 to 9, so " 9876543210" fails even though its
        // trimmed length is 10.
        return Pattern.compile("[6789]").matcher(phoneNumber.subSequence(0, 1)).matches() && phoneNumber.trim().length() == 10;
    }

    public static boolean hasLength(String value, int length) {
        if (value == null) {
            return false;
        }
        return length == value.trim().length();
    }
}
