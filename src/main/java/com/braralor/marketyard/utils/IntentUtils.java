/*
 * Builds and starts the Android intents the app uses to move between its own screens and to reach
 * outside handlers such as the dialer, web links, store pages, WhatsApp links and the system
 * app-settings page. Apart from goToPlayStore and tryStartActivity, every public method follows
 * one path. It prefers the given activity over the given context, creates an Intent for a target
 * activity class or for a view or dial action, and attaches extras under string keys that the
 * target screen must read back with the same names. It then hands the intent to the private
 * launchIntent. launchIntent starts through the activity with startActivityForResult when one is
 * given, otherwise through the plain context, and turns any failure into a false result instead of
 * an exception. The class keeps no state; goToPlayStore alone uses tryStartActivity to try several
 * addresses in turn.
 */
package com.braralor.marketyard.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.ActivateUserActivity;
import com.braralor.marketyard.activity.ActivityNotificationInbox;
import com.braralor.marketyard.activity.AddBusinessActivity;
import com.braralor.marketyard.activity.AddEditExpenseActivity;
import com.braralor.marketyard.activity.AddPostActivity;
import com.braralor.marketyard.activity.AddQuestionAnswerActivity;
import com.braralor.marketyard.activity.AllTransactionActivity;
import com.braralor.marketyard.activity.ArticlesActivity;
import com.braralor.marketyard.activity.BusinessFilterActivity;
import com.braralor.marketyard.activity.BusinessShopActivity;
import com.braralor.marketyard.activity.BusinessTypeActivity;
import com.braralor.marketyard.activity.ChangeMobileNoActivity;
import com.braralor.marketyard.activity.ChatActivity;
import com.braralor.marketyard.activity.ChatImageActivity;
import com.braralor.marketyard.activity.CommentActivity;
import com.braralor.marketyard.activity.ExpenseActivity;
import com.braralor.marketyard.activity.ExpenseDetailActivity;
import com.braralor.marketyard.activity.FilterFlowActivity;
import com.braralor.marketyard.activity.ForecastWeatherActivity;
import com.braralor.marketyard.activity.LandDetailActivity;
import com.braralor.marketyard.activity.LandDivisionActivity;
import com.braralor.marketyard.activity.LandFilterActivity;
import com.braralor.marketyard.activity.LandOwnerActivity;
import com.braralor.marketyard.activity.LoadImageActivity;
import com.braralor.marketyard.activity.LoginActivity;
import com.braralor.marketyard.activity.MRatesActivity;
import com.braralor.marketyard.activity.MRatesDetailsActivity;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.activity.MyPostActivity;
import com.braralor.marketyard.activity.NewEntryTransactionActivity;
import com.braralor.marketyard.activity.ProductDetailActivity;
import com.braralor.marketyard.activity.ProductActivity;
import com.braralor.marketyard.activity.RateCardActivity;
import com.braralor.marketyard.activity.RegisterActivity;
import com.braralor.marketyard.activity.DashboardActivity;
import com.braralor.marketyard.activity.ShareActivity;
import com.braralor.marketyard.activity.StateActivity;
import com.braralor.marketyard.activity.SubCommentActivity;
import com.braralor.marketyard.activity.TilesActivity;
import com.braralor.marketyard.activity.TransactionsActivity;
import com.braralor.marketyard.activity.UserDetailsActivity;
import com.braralor.marketyard.activity.UserEngagementActivity;
import com.braralor.marketyard.activity.WebViewActivity;
import com.braralor.marketyard.activity.YouTubeActivity;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.RegistrationFormModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.request.ApiUrls;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static helpers only. Callers pass both an activity and a context so the same method works from
 * screens and from non-activity code; when the activity is null the launch falls back to the
 * context and no result can come back. Extra keys are bare string literals or constants of the
 * target class, so renaming a key here without changing the target breaks the hand-off silently,
 * leaving the target without the value.
 */
public class IntentUtils {

