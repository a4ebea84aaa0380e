/*
 * Normalises location ids to the server's fixed nine-character code with one static method.
 */
package com.braralor.marketyard.utils;

/**
 * Location codes as the server takes them: 9 characters, SS DD TT PPP (see LocationUtils).
 */
public class LocationCodeUtils {

    /**
     * Brings a location id to the 9-character code: a shorter id is the prefix of a larger area
     * and is padded with zeros ("2705" gives "270500000"), a longer one is cut to 9. Null gives "".
     */
    public static String toLocationCode(String locationId) {
        if (locationId == null) {
            return "";
        }
        // Trims first, so " 2705 " also gives 270500000, and the length checks below use the
        // trimmed length. An empty or blank id becomes nine zeros.
        StringBuilder code = new StringBuilder(locationId.trim());
        if (code.length() > 9) {
            // Example: "27051234567" keeps its first nine characters, giving 270512345.
            code.setLength(9);
        }
        while (code.length() < 9) {
            code.append('0');
        }
        return code.toString();
    }
}
