/*
 * Turns app actions into Firebase Analytics events. Each log method picks an event name, packs its
 * arguments into a bundle through buildBundle, and passes both to logFirebaseEvent, which writes a
 * debug line and sends the event. Arguments become an action string and an optional label. Every
 * caller here passes 0 for the numeric value, so that slot is never set. setUserIdentity gives
 * Analytics and Crashlytics the same user id and adds three user properties, while
 * logInstallOrUpdate, run from initialize, compares a stored integer with 71 and sends an install
 * or update event at most once.
 */
package com.braralor.marketyard.utils;

import android.os.Bundle;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.UserDetailsModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsTracker {

    /**
     * A blank or null action or label is left out of the bundle, so callers pass "" to skip a
     * slot. The label is prefixed with the action when the joined text fits in 100 characters.
     * Otherwise the bare label is kept and, if it is itself over 100, cut to its first 99
     * characters. Example: action "share" and label "p12" give my_ga_label "share-p12".
     */
    private static Bundle buildBundle(String actionType, String actionLabel, double actionValue) {
        Bundle bundle = new Bundle();
        if (actionType!=null && actionType.trim().length()>0)
            bundle.putString("my_ga_action", actionType);
        if (actionLabel!=null && actionLabel.trim().length()>0) {
            String combinedLabel = actionType + "-" + actionLabel;
            if (combinedLabel.length() <= 100)
                actionLabel = combinedLabel;
            bundle.putString("my_ga_label", actionLabel.length()>100 ? actionLabel.substring(0,99) : actionLabel);
        }
        if (actionValue>0)
            bundle.putDouble("my_ga_value", actionValue);
        return bundle;
    }

    /**
     * Called once at app start: sends the install or update event of this version.
     */
    public static void initialize() {
        logInstallOrUpdate();
    }

    public static void logEvent(String eventName) {
        logFirebaseEvent(eventName, buildBundle("", "", 0), "logEvent");
    }

    public static void logEvent(String eventName, String action) {
        logFirebaseEvent(eventName, buildBundle(action, "", 0), "logEvent");
    }

    public static void logPostEvent() {
        logFirebaseEvent("post", buildBundle("", "", 0), "sendEventOnPost");
    }

    public static void logLanguageChangeEvent(String laguageName) {
        logFirebaseEvent("change_language", buildBundle(laguageName, "", 0), "sendEventOnLanguageClick");
    }

    public static void logPaymentEvent(String paidContent) {
        logFirebaseEvent("payment", buildBundle(paidContent, "", 0), "sendEventOnPaymentClick");
    }

    public static void logShareEvent(String category, String postId) {
        logFirebaseEvent("share", buildBundle(category, postId, 0), "sendEventOnShare");
    }

    public static void logLoginEvent(String method, String locationName) {
        logFirebaseEvent("login", buildBundle(method, locationName, 0), "sendEventOnUserLogin");
    }

    public static void logRegisterEvent(String method, String locationName) {
        logFirebaseEvent("register", buildBundle(method, locationName, 0), "sendEventOnUserRegister");
    }

    public static void logArticleEvent(String category, String articleId) {
        logFirebaseEvent("article", buildBundle(category, articleId, 0), "sendEventOnArticle");
    }

    public static void logSearchEvent() {
        logFirebaseEvent("search", buildBundle("", "", 0), "sendEventOnSearch");
    }

    public static void logEngagementEvent(String action, String screenLabel) {
        logFirebaseEvent("engagement", buildBundle(action, screenLabel, 0), "sendEventOnEngagement");
    }

    public static void logPostDetailEvent(String postId) {
        logFirebaseEvent("post_detail", buildBundle(postId, "", 0), "sendEventPostDetail");
    }

    public static void logContactSyncEvent(String label) {
        // The label is DeviceUtils.getAndroidId() and the saved user's full name, mobile number
        // and location name, joined with "|". If that label plus the action exceeds 100
        // characters, buildBundle falls back to the bare label.
        logFirebaseEvent("contact_sync", buildBundle(label, DeviceUtils.getAndroidId()+"|"+SavedUserDetails.getInstance().getFullName()+"|" +
                SavedUserDetails.getInstance().getMobileNo()+"|" + SavedUserDetails.getInstance().getLocationName(), 0), "sendEventOnContactSync");
    }

    public static void logChatEvent(String category, String categoryCode) {
        logFirebaseEvent("chat", buildBundle(category, categoryCode, 0), "sendEventOnChat");
    }

    /**
     * The method argument appears only in the debug log line; "add_banner" events skip that line
     * but are still sent. A FirebaseAnalytics instance is fetched from the application context on
     * every call, and eventName must not be null because equals is called on it.
     */
    public static void logFirebaseEvent(String eventName, Bundle params, String method) {
        if (!eventName.equals("add_banner")) {
            AppLogger.debug("MyFirebaseAnalytics", "eventName: " + eventName + " >> fromMethod: " + method + "\nbundle: " + params);
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppController.getInstance().getApplicationContext());
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Sets the same uid as both the Crashlytics and Analytics user id, then three user properties:
     * first and last name joined by a space, the mobile number, and the district and taluka
     * English names joined as "A|B".
     */
    public static void setUserIdentity(UserDetailsModel userDetailsModel) {
        AppLogger.debug("MyFirebaseAnalytics", "setUserId() called with: uid = [" + userDetailsModel.getUid() + "]");
        FirebaseCrashlytics.getInstance().setUserId(userDetailsModel.getUid());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppController.getInstance().getApplicationContext());
        mFirebaseAnalytics.setUserId(userDetailsModel.getUid());
        mFirebaseAnalytics.setUserProperty("user_name", userDetailsModel.getUserName()+ " " + userDetailsModel.getLastName());
        mFirebaseAnalytics.setUserProperty("user_mobno", userDetailsModel.getMobileNo());
        mFirebaseAnalytics.setUserProperty("user_location", userDetailsModel.getDistrictEnglishName() + "|" + userDetailsModel.getTalukaEnglishName());
    }

    public static void logAddBannerEvent(String extras, String method) {
        logFirebaseEvent("add_banner", buildBundle(extras, method, 0), "sendEventOnAddBanner");
    }

    public static void logCallEvent(String mobileNo, String source, String category) {
        // The category becomes the action and "mobileNo|source" becomes the label.
        logFirebaseEvent("call", buildBundle(category, mobileNo + "|" + source, 0), "sendEventOnCallClick");
    }

    public static void logChangeMobileNoEvent(String extras) {
        logFirebaseEvent("change_mobile_no", buildBundle(extras, "", 0), "sendEventOnChangeMobNo");
    }

    /**
     * A stored -1, the default when no value exists, sends my_install with action "71". A stored
     * value below 71 sends my_update, for example action "65|71" for a stored 65. A stored 71 or
     * above sends nothing. Both sending branches then store 71, so the next start falls into the
     * silent case.
     */
    public static void logInstallOrUpdate() {
        int previousInstalledAppVersion = AppPreferences.getInstance().getInt("MyFirebaseAnalytics", "INSTALLED_APP_VERSION", -1);
        switch (previousInstalledAppVersion) {
            case -1:
                String labelIns = DeviceUtils.getAndroidId() + "|" + SavedUserDetails.getInstance().getFullName() + "|" +
                        SavedUserDetails.getInstance().getMobileNo() + "|" + SavedUserDetails.getInstance().getLocationName();
                logFirebaseEvent("my_install", buildBundle(71+"", labelIns, 0), "sendEventOnInstall");
                AppPreferences.getInstance().setInt("MyFirebaseAnalytics", "INSTALLED_APP_VERSION", 71);
                break;
            default:
                if (previousInstalledAppVersion < 71) {
                    String labelUpd = DeviceUtils.getAndroidId() + "|" + SavedUserDetails.getInstance().getFullName() + "|" +
                            SavedUserDetails.getInstance().getMobileNo() + "|" + SavedUserDetails.getInstance().getLocationName();
                    logFirebaseEvent("my_update", buildBundle(previousInstalledAppVersion + "|71", labelUpd, 0), "sendEventOnUpdate");
                    AppPreferences.getInstance().setInt("MyFirebaseAnalytics", "INSTALLED_APP_VERSION", 71);
                }
                break;
        }
    }
}