    /**
     * requestCode goes straight to startActivityForResult when currentActivity is non-null, so the
     * caller's onActivityResult gets it back; with only a context the code is dropped by
     * launchIntent.
     */
    public static void goToActivateUserActivity(AppCompatActivity currentActivity, Context context, String mobileNo, int fromScreen, RegistrationFormModel registrationFormModel, int requestCode) {

        Logger.info("IntentUtils", "goToActivateUserActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ActivateUserActivity.class);
        i.putExtra("key_mobile_no", mobileNo);
        i.putExtra("key_from_screen", fromScreen);
        // Set to true on every call, whatever the caller's actual permission state.
        i.putExtra("Has_Permission_Granted", true);
        // the registration form is only passed along for this source screen
        if(fromScreen == 2)
            i.putExtra("key_registration_form_model", registrationFormModel);
        launchIntent(currentActivity, context, i, requestCode);
    }

    /**
     * Tries up to two store addresses, then shows a dialog. Worked order: with appUrl " " (blank
     * after trim) the first attempt uses ApiUrls.getMarketDetailsUrl(packageName). If no app
     * handles it, the same intent object is re-pointed with setData to
     * ApiUrls.getPlayStoreUrl(packageName) and tried again. Only when both attempts raise
     * ActivityNotFoundException is the message dialog shown. A non-blank appUrl replaces only the
     * first attempt, never the fallback.
     */
    public static void goToPlayStore(AppCompatActivity currentActivity, Context context, String packageName, String appUrl) {

        Logger.info("IntentUtils", "goToPlayStore >> packageName: " + packageName+" >> url: "+appUrl);
        if(currentActivity != null) context = currentActivity;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if(appUrl != null && appUrl.trim().length() > 0) intent.setData(Uri.parse(appUrl));
        else intent.setData(Uri.parse(ApiUrls.getMarketDetailsUrl(packageName)));

        // tryStartActivity launches through context.startActivity, so nothing returns to the
        // caller's onActivityResult, and it returns true as soon as some handler accepts the
        // intent.
        if(tryStartActivity(currentActivity, context, intent)) return;

        intent.setData(Uri.parse(ApiUrls.getPlayStoreUrl(packageName)));
        if(tryStartActivity(currentActivity, context, intent)) return;

        // Reached only after both launches failed; the listener given to the dialog does no work
        // of its own on click.
        DialogUtils.showMessageDialog(currentActivity, currentActivity.getString(R.string.cannot_open_play_store), "cannot_open_play_store", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * The number travels under the key "number". There are no flags, and request code 0 is used.
     */
    public static void goToRegisterActivity(AppCompatActivity currentActivity, Context context, String mobileNo) {

        Logger.info("IntentUtils", "goToRegisterActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, RegisterActivity.class);
        i.putExtra("number", mobileNo);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * No extras are attached, so the target starts from its class alone.
     */
    public static void goToLandDivisionActivity(AppCompatActivity currentActivity, Context context) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LandDivisionActivity.class);
        launchIntent(currentActivity, context, i, 0);
    }

    public static void goToMRatesActivity(AppCompatActivity currentActivity, Context context) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, MRatesActivity.class);
        launchIntent(currentActivity, context, i, 0);
    }

    public static void goToMyPostActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToMyPostActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, MyPostActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if an instance of the target already sits in the
        // current task, the activities above it are closed instead of a second copy being stacked.
        // The same flag appears on several list and profile screens below.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    public static void goToNotificationInboxActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToWeatherActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ActivityNotificationInbox.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    public static void goToRateCardActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToRateCardActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, RateCardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * Opens the articles screen with showSubscription forced to true, the same intent that
     * goToArticlesActivity(currentActivity, context, true) builds.
     */
    public static void goToSelectMyCropActivity(AppCompatActivity currentActivity, Context context) {

        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ArticlesActivity.class);
        i.putExtra("showSubscription", true);
        launchIntent(currentActivity, context, i, 0);
    }

