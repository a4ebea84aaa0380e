/*
 * Splits a location id into its parts and wraps location names into a UserDetailsModel.
 */
package com.braralor.marketyard.utils;

import com.braralor.marketyard.model.UserDetailsModel;

public class LocationUtils {

    /**
     * Example: "123456789" gives {"12","34","56","789"}. Any other length gives null, and a null
     * lid throws.
     */
    public static String[] splitLocationCode(String lid) {
        String[] locId = new String[4];
        // Splits a 9-character location id into parts of 2, 2, 2 and 3 characters.
        if (lid.length() > 0 && lid.length() == 9) {
            locId[0] = lid.substring(0, 2);
            locId[1] = lid.substring(2, 4);
            locId[2] = lid.substring(4, 6);
            locId[3] = lid.substring(6, 9);
        } else {
            locId = null;
        }
        return locId;
    }

    /**
     * Returns null when CommonUtils.isBlankOrNull reports any of the three inputs. Otherwise it
     * returns a new model with only lid and the two names set.
     */
    public static UserDetailsModel buildUserLocationDetails(String lid, String locationEnglishName, String locationNativeName) {
        AppLogger.debug("LocationUtils", "getUserLocationDetails() called with: lid = [" + lid + "], englishLocationName = [" + locationEnglishName + "], nativeLocationName = [" + locationNativeName + "]");
        if (CommonUtils.isBlankOrNull(lid) || CommonUtils.isBlankOrNull(locationEnglishName) || CommonUtils.isBlankOrNull(locationNativeName)) {
            return null;
        } else {
            UserDetailsModel locationDetailsModel = new UserDetailsModel();
            locationDetailsModel.setLid(lid);
            locationDetailsModel.setLocationEnglishName(locationEnglishName);
            locationDetailsModel.setLocationNativeName(locationNativeName);
            return locationDetailsModel;
        }
    }
}
