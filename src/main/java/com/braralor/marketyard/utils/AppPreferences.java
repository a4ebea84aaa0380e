/*
 * Holds one lazily created preferences object shared through getInstance, plus builders for
 * per-post keys.
 */
package com.braralor.marketyard.utils;

public class AppPreferences extends SharedPrefsHelper {

    private static AppPreferences instance = null;

    private AppPreferences() {
        init("marketyard_shared_pref", "MySp");
    }

    /**
     * The instance is created on the first call and reused afterwards, so every caller reads and
     * writes the same preferences.
     */
    public static AppPreferences getInstance() {
        if (null == instance) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Each key builder prefixes a non-blank post id and returns "" for a null or blank id. For
     * example, likeKey("42") returns "like_42".
     */
    public String interestedPostKey(String postId) {
        return (postId != null && postId.trim().length() != 0) ? ("interested_post_" + postId) : "";
    }

    public String commentKey(String postId) {
        return (postId != null && postId.trim().length() != 0) ? ("comment_" + postId) : "";
    }

    public String likeKey(String postId) {
        return (postId != null && postId.trim().length() != 0) ? ("like_" + postId) : "";
    }

    public String viewsKey(String postId) {
        return (postId != null && postId.trim().length() != 0) ? ("views_" + postId) : "";
    }

    public String ratingKey(String postId) {
        return (postId != null && postId.trim().length() != 0) ? ("rating_" + postId) : "";
    }
}