    public static void goToAllTransactionActivity(AppCompatActivity currentActivity, Context context) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, AllTransactionActivity.class);
        launchIntent(currentActivity, context, intent, 0);
    }

    public static void goToUserDetailsActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToUserDetailsActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, UserDetailsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    public static void goToWeatherActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToWeatherActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ForecastWeatherActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * DashboardActivity gets the page as an index one lower than the caller's type. For example,
     * posType 1 gives PageType 0 and posType 2 gives PageType 1; posType 0 passes -1 through
     * unchanged.
     */
    public static void goToSearchOrPostActivity(AppCompatActivity currentActivity, Context context, int posType) {

        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, DashboardActivity.class);
        i.putExtra("PageType", posType - 1);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * The analytics event is logged with the saved user id before the intent is built, so it is
     * recorded even when no dialer can be launched.
     */
    public static void makeACallIntent(AppCompatActivity currentActivity, Context context, String mobileNo, String postName) {
        if(currentActivity != null) context = currentActivity;

        AnalyticsTracker.logCallEvent(SavedUserDetails.getInstance().getUserId(), mobileNo, postName);
        Logger.info("IntentUtils", "makeACallIntent");

        Uri parse = Uri.parse("tel:"+mobileNo);
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
        // press call. For example, mobileNo "9876543210" gives the URI tel:9876543210.
        final Intent i = new Intent(Intent.ACTION_DIAL, parse);
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task, which also keeps the launch
        // valid when launchIntent falls back to a non-activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * The four prices travel under these short literal keys, which MRatesDetailsActivity has to
     * read with exactly the same strings.
     */
    public static void goToMRatesDetailsActivity(AppCompatActivity currentActivity, Context context, String type, String priceShort, String priceIncrease, String priceFull) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, MRatesDetailsActivity.class);
        i.putExtra("vfgtgf", type);
        i.putExtra("sdgvc", priceShort);
        i.putExtra("kgsvidc", priceIncrease);
        i.putExtra("gsifgodz", priceFull);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * Both the topic and its parent go as extras. Request code 9 separates this screen's result
     * from the comment and chat screens, which both use 7.
     */
    public static void goToSubCommentActivity(AppCompatActivity currentActivity, Context context, TopicModel topicModel, TopicModel parentTopicModel) {

        Logger.info("IntentUtils", "goToCommentListingActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, SubCommentActivity.class);
        intent.putExtra("user_eng_model", topicModel);
        intent.putExtra("parent_user_eng_model", parentTopicModel);
        launchIntent(currentActivity, context, intent, 9);
    }

    /**
     * Uses the same three keys as goToLandDetailActivity but with a different parameter order:
     * here division comes before landDetails. Swapped arguments therefore compile but land in the
     * wrong extras.
     */
    public static void goToLandOwnerActivity(AppCompatActivity currentActivity, Context context, String division, String landDetails, Serializable cookie) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LandOwnerActivity.class);
        i.putExtra("LandDetails", landDetails);
        i.putExtra("Cookie", cookie);
        i.putExtra("Division", division);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * No extras are put, so LoginActivity finds no value under EXTRA_SHOW_SKIP or
     * EXTRA_LANG_CHANGED. The caller chooses the request code that comes back in onActivityResult.
     */
    public static void goToLoginActivityForResult(AppCompatActivity currentActivity, Context context, int requestCode) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LoginActivity.class);
        launchIntent(currentActivity, context, i,requestCode);
    }

    /**
     * The "tiles_model" key is also used by goToFilterFlowActivity. Here the caller picks the
     * request code, while the filter flow always gets 0.
     */
    public static void goToTilesActivity(AppCompatActivity currentActivity, Context context, TilesModel tilesModel, int requestCode) {
        Logger.info("IntentUtils", "goToTilesActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, TilesActivity.class);
        i.putExtra("tiles_model", tilesModel);
        launchIntent(currentActivity, context, i, requestCode);
    }

    /**
     * Fixed request code 6, combined with CLEAR_TOP.
     */
    public static void goToChangeMobileNoActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToChangeMobileNoActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ChangeMobileNoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i, 6);
    }

    /**
     * BusinessLid comes before bizType here, whereas goToBusinessFilterActivity takes bizType
     * first. The two also use different keys ("bizType"/"BusinessLid" versus "businessType"/"lid")
     * for the same kind of values.
     */
    public static void goToBusinessShopActivity(AppCompatActivity currentActivity, Context context, String BusinessLid, String bizType, String leFullName, String llFullName) {
        Logger.info("IntentUtils", "goToBusinessShopActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, BusinessShopActivity.class);
        i.putExtra("bizType", bizType);
        i.putExtra("BusinessLid", BusinessLid);
        i.putExtra("leFullName", leFullName);
        i.putExtra("llFullName", llFullName);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    public static void goToAddPostActivity(AppCompatActivity currentActivity, Context context, Product postModel, String productId, String productName, String fromScreen) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, AddPostActivity.class);
        // A null postModel leaves the product key absent rather than present with null. The other
        // three extras are always written, null or not.
        if (postModel != null) {
            intent.putExtra(AddPostActivity.productExtra, postModel);
        }
        intent.putExtra(AddPostActivity.productIdExtra, productId);
        intent.putExtra(AddPostActivity.subCategoryExtra, productName);
        intent.putExtra(AddPostActivity.postTypeExtra, fromScreen);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Request code 7 is shared with goToCommentActivity and goToChatActivity, so one
     * onActivityResult branch receives results from all three screens.
     */
    public static void goToChatImageActivity(AppCompatActivity currentActivity, Context context, String productId, String productName, String comment, String from) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ChatImageActivity.class);
        intent.putExtra("ProductId", productId);
        intent.putExtra("user_selected_p_name", productName);
        intent.putExtra("comment", comment);
        intent.putExtra("from", from);
        launchIntent(currentActivity, context, intent, 7);
    }

    /**
     * Starts through context.startActivity only and ignores currentActivity, so it never yields a
     * result, and context must be non-null. Only ActivityNotFoundException is turned into false;
     * any other exception from the launch propagates to the caller, unlike launchIntent.
     */
    public static boolean tryStartActivity(AppCompatActivity currentActivity, Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void goToBusinessTypeActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToBusinessTypeActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, BusinessTypeActivity.class);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * Request code 1. The flag goes under "filter" and the model under "subscription_model".
     */
    public static void goToAddQuestionAnswerActivity(AppCompatActivity currentActivity, Context context, boolean isFilter, SubBusinessTypeModel subBusinessTypeModel) {

        Logger.info("IntentUtils", "goToAddQuestionAnswerActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, AddQuestionAnswerActivity.class);
        intent.putExtra("filter", isFilter);
        intent.putExtra("subscription_model", subBusinessTypeModel);
        launchIntent(currentActivity, context, intent, 1);
    }

    public static void goToLoadImageActivity(AppCompatActivity currentActivity, Context context, String imageUrl) {

        Logger.info("IntentUtils", "goToLoadImageActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, LoadImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * DivisionId is stored as an int extra, so the receiver must read it with getIntExtra.
     */
    public static void goToLandFilterActivity(AppCompatActivity currentActivity, Context context, int divisionId, String division) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LandFilterActivity.class);
        i.putExtra("DivisionId", divisionId);
        i.putExtra("Division", division);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * refId is stored under the key "FileterId" as written, beside the engagement type (int) and
     * "TID".
     */
    public static void goToUserEngagementActivity(AppCompatActivity currentActivity, Context context, int engagementType, String TID, String refId) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, UserEngagementActivity.class);
        intent.putExtra("UserEngagementType", engagementType);
        intent.putExtra("TID", TID);
        intent.putExtra("FileterId", refId);
        launchIntent(currentActivity, context, intent, 0);
    }

    public static void goToLandDetailActivity(AppCompatActivity currentActivity, Context context, String landDetails, String division, Serializable cookie) {
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LandDetailActivity.class);
        i.putExtra("LandDetails", landDetails);
        i.putExtra("Division", division);
        i.putExtra("Cookie", cookie);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * The engagement type is an int extra and the URL a string; request code 0.
     */
    public static void goToYouTubeActivity(AppCompatActivity currentActivity, Context context, int youTubeEngagementType, String youtubeUrl) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, YouTubeActivity.class);
        intent.putExtra("YouTubeEngagementType", youTubeEngagementType);
        intent.putExtra("YouTubeUrl", youtubeUrl);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Both flags use LoginActivity's own constants, so those keys stay in step with the receiver.
     */
    public static void goToLoginActivity(AppCompatActivity currentActivity, Context context, boolean showSkip, boolean isLanguageChanged) {

        Logger.info("IntentUtils", "goToLoginActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra(LoginActivity.EXTRA_SHOW_SKIP, showSkip);
        i.putExtra(LoginActivity.EXTRA_LANG_CHANGED, isLanguageChanged);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * The single flag is keyed by StateActivity.EXTRA_CONFIRM_ON_BACK.
     */
    public static void goToStateActivity(AppCompatActivity currentActivity, Context context, boolean confirmOnBack) {

        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, StateActivity.class);
        i.putExtra(StateActivity.EXTRA_CONFIRM_ON_BACK, confirmOnBack);
        launchIntent(currentActivity, context, i, 0);
    }

    /**
     * Builds a web link rather than naming an app package. The returned value is therefore true
     * whenever any handler accepts the ACTION_VIEW link, and false, with a toast, whenever
     * launchIntent fails.
     */
    public static boolean openWhatsApp(AppCompatActivity currentActivity, Context context, String mobileNo, String text, String postName) {
        if(currentActivity != null) context = currentActivity;
        String encodedText = "";
        // Turning null into "" lets the trim check below run without a null test.
        if(text == null) text = "";
        // Example: "Hi there & bye" is encoded as "Hi+there+%26+bye", so spaces and & cannot break
        // the query string. Whitespace-only text fails this test and is appended as it is.
        if(text.trim().length() > 0) {
            try {
                encodedText = URLEncoder.encode(text, "UTF-8");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            encodedText = text;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=91"+mobileNo+"&text="+encodedText));
        boolean isWhatsappInstalled = launchIntent(currentActivity, context, intent, 0);
        if(!isWhatsappInstalled) {
            // The toast uses context, which is the activity whenever one was passed.
            Toast.makeText(context, context.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }

        return isWhatsappInstalled;
    }

    public static void goToFilterFlowActivity(AppCompatActivity currentActivity, Context context, TilesModel tilesModel) {
        Logger.info("IntentUtils", "goToFilterFlowActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, FilterFlowActivity.class);
        i.putExtra("tiles_model", tilesModel);
        launchIntent(currentActivity, context, i, 0);
    }

    public static void goToBusinessFilterActivity(AppCompatActivity currentActivity, Context context, String bizType, String lid, String leFullName, String llFullName) {
        Logger.info("IntentUtils", "goToBusinessFilterActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, BusinessFilterActivity.class);
        i.putExtra("businessType", bizType);
        i.putExtra("lid", lid);
        i.putExtra("leFullName", leFullName);
        i.putExtra("llFullName", llFullName);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * Only reloadActivity is written as an extra. CLEAR_TOP brings an existing MixFeedActivity in
     * the task back to the top instead of adding another.
     */
    public static void goToMixFeedActivity(AppCompatActivity currentActivity, Context context, boolean isRateCardVisible, boolean reloadActivity) {

        Logger.info("IntentUtils", "goToMixFeedActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, MixFeedActivity.class);
        intent.putExtra("reloadActivity", reloadActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * The expense type travels as an int under "ExpenseType".
     */
    public static void goToExpenseActivity(AppCompatActivity currentActivity, Context context, int type) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ExpenseActivity.class);
        intent.putExtra("ExpenseType", type);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Uri.fromParts builds "package:" followed by the running app's package name, which the
     * settings action uses to open that app's details page. The caller's request code is passed
     * through to onActivityResult.
     */
    public static void goToApplicationSettings(AppCompatActivity currentActivity, Context context, int requestCode) {

        Logger.info("IntentUtils", "goToApplicationSettings");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        launchIntent(currentActivity, context, intent, requestCode);
    }

    /**
     * isMyCrop goes as a boolean under "is_my_crop", next to the title, URL and two product
     * fields.
     */
    public static void goToWebViewActivity(AppCompatActivity currentActivity, Context context, String titleBar, String url, String pprodLid, String ppName, boolean isMyCrop) {

        Logger.info("IntentUtils", "goToWebViewActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", titleBar);
        intent.putExtra("url", url);
        intent.putExtra("pid", pprodLid);
        intent.putExtra("prodName", ppName);
        intent.putExtra("is_my_crop", isMyCrop);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Unlike goToWebViewActivity, this sets only title and url, plus CLEAR_TOP. pid, prodName and
     * is_my_crop are absent, so WebViewActivity falls back to whatever it uses when they are
     * missing.
     */
    public static void goToNonLoggedInWebViewActivity(AppCompatActivity currentActivity, Context context, String titleBar, String url) {

        Logger.info("IntentUtils", "goToWebViewActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", titleBar);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, intent, 0);
    }

    public static void goToAddBusinessActivity(AppCompatActivity currentActivity, Context context) {

        Logger.info("IntentUtils", "goToAddBusinessActivity");
        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, AddBusinessActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * Many parameters share a type (several Strings, five booleans), so a swapped argument
     * compiles silently. Each value is mapped to a fixed key below, and isFromNotification alone
     * decides the clear-top handling.
     */
    public static void goToProductListingActivity(AppCompatActivity currentActivity, Context context, String productPID, String productLID, int userAction,
                         String prodName, boolean isFromNotification, boolean isToPost, boolean isFromPostListScreen, boolean askSubInfo,
                         String leFullName, String llFullName, boolean showProdImg) {

        Logger.info("IntentUtils", "goToProductListingActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("ProductPId", productPID);
        intent.putExtra("ProductLId", productLID);
        intent.putExtra("USER_ACTION", userAction);
        intent.putExtra("Product_Name", prodName);
        // These three booleans use short literal keys as they stand, and ProductActivity must read
        // them with the same strings.
        intent.putExtra("kbskdcbdcv", isToPost);
        intent.putExtra("lihoasgdig", isFromPostListScreen);
        intent.putExtra("ugoihohs", askSubInfo);
        intent.putExtra("le_full_name", leFullName);
        intent.putExtra("ll_full_name", llFullName);
        intent.putExtra("show_prod_img", showProdImg);
        // When false, neither the "clear_top" extra nor the flag is set, so the key is absent
        // rather than false.
        if (isFromNotification) {
            intent.putExtra("clear_top", isFromNotification);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        launchIntent(currentActivity, context, intent,0);
    }

    /**
     * Request code 222. The "Product_Name" key is the same one goToProductListingActivity writes.
     */
    public static void goToProductDetailActivity(AppCompatActivity currentActivity, Context context, String postId, int userAction, String productId, String productName) {

        Logger.info("IntentUtils", "goToProductDetailActivity");
        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("UserAction", userAction);
        intent.putExtra("postid", postId);
        intent.putExtra("productId", productId);
        intent.putExtra("Product_Name", productName);
        launchIntent(currentActivity, context, intent, 222);
    }

    /**
     * launchIntent's result is discarded, so a URL that no app can open fails with nothing but the
     * printed stack trace.
     */
    public static void openUrl(AppCompatActivity currentActivity, Context context, String appUrl) {

        if(currentActivity != null) context = currentActivity;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appUrl));
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Picks the launch route in a fixed order. With an activity it calls startActivityForResult
     * with requestCode; even 0 is non-negative, so a result is still requested. Otherwise it uses
     * the context's startActivity and requestCode is ignored. With both null it logs an error and
     * returns false. Catching Exception covers ActivityNotFoundException and any other failure of
     * the start call, so no caller sees an exception from here.
     */
    private static boolean launchIntent(AppCompatActivity currentActivity, Context context, Intent intent, int requestCode) {
        try {

            if(currentActivity != null) {
                currentActivity.startActivityForResult(intent, requestCode);
                return true;
            }
            else if (context != null) {
                context.startActivity(intent);
                return true;
            } else {
                Logger.error("IntentUtils", "Activity and Context are null");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //the activity not installed on the system
            return false;
        }
    }

    /**
     * The share model is the only extra, under "share_model".
     */
    public static void goToShareActivity(AppCompatActivity currentActivity, Context context, ShareModel shareModel) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_model", shareModel);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * The "user_eng_model" key is shared with goToSubCommentActivity. Request code 7 matches the
     * chat screens.
     */
    public static void goToCommentActivity(AppCompatActivity currentActivity, Context context, TopicModel topicModel) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("user_eng_model", topicModel);
        launchIntent(currentActivity, context, intent, 7);
    }

    public static void goToArticlesActivity(AppCompatActivity currentActivity, Context context, boolean showSubscription) {

        if(currentActivity != null) context = currentActivity;
        Intent i = new Intent(context, ArticlesActivity.class);
        i.putExtra("showSubscription", showSubscription);
        launchIntent(currentActivity, context, i,0);
    }

    /**
     * The product id goes under "user_selected_pid" here but under "ProductId" in
     * goToChatImageActivity. Only "user_selected_p_name" and "from" match between the two.
     */
    public static void goToChatActivity(AppCompatActivity currentActivity, Context context, String productId, String productName, String from) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user_selected_pid", productId);
        intent.putExtra("user_selected_p_name", productName);
        intent.putExtra("from", from);
        launchIntent(currentActivity, context, intent, 7);
    }

    /**
     * The detail response and its position are attached only when the detail is non-null, so
     * position is dropped otherwise. Request code 11 is shared with goToAddEditExpenseActivity.
     */
    public static void goToNewEntryTransactionActivity(AppCompatActivity currentActivity, Context context, TransactionBase transactionResponse, int type, TransactionResponse transactionDetailResponse, int position) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, NewEntryTransactionActivity.class);
        intent.putExtra("TransactionResponse", transactionResponse);
        intent.putExtra("type", type);
        if (transactionDetailResponse != null) {
            intent.putExtra("TransactionDetailResponse", transactionDetailResponse);
            intent.putExtra("position", position);
        }
        launchIntent(currentActivity, context, intent, 11);
    }

    /**
     * Two exclusive modes. An existing transaction sends the response and its list position;
     * otherwise the amount and target number are sent. For example, a null response with amount
     * 250.0 puts only "amount" and "ToMobileNumber", so the position is never seen. Request code
     * 111.
     */
    public static void goToTransactionsActivity(AppCompatActivity currentActivity, Context context, TransactionBase transactionResponse, int position, String toMobileNumber, double amount) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, TransactionsActivity.class);
        if (transactionResponse != null) {
            intent.putExtra("transactionResponse", transactionResponse);
            intent.putExtra("transactionResponsePosition", position);
        } else {
            intent.putExtra("amount", amount);
            intent.putExtra("ToMobileNumber", toMobileNumber);
        }
        launchIntent(currentActivity, context, intent, 111);
    }

    /**
     * Same target and flag as goToMixFeedActivity, but it carries the tile extras ttype, tid and
     * pid and no reloadActivity value.
     */
    public static void goToMixFeedActivityForTile(AppCompatActivity currentActivity, Context context, int ttype, String tid, String pid) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, MixFeedActivity.class);
        intent.putExtra("ttype", ttype);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(currentActivity, context, intent, 0);
    }

    /**
     * Request code 13. The amount travels as a double under "expense_amount".
     */
    public static void goToExpenseDetailActivity(AppCompatActivity currentActivity, Context context, int type, String category, double amount) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, ExpenseDetailActivity.class);
        intent.putExtra("expense_type", type);
        intent.putExtra("expense_cat", category);
        intent.putExtra("expense_amount", amount);
        launchIntent(currentActivity, context, intent, 13);
    }

    /**
     * The transaction model is written under "expense_model" even when null. Request code 11
     * matches goToNewEntryTransactionActivity, so one onActivityResult branch sees both.
     */
    public static void goToAddEditExpenseActivity(AppCompatActivity currentActivity, Context context, int type, String category, TransactionModel transactionModel, boolean fromNotification) {

        if(currentActivity != null) context = currentActivity;
        Intent intent = new Intent(context, AddEditExpenseActivity.class);
        intent.putExtra("expense_type", type);
        intent.putExtra("expense_cat", category);
        intent.putExtra("expense_model", transactionModel);
        intent.putExtra("fromNotification", fromNotification);
        launchIntent(currentActivity, context, intent, 11);
    }
}
