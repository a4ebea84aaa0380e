/*
 * Maps a screen-type string from an ActivityLauncherModel to the screen, dialog or outside app it
 * should open. launchScreen picks a context, then compares the screen type case-insensitively
 * against the string constants below in one if-else chain, so the first match wins and an
 * unmatched type opens nothing. Each branch passes fields of the model to IntentUtils,
 * DialogUtils, PackageUtils or AdminUtils, which do the navigation. A null model is only logged.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.request.ApiUrls;

/**
 * Holds no state: every field is a static final key string, and the single method is static.
 */
public class ActivityLauncherUtils {

    /**
     * Routes screenTypeModel to its destination. Most branches pass both the activity, which may
     * be null, and the chosen context on to IntentUtils, so the callee gets whichever is usable.
     * getScreenType must not return null, because equalsIgnoreCase is called on it directly.
     */
    public static void launchScreen(final AppCompatActivity activity,
                                    Context mAct,
                                    ActivityLauncherModel screenTypeModel) {

        Context context;
        // The activity is preferred as context and mAct is used only when activity is null, so
        // branches that read resources or show dialogs need at least one of them to be non-null.
        if (screenTypeModel != null) {
            if (activity != null) {
                context = activity;
            } else {
                context = mAct;
            }
            Logger.log("ActivityLauncherUtils", "screenTypeModel >> " + screenTypeModel.toString());
            String screenType = screenTypeModel.getScreenType();
            // "dl" is matched as a literal rather than a constant; the return value of
            // isDeepLinkValid is not used here.
            if (screenType.equalsIgnoreCase("dl")) {
                CommonUtils.isDeepLinkValid(context, screenTypeModel.getDeeplinkUrl());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.HOME)) {
                IntentUtils.goToMixFeedActivity(activity, context, false, false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SEARCH_POST)) {
                // A null, blank or "0000"-suffixed product id opens the search-or-post chooser in
                // mode 1. For example "120000" ends with "0000" and goes to the chooser, while
                // "1234" opens the listing for that product with its read status and name.
                if (screenTypeModel.getProductId() == null
                        || screenTypeModel.getProductId().trim().length() == 0
                        || screenTypeModel.getProductId().endsWith("0000")) {
                    IntentUtils.goToSearchOrPostActivity(activity, context, 1);
                } else {
                    IntentUtils.goToProductListingActivity(activity, context,
                            screenTypeModel.getProductId(), "", screenTypeModel.getReadStatus(),
                            screenTypeModel.getProductName(), true, false, false, false, "", "", false);
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ADD_POST)) {
                // Same product-id test as searchPost, but the chooser opens in mode 2, and a
                // usable id goes straight to adding a post for that product and the model's post
                // type.
                if (screenTypeModel.getProductId() == null
                        || screenTypeModel.getProductId().trim().length() == 0
                        || screenTypeModel.getProductId().endsWith("0000")) {
                    IntentUtils.goToSearchOrPostActivity(activity, context, 2);
                } else {
                    IntentUtils.goToAddPostActivity(activity, context, null,
                            screenTypeModel.getProductId(), screenTypeModel.getProductName(),
                            screenTypeModel.getPostType());
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SEARCH_BUSINESS)) {
                IntentUtils.goToBusinessTypeActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.QNA)) {
                IntentUtils.goToMixFeedActivityForTile(activity, context, 2,
                        screenTypeModel.getPostId(), screenTypeModel.getProductId());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SUCCESS_STORIES)) {
                // Only the exact product id "900000", ignoring case, opens the user engagement
                // screen with type 3; any other id, or null, opens the mix feed tile with type 3.
                // The null check comes first so equalsIgnoreCase is never called on null.
                if(screenTypeModel.getProductId() != null && screenTypeModel.getProductId().equalsIgnoreCase("900000")) {
                    IntentUtils.goToUserEngagementActivity(activity, context, 3,
                            screenTypeModel.getPostId(), screenTypeModel.getProductId());
                } else {
                    IntentUtils.goToMixFeedActivityForTile(activity, context, 3,
                            screenTypeModel.getPostId(), screenTypeModel.getProductId());
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.NEWS)) {
                // News, events, jobs, help videos and weather videos all go through
                // goToUserEngagementActivity and differ only in the integer type and whether the
                // post id is forwarded.
                IntentUtils.goToUserEngagementActivity(activity, context, 1,
                        screenTypeModel.getPostId(), "");
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.EVENTS)) {
                IntentUtils.goToUserEngagementActivity(activity, context, 6,
                        screenTypeModel.getPostId(), "");
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SUBSIDY)) {
                // Subsidy has no screen to open.
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.JOBS)) {
                IntentUtils.goToUserEngagementActivity(activity, context, 4,
                        screenTypeModel.getPostId(), "");
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.HELP_VIDEOS)) {
                IntentUtils.goToUserEngagementActivity(activity, context, 199,
                        "", "");
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.LAND_RECORDS)) {
                IntentUtils.goToLandDivisionActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.WEATHER)) {
                IntentUtils.goToWeatherActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.PRODUCT_DETAIL)) {
                IntentUtils.goToProductDetailActivity(activity, context,
                        screenTypeModel.getPostId(), screenTypeModel.getReadStatus(),
                        screenTypeModel.getProductId(), screenTypeModel.getProductName());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.MY_POST)) {
                IntentUtils.goToMyPostActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SHARE_THIS_APP)) {
                // The share text comes from string resources, so it follows the locale of the
                // chosen context.
                ShareModel shareModel = new ShareModel(1,
                        context.getString(R.string.share_message_app), "", "");
                IntentUtils.goToShareActivity(activity, context, shareModel);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.PRIVACY_POLICY)) {
                // Privacy policy and about-us open the in-app web view with a localized title and
                // a URL taken from ApiUrls, not from the model.
                String privacyPolicyUrl = ApiUrls.getPrivacyUrl();
                IntentUtils.goToWebViewActivity(activity, context,
                        context.getResources().getString(R.string.title_activity_privacy_policy_screen),
                        privacyPolicyUrl, "", "", false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ABOUT_US)) {
                String aboutUsUrl = ApiUrls.getAboutUrl();
                IntentUtils.goToWebViewActivity(activity, context,
                        context.getResources().getString(R.string.title_activity_about_marketyard_screen),
                        aboutUsUrl, "", "", false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.WEB_VIEW)) {
                // Generic web view: title and URL come from the model, and the product id is
                // forwarded as the third argument.
                IntentUtils.goToWebViewActivity(activity, context,
                        screenTypeModel.getTitle(), screenTypeModel.getDeeplinkUrl(),
                        screenTypeModel.getProductId(), "", false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CHANGE_STATE)) {
                IntentUtils.goToStateActivity(activity, context, false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CHANGE_LANGUAGE)) {
                // Changing language shows a dialog instead of starting an activity; fromMethod is
                // forwarded.
                DialogUtils.showChangeLanguageDialog(context, screenTypeModel.getFromMethod(), null);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ADD_BUSINESS)) {
                IntentUtils.goToAddBusinessActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.RATE_CARD)) {
                IntentUtils.goToRateCardActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.LOGOUT)) {
                // Unlike the other branches, only the activity is passed here, never the fallback
                // context.
                DialogUtils.showSwitchUserDialog(activity, screenTypeModel.getFromMethod());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.PROFILE)) {
                // Profile needs a logged-in user according to SavedUserDetails; otherwise the
                // login screen opens instead.
                if (SavedUserDetails.getInstance().isLoggedIn()) {
                    IntentUtils.goToUserDetailsActivity(activity, context);
                } else {
                    IntentUtils.goToLoginActivity(activity, context, false, false);
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.DEEPLINK_TO_OTHER_APP)) {

                // A non-blank package name is required, or this branch does nothing. If the app is
                // installed and a deeplink is given, an ACTION_VIEW intent tied to that package is
                // tried first; when tryStartActivity reports failure, or no deeplink is given, the
                // app is launched by package name. If the app is not installed, its Play Store
                // page opens.
                if (screenTypeModel.getPackageName() != null
                        && screenTypeModel.getPackageName().trim().length() > 0) {
                    if (PackageUtils.isAppInstalled(context, screenTypeModel.getPackageName().trim())) {
                        if (screenTypeModel.getDeeplinkUrl() != null
                                && screenTypeModel.getDeeplinkUrl().trim().length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(screenTypeModel.getDeeplinkUrl().trim()));
                            // setPackage lets only the named app resolve the VIEW intent, so no
                            // other app can handle the deeplink.
                            intent.setPackage(screenTypeModel.getPackageName());
                            // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not
                            // an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (!IntentUtils.tryStartActivity(activity, context, intent)) {
                                // Fall back to launching the app by its package name.
                                PackageUtils.launchApp(context, screenTypeModel.getPackageName().trim());
                            }
                        } else {
                            PackageUtils.launchApp(context, screenTypeModel.getPackageName().trim());
                        }
                    } else {
                        IntentUtils.goToPlayStore(activity, context, screenTypeModel.getPackageName().trim(), "");
                    }
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.GO_TO_PLAY_STORE)) {
                // Either a package name or a deeplink URL is enough. A null package name becomes
                // an empty string, while the URL is passed as is and may be null.
                if ((screenTypeModel.getPackageName() != null
                        && screenTypeModel.getPackageName().trim().length() > 0)
                        || (screenTypeModel.getDeeplinkUrl() != null
                        && screenTypeModel.getDeeplinkUrl().trim().length() > 0)) {
                    String packageName = screenTypeModel.getPackageName() != null
                            ? screenTypeModel.getPackageName().trim() : "";
                    IntentUtils.goToPlayStore(activity, context,
                            packageName, screenTypeModel.getDeeplinkUrl());
                }
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.MRATES)) {
                IntentUtils.goToMRatesActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ARTICLES)) {
                IntentUtils.goToArticlesActivity(activity, context, false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.MY_CROPS)) {
                IntentUtils.goToSelectMyCropActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CALL)) {
                // Call, WhatsApp and the contact dialog all take the mobile number from the model;
                // the last two also receive the English description.
                IntentUtils.makeACallIntent(activity, context,
                        screenTypeModel.getMobileNo(), screenTypeModel.getFromMethod());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.WHATS_APP_CHAT)) {
                IntentUtils.openWhatsApp(activity, context,
                        screenTypeModel.getMobileNo(), screenTypeModel.getEngDescription(),
                        screenTypeModel.getFromMethod());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CONTACT_DIALOG)) {
                DialogUtils.showContactDialog(context,
                        screenTypeModel.getMobileNo(), screenTypeModel.getEngDescription(),
                        screenTypeModel.getFromMethod());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.SEARCH_LISTING)) {
                // Unlike searchPost, this branch applies no product-id check, so a null or blank
                // id is passed through unchanged.
                IntentUtils.goToProductListingActivity(activity, context,
                        screenTypeModel.getProductId(), "", screenTypeModel.getReadStatus(),
                        screenTypeModel.getProductName(),
                        true, false, false, false, "", "", false);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CHAT)) {
                IntentUtils.goToChatActivity(activity, context, screenTypeModel.getProductId(),
                        screenTypeModel.getProductName(), screenTypeModel.getFromMethod());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.WEATHER_VIDEO)) {
                IntentUtils.goToUserEngagementActivity(activity, context, 99,
                        "", "");
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.CREDIT_DIARY)) {
                IntentUtils.goToAllTransactionActivity(activity, context);
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.MIX_FEED)) {
                // The read status is used as the tile type here, whereas the qna and success-story
                // branches pass fixed types.
                IntentUtils.goToMixFeedActivityForTile(activity, context, screenTypeModel.getReadStatus(),
                        screenTypeModel.getPostId(), screenTypeModel.getProductId());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.EXPENSE_DIARY)) {
                // Both expense branches pass the read status as their first model value.
                IntentUtils.goToExpenseActivity(activity, context, screenTypeModel.getReadStatus());
            } else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ADD_EXPENSE)) {
                IntentUtils.goToAddEditExpenseActivity(activity, context,
                        screenTypeModel.getReadStatus(), "", null, true);
            }  else if (screenType.equalsIgnoreCase(ActivityLauncherUtils.ADMIN)) {
                // The admin screen is opened by AdminUtils with both contexts.
                AdminUtils.openAActivity(activity, context);
            }
        } else {
            // A null model opens nothing and is only logged.
            Logger.log("ActivityLauncherUtils", "screenTypeModel >> null");
        }
    }

    /**
     * Screen-type keys matched case-insensitively by launchScreen, so "HOME" and "home" select the
     * same branch. Some values differ from their constant names, for example SEARCH_BUSINESS is
     * "searchShops" and PRODUCT_DETAIL is "PD", so senders must use the values.
     */
    public static final String CHAT = "chat";
    public static final String SEARCH_POST = "searchPost";
    public static final String ADD_POST = "addPost";
    public static final String SEARCH_BUSINESS = "searchShops";
    public static final String QNA = "qna";
    public static final String SUCCESS_STORIES = "successStories";
    public static final String NEWS = "news";
    public static final String EVENTS = "events";
    /**
     * Matched by launchScreen, but its branch opens nothing.
     */
    public static final String SUBSIDY = "subsidy";
    public static final String JOBS = "jobs";
    public static final String HELP_VIDEOS = "helpVideos";
    public static final String LAND_RECORDS = "landRecords";
    public static final String WEATHER = "weather";
    public static final String PRODUCT_DETAIL = "PD";
    public static final String MY_POST = "myPost";
    public static final String SHARE_THIS_APP = "shareThisApp";
    public static final String PRIVACY_POLICY = "privacyPolicy";
    public static final String ABOUT_US = "aboutMarketyard";
    public static final String CHANGE_STATE = "changeState";
    public static final String CHANGE_LANGUAGE = "changeLanguage";
    public static final String ADD_BUSINESS = "addBusiness";
    public static final String RATE_CARD = "rateCard";
    public static final String LOGOUT = "logout";
    public static final String PROFILE = "profile";
    public static final String WEB_VIEW = "webView";
    public static final String DEEPLINK_TO_OTHER_APP = "deeplinkToOtherApp";
    public static final String GO_TO_PLAY_STORE = "goToPlayStore";
    public static final String MRATES = "mRates";
    public static final String ARTICLES = "articles";
    public static final String MY_CROPS = "myCrops";
    public static final String HOME = "home";
    public static final String CALL = "call";
    public static final String WHATS_APP_CHAT = "whatsAppChat";
    public static final String CONTACT_DIALOG = "contactDialog";
    public static final String SEARCH_LISTING = "searchListing";
    public static final String WEATHER_VIDEO = "weatherVideos";
    public static final String CREDIT_DIARY = "creditDiary";
    public static final String MIX_FEED = "mixFeed";
    public static final String EXPENSE_DIARY = "expenseDiary";
    public static final String ADD_EXPENSE = "addExpense";
    public static final String ADMIN = "admin";
}
