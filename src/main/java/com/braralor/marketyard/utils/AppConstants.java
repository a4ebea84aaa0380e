/*
 * Gathers app-wide fixed values. Literal constants are assigned directly. Settings are read from
 * string resources through setting() when the class first loads. Each paired name, such as
 * CONTACT_NUMBER and contactNumber, refers to the same string. checkBoxCategories is the same list
 * object as KNOWN_PREFIXES, and Arrays.asList makes that list fixed-size.
 */
package com.braralor.marketyard.utils;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed keys and ids the app reads. Values that are settings (contact number, YouTube key and
 * channels) come from string resources.
 */
public class AppConstants {

    public static final String APP_TAG = "Marketyard";

    /**
     * Links the app opens itself: the screen type follows "st=" (see CommonUtils.parseDeepLink).
     */
    public static final String DEEPLINK_PREFIX = "https://farmapp.example/open?st=";

    /**
     * Crop categories of the catalogue (first two digits of a product id): fruits, vegetables,
     * flowers, dry fruits, grains and spices.
     */
    public static final List<String> KNOWN_PREFIXES = Arrays.asList("11", "12", "13", "14", "15", "16");

    /**
     * Categories whose posts can be marked organic, residue free or FPO: the crop categories.
     */
    public static final List<String> checkBoxCategories = KNOWN_PREFIXES;

    /**
     * Support number; the contact_us text shows it.
     */
    public static final String contactNumber = setting(R.string.contact_number);
    public static final String CONTACT_NUMBER = contactNumber;

    public static final String API_KEY = setting(R.string.youtube_api_key);
    public static final String YOUTUBE_DEVELOPER_KEY = API_KEY;

    public static final String WEATHER_CHANNEL_ID = setting(R.string.youtube_weather_channel_id);
    public static final String HELP_CHANNEL_ID = setting(R.string.youtube_help_channel_id);
    public static final String HELP_CHANNEL_ID_LOCAL = setting(R.string.youtube_help_channel_id_local);
    public static final String HELP_CHANNEL_ID_ALT = setting(R.string.youtube_help_channel_id_alt);

    /**
     * Reads a string resource through the application instance. It runs during static
     * initialisation, so an exception here stops the whole class from loading and no constant can
     * be read.
     */
    private static String setting(int resId) {
        return AppController.getInstance().getString(resId);
    }
}
