/*
 * Static helpers that the app's screens share. They cover pick-list dialogs that report the tapped
 * row to a ViewClickListener, connectivity checks, string, number and date conversions, and
 * splitting of two-language messages driven by the global LangUtils.isNonEnglish flag. They also
 * zero-pad product and location ids, format rupee amounts, size views and build banners, and turn
 * request failures into a toast or dialog. Deep links are handled both ways: parseDeepLink turns a
 * link into an ActivityLauncherModel and can launch it, and createDeepLink builds a link from such
 * a model. The class keeps no state of its own, but logout resets static fields of HomeActivity
 * and ArticlesActivity. Most parsers catch their own exceptions and return 0, an empty string or
 * null instead of throwing.
 */
package com.braralor.marketyard.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.ArticlesActivity;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;

import app.adapter.BusinessTypeAdapter;
import app.adapter.HintSpinnerAdapter;
import app.ui.callback.SelectionCallback;
import app.ui.callback.ViewClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public class CommonUtils {

    /**
     * Does nothing for a null or empty list, so no dialog appears and the listener is never
     * called. Unlike showLocationDialog, it does not return the dialog, so callers cannot dismiss
     * it themselves.
     */
    public static void showItemDialog(Context context, final View callingView, String title, ArrayList<BusinessTypeModel> list,
                                      final ViewClickListener listener) {

        if (list != null && list.size() != 0) {

            // Initialize the customised adapter
            ListAdapter adapter = new BusinessTypeAdapter(context, list);

            // Instantiate the Alert Dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Specify the dialog title
            builder.setTitle(title);
            // Set the custom adapter to the builder. And set the itemclick
            // listener via an anonymous class.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener gets the original callingView along with the tapped row index,
                    // so one listener can serve several dropdowns and tell them apart. The index
                    // equals the position in list because the adapter is built straight from it.
                    listener.onViewClick(callingView, which);
                    dialog.dismiss();
                }
            });

            // Build the builder
            AlertDialog dialog = builder.create();

            // Display the dialog
            dialog.show();
        }

    }

    /**
     * Shows a dialog menu to a user with the given items with the given title
     * and a calling view is also returned to identify which call came.
     *
     * @param context        Caller context
     * @param callingView    The view from which the call is made
     * @param dialogTitle    Title of the dialog
     * @param list           Location list
     * @param listener       ClickListener of the dialog
     */
    public static AlertDialog showLocationDialog(Context context, final View callingView, String dialogTitle,
                                                 ArrayList<LocationModel> list, final ViewClickListener listener) {
        // Stays null when the list is null or empty, so callers must check the returned dialog
        // before using it.
        AlertDialog dialog = null;

        if (list != null && list.size() != 0) {

            // To set in the adapter
            ArrayList<String> commonItemList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                // Each row reads name, slash, native name; for example, names A and B give the row
                // "A/B". Rows keep the list order, so the index reported on a tap can be passed
                // straight to list.get.
                commonItemList.add((list.get(i).getLocationName() + "/" + list.get(i).getNativeLocationName()));
            }

            // Initialize the customised adapter
            ListAdapter itemsAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item, commonItemList);

            // Instantiate the Alert Dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Specify the dialog title
            builder.setTitle(dialogTitle);
            // Set the custom adapter to the builder. And set the itemclick
            // listener via an anonymous class.
            builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener runs before dismiss, so it still works with a live dialog if it
                    // needs one.
                    listener.onViewClick(callingView, which);
                    dialog.dismiss();
                }
            });

            // Build the builder
            dialog = builder.create();

            // Display the dialog
            dialog.show();
        }

        return dialog;
    }

    /**
     * To check whether the device is connected to the internet or not
     *
     * @param context The context of the caller
     * @return true if the device is connected to the internet
     */
    public static boolean isConnectedToNetwork(Context context) {

        // Stays false unless an active network exists and reports itself connected. A network that
        // is still connecting or has no active entry counts as offline.
        boolean connected = false;

        // The system service is looked up on every call, so any Context works here, including the
        // application context.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
        if (nwInfo != null && nwInfo.isConnected()) {
            connected = true;
            Logger.debug("CommonUtils", "isConnectedToNetwork >> nwInfo: " + nwInfo);
        } else {
            Logger.debug("CommonUtils", "isConnectedToNetwork >> false");
        }
        return connected;
    }

    /**
     * Returns the passed value surrounded by a random two digit number on each side.
     *
     * @param dateMonth The value to put in the middle
     * @return The generated number
     */
    public static String generateUniqueRandomNo(String dateMonth) {
        // With Max - Min = 90, nextInt returns 0 to 89, and adding Min gives 10 to 99, so each
        // side is always exactly two digits.
        int Min = 10;
        int Max = 100;

        Random r = new Random();

        // Random number from Min to Max - 1
        int randomNumber = r.nextInt(Max - Min) + Min;

        int randomNumber2 = r.nextInt(Max - Min) + Min;

        // For dateMonth "0512" and draws 37 and 84, the result is "37051284". The output is always
        // four characters longer than the input.
        String uniqueRandomNo = randomNumber + dateMonth + randomNumber2;
        Logger.debug("CommonUtils", "generateUniqueRandomNo() returned: " + uniqueRandomNo);
        return uniqueRandomNo;
    }

    /**
     * <p>
     * To convert the passed date to database date format ie. dd-mmm-yyyy to
     * yyyy-mm-dd
     * </p>
     *
     * @param date The date to convert
     * @return The modified date
     */
    public static String toDbDate(String date) {

        // Stays empty when the input is blank or cannot be parsed, because both catch blocks only
        // print the stack trace.
        String returnDate = "";
        // Return blank if passed date is not valid

        if (date != null && date.trim().length() != 0) {

            // New formatters are made on every call because SimpleDateFormat is not thread-safe.
            // Locale.UK keeps the MMM month names in English whatever the device language is.
            SimpleDateFormat dbSdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.UK);
            SimpleDateFormat editSdf = new SimpleDateFormat("dd-MMM-yyyy",
                    Locale.UK);

            try {
                // Parses with the display pattern dd-MMM-yyyy and reformats with yyyy-MM-dd;
                // toDisplayDate does the same two steps in reverse.
                returnDate = dbSdf.format(editSdf.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnDate;
    }

    /**
     * <p>
     * To convert the passed date to display date format ie. yyyy-mm-dd to
     * dd-mmm-yyyy
     * </p>
     *
     * @param date The date to convert
     * @return The modified date
     */
    public static String toDisplayDate(String date) {

        String returnDate = "";
        // Return blank if passed date is not valid

        if (date != null && date.trim().length() != 0) {

            SimpleDateFormat dbSdf = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.UK);
            SimpleDateFormat editSdf = new SimpleDateFormat("dd-MMM-yyyy",
                    Locale.UK);

            try {
                // Parses the stored yyyy-MM-dd text and formats it as dd-MMM-yyyy with an English
                // month abbreviation. Input in the wrong pattern leaves the result empty.
                returnDate = editSdf.format(dbSdf.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnDate;
    }

    /**
     * Returns the first part of the message if language is English OR the
     * second part in case of non English
     *
     * @param message The original message with two parts
     * @return The required part of the message
     */
    public static String extractMessagePart(String message) {

        // A null message falls through and is returned as null. A message without the triple-hash
        // separator is returned unchanged.
        if (message != null) {
            if (message.contains("###")) {
                String[] values = message.split("###");
                // For "A###B", English gives "A" and non-English gives "B". For "A###", the split
                // drops the trailing empty part, so even non-English gets "A".
                if (LangUtils.isNonEnglish && values.length > 1) {
                    return values[1];
                }
                return values[0];
            }
        }

        return message;
    }

    /**
     * Returns the hash separated values in a string array
     *
     * @param message Hash separated message
     * @return String array having values separated
     */
    public static String[] splitHashValues(String message) {

        String[] returnValue = null;

        // Expects a non-null message, because contains is called on it before any check.
        if (message.contains("#")) {
            String[] values = message.split("#");

            ArrayList<String> listReturn = new ArrayList<>();

            int index = 0;
            // Text alternates between the two languages, English at even positions and the other
            // language at odd positions, so the flag picks which parity to keep.
            if (LangUtils.isNonEnglish) {
                index = 1;
            }

            for (int i = 0; i < values.length; i++) {
                // If the corresponding item is that of the desired language
                // then add to the list
                if (i % 2 == index) {
                    // For "a#b#c#d", English returns [a, c] and non-English returns [b, d]. An odd
                    // number of parts gives English one more entry than non-English.
                    listReturn.add(values[i]);
                }
            }

            returnValue = new String[listReturn.size()];
            returnValue = listReturn.toArray(returnValue);

        } else {
            // Without any '#', the result is always exactly four entries: the whole message first,
            // then three empty strings.
            returnValue = new String[4];
            returnValue[0] = message;
            returnValue[1] = "";
            returnValue[2] = "";
            returnValue[3] = "";
        }

        return returnValue;
    }

    /**
     * <p>
     * Returns the first part of the message if language is English OR the
     * second part in case of non English<br>
     * The method will be used ONLY there can be a MAXIMUM of two possibility
     * </p>
     *
     * @param message The original message with two parts
     * @return The required part of the message
     */
    public static String extractPrimaryPart(String message) {

        if (message != null) {

            // Splits on a single '#', unlike extractMessagePart which needs "###". For "A#B#C",
            // English gets "A", non-English gets "B", and any later parts are ignored.
            if (message.contains("#")) {
                String[] values = message.split("#");
                if (LangUtils.isNonEnglish && values.length > 1) {
                    return values[1];
                }
                return values[0];
            }
        }

        return message;
    }

    /**
     * @param text The text to underline
     * @return Spannable string with underline
     */
    public static SpannableString underlineText(String text) {
        // The span runs from 0 to the full length, so the whole text is underlined. A flags value
        // of 0 sets no special span behaviour.
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    /**
     * Lower-cases everything, then upper-cases the first letter of each space-separated word, and
     * finally the letter after each '-', '(' and '/'. For example, "GREEN LEAF-tea (dry/wet)" goes
     * through "Green Leaf-tea (dry/wet)", then "Green Leaf-Tea (dry/wet)", then "Green Leaf-Tea
     * (Dry/wet)", and ends as "Green Leaf-Tea (Dry/Wet)".
     */
    public static String capitalizeWords(String sourceString) {
        sourceString = sourceString.toLowerCase();
        String capitalizedWords = "";
        if (!sourceString.contains(" ")) {
            // A single word, or an empty string that stays empty, needs no splitting.
            capitalizedWords = sourceString.isEmpty() ? "" : sourceString.substring(0, 1).toUpperCase() + sourceString.substring(1);
        } else {
            // Two spaces in a row give an empty word that is kept and rejoined, so "a  b" becomes
            // "A  B" with the spacing preserved.
            String[] sourceStringArr = sourceString.split(" ");
            for (int i = 0; i < sourceStringArr.length; i++) {
                String word = sourceStringArr[i];
                String capitalizedWord = word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + word.substring(1);
                if (i == 0) {
                    capitalizedWords = capitalizedWord;
                } else {
                    capitalizedWords = capitalizedWords + " " + capitalizedWord;
                }
            }
        }
        // Text containing "--" skips the hyphen step entirely, so its letters after hyphens keep
        // the case set above.
        if (capitalizedWords.contains("-") && !capitalizedWords.contains("--")) {
            String[] sourceStringAr = capitalizedWords.split("-");
            String capitalWords = "";
            for (int i = 0; i < sourceStringAr.length; i++) {
                if (i != 0) {
                    String words = sourceStringAr[i];
                    capitalWords = capitalWords + "-" + words.substring(0, 1).toUpperCase() + words.substring(1);
                } else {
                    capitalWords = sourceStringAr[i];
                }
            }
            capitalizedWords = capitalWords;
        }
        if (capitalizedWords.contains("(")) {
            // The '(' is escaped because split takes a regular expression, where a bare '(' opens
            // a group.
            String[] sourceStringArray = capitalizedWords.split("\\(");
            String capitalWords = "";
            for (int i = 0; i < sourceStringArray.length; i++) {
                if (i != 0) {
                    String words = sourceStringArray[i];
                    capitalWords = capitalWords + "(" + words.substring(0, 1).toUpperCase() + words.substring(1);
                } else {
                    capitalWords = sourceStringArray[i];
                }
            }
            capitalizedWords = capitalWords;
        }
        if (capitalizedWords.contains("/")) {
            String[] sourceStringAr = capitalizedWords.split("/");
            String capitalWords = "";
            for (int i = 0; i < sourceStringAr.length; i++) {
                if (i != 0) {
                    String words = sourceStringAr[i];
                    capitalWords = capitalWords + "/" + words.substring(0, 1).toUpperCase() + words.substring(1);
                } else {
                    capitalWords = sourceStringAr[i];
                }
            }
            capitalizedWords = capitalWords;

        }
        return capitalizedWords;
    }

    public static String youtubeThumbnailUrl(String videoId) {
        // The host comes from a string resource read through the application singleton, so no
        // Activity context is needed. The video id is inserted as given, without encoding.
        return AppController.getInstance().getString(R.string.youtube_img_host) + "/vi/" + videoId + "/hqdefault.jpg";
    }

    public static boolean isBlank(String pval) {
        // Whitespace-only text counts as blank, because it is trimmed before the length check.
        if (pval == null || pval.trim().length() == 0)
            return true;

        return false;
    }

    /**
     * @param str The string to check
     * @return true if the string is null or blank
     */
    public static boolean isBlankOrNull(String str) {
        // Uses the same test as isBlank, so the two methods always agree.
        if (str == null || str.trim().length() == 0)
            return true;
        else
            return false;
    }

    public static boolean hasKnownPrefix(String str) {
        // Looks up the first two characters, untrimmed, in AppConstants.KNOWN_PREFIXES, so leading
        // spaces count. A non-blank input must have at least two characters.
        if (str == null || str.trim().length() == 0)
            return false;
        else
            return AppConstants.KNOWN_PREFIXES.contains(str.substring(0, 2));
    }

    /**
     * @param str : String boolean value. Example "true".
     * @return boolean
     */
    public static boolean parseStringToBoolean(String str) {
        boolean invert = false;
        try {
            // Boolean.parseBoolean does not throw; it returns true only for "true" in any letter
            // case, and false for null or any other text.
            invert = Boolean.parseBoolean(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("CommonUtils", "parseStringToBoolen() returned: " + invert);
        return invert;
    }

    /**
     * @param str : String value. Example "1234".
     * @return double
     */
    public static double parseStringToDouble(String str) {
        double amount = 0.0;
        try {
            // Null or non-numeric input leaves 0.0, so callers cannot tell a failed parse from a
            // real zero.
            amount = Double.parseDouble(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("CommonUtils", "parseStringToDouble() returned: " + amount);
        return amount;
    }

    /**
     * @param str : String float value. Example "12.34".
     * @return float
     */
    public static float parseStringToFloat(String str) {
        float value = 0.0f;
        String s = "";
        try {
            // The input is copied before parsing so the log line shows what was passed even when
            // parsing fails.
            s = str;
            value = Float.parseFloat(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("CommonUtils", "parseStringToFloat() String: " + s + " >> returned: " + value);
        return value;
    }

    public static int parseStringToInt(String str) {
        int value = 0;
        try {
            // Integer.parseInt rejects decimals, so "12.5" gives 0, as do null and empty text.
            // Unlike its siblings, this method logs nothing.
            value = Integer.parseInt(str);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * @param str : String value. Example "1234".
     * @return long
     */
    public static long parseStringToLong(String str) {
        long value = 0;
        try {
            // Null, decimal or out-of-range text leaves 0.
            value = Long.parseLong(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("CommonUtils", "parseStringToLong() returned: " + value);
        return value;
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo clientNwInfo = connectivityManager
                .getActiveNetworkInfo();

        // Applies the same test as isConnectedToNetwork but without logging.
        if (clientNwInfo != null && clientNwInfo.isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * @param availableProductId
     * @return productId padded with zeros up to length 6
     */
    public static String generateProductId(String availableProductId) {
        Logger.debug("CommonUtils", "availableProductId: " + availableProductId);

        // A null id is treated as empty, and an empty id is returned unchanged without padding.
        if (availableProductId == null) {
            Logger.debug("CommonUtils", "availableProductId: " + availableProductId);
            availableProductId = "";
        }

        Logger.debug("CommonUtils", "availableProductId: " + availableProductId);
        String productId = availableProductId;
        Logger.debug("CommonUtils", "productId: " + productId);

        // Ids of six or more characters are returned as they are; longer ids are not cut down.
        if (!(productId.equalsIgnoreCase(""))) {
            int lengthRequired = 6;
            if (productId.trim().length() < lengthRequired) {

                Logger.debug("CommonUtils",
                        "generateProductId >> lengthRequired - availableProductId.length(): "
                                + (lengthRequired - productId.length()));

                // The starting length is saved because productId grows inside the loop; testing
                // against the live length would add only about half the zeros. For example, "123"
                // gets three zeros and becomes "123000".
                int lengthNow = productId.length();

                for (int i = 0; i < (lengthRequired - lengthNow); i++) {
                    productId = productId + "0";
                }

                return productId;
            }
        }


        Logger.debug("CommonUtils", " else availableProductId: " + availableProductId);
        return availableProductId;
    }

    public static void showStringDialog(Context context, final View callingView, String title, String[] stringItems, final ViewClickListener listener) {

        if (stringItems != null && stringItems.length != 0) {

            // To set in the adapter
            ArrayList<String> commonItemList = new ArrayList<>();

            // The array is copied into a list because ArrayAdapter takes a List here; row
            // positions still match the array indices reported to the listener.
            for (int i = 0; i < stringItems.length; i++) {
                commonItemList.add(stringItems[i]);
            }

            // Initialize the customised adapter
            ListAdapter itemsAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item, commonItemList);

            // Instantiate the Alert Dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Specify the dialog title
            builder.setTitle(title);
            // Set the custom adapter to the builder. And set the itemclick
            // listener via an anonymous class.
            builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("CommonUtils", "onClick >> which: " + which);
                    // Logs and forwards the tapped index with callingView, then dismisses the
                    // dialog, the same order as the other pick-list dialogs.
                    listener.onViewClick(callingView, which);
                    dialog.dismiss();
                }
            });

            // Build the builder
            AlertDialog dialog = builder.create();

            // Display the dialog
            dialog.show();

        }

    }

    /**
     * Clears the signed-in user's local traces in a fixed order: stored notifications, user
     * details and cookies, dialog preferences, and the static caches of HomeActivity and
     * ArticlesActivity. It then moves to the state screen and finally sends the logout broadcast.
     */
    public static void logout(Context logoutContext) {

        // Send broadcast to all the other active activities to finish/destry
        // themselves

        // Clear the stored notifications
        NotificationDbMethods notifDb = new NotificationDbMethods(
                logoutContext);
        // The database must be opened for writing before the delete and closed afterwards;
        // deleting without opening it first would fail.
        notifDb.openWritableDatabase();
        notifDb.deleteAllNotifications();
        notifDb.close();

        //1. delete cookie too
        SavedUserDetails.getInstance().clear();
        CookieUtils.clearAllCookies();

        //2. clear the stored dialog preference
        AppPreferences.getInstance().clearPrefs("dialogUtils");

        //3. reset the cached home screen state
        HomeActivity.myCrops.clear();
        // These static fields outlive any one screen, so they are reset here; otherwise the next
        // user would see the previous crops and totals.
        HomeActivity.cropsRefreshPending = true;
        HomeActivity.profileLoaded = false;
        HomeActivity.toPayTotal = 0.0;
        HomeActivity.toReceiveTotal = 0.0;
        HomeActivity.incomeTotal = 0.0;
        HomeActivity.expenseTotal = 0.0;

        //this should be reset on logout
        ArticlesActivity.maxSubscriptions = 9;

        IntentUtils.goToStateActivity(null, logoutContext, true);

        // The broadcast is sent last, after all stored state is cleared, so any receiver that
        // reacts to it sees the reset values.
        logoutContext.sendBroadcast(new Intent("broadcast_logout"));

    }

    /**
     * Pads the passed location id with zeros up to 9 characters
     *
     * @param locationId The location id, or null for the default one
     * @return The padded location id
     */
    public static String padLocationId(String locationId) {
        if (locationId == null) {
            // A null id is replaced by a fixed nine-character default, which already has the full
            // length and so is never padded.
            locationId = "999999999";
        }
        String custLocationId = locationId;
        // An empty id is returned as it is. For "27", seven zeros are added to give "270000000";
        // ids of nine or more characters are left alone.
        if (!(custLocationId.equalsIgnoreCase(""))) {
            int lengthRequired = 9;
            if (custLocationId.trim().length() < lengthRequired) {

                Logger.debug("CommonUtils",
                        "generateLocationId >> lengthRequired - availableLocationId.length(): "
                                + (lengthRequired - custLocationId.length()));

                // The length is saved before the loop because custLocationId grows as zeros are
                // added.
                int lengthNow = custLocationId.length();

                for (int i = 0; i < (lengthRequired - lengthNow); i++) {
                    custLocationId = custLocationId + "0";
                }
            }
        }
        return custLocationId;
    }

    public static int getColorCompat(Context activityContext, int id) {
        // The theme-aware getColor overload only exists from API 23. Before that the older
        // overload is used; a null theme is passed on newer versions.
        if (Build.VERSION.SDK_INT < 23) {
            return activityContext.getResources().getColor(id);
        } else {
            return activityContext.getResources().getColor(id, null);
        }
    }

    public static boolean isDeepLinkValid(Context context, String deeplink) {
        // Passing true means a link that parses is also launched through
        // ActivityLauncherUtils.launchScreen. Checking a link with this method therefore opens its
        // screen as a side effect.
        ActivityLauncherModel activityLauncherModel = parseDeepLink(context, deeplink, true);
        return activityLauncherModel != null;
    }

    /**
     * To setup the dropdown and help in handling the dropdown selection
     *
     * @param context   The caller context
     * @param tvDropDown The clickable view represents the dropdown
     * @param spinner The dropdown to setup
     * @param items   The items to populate in the dropdown
     * @param selectedIndex The currently selected item
     * @param listener Callback to handle selection or null if not to be used
     */
    public static void setupSpinner(final Context context, TextView tvDropDown, final Spinner spinner, final String[] items,
                                    int selectedIndex, final SelectionCallback listener) {

        // Does nothing for null or empty items, leaving the spinner and the text view without
        // adapter or listeners.
        if (items != null && items.length != 0) {
            ArrayAdapter<String> locationSpinnerAdapter = new HintSpinnerAdapter(context,
                    items);
            locationSpinnerAdapter
                    .setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(locationSpinnerAdapter);

            // Select the latest city

            spinner.setSelection(selectedIndex);

            // The text view acts as the visible trigger; tapping it opens the spinner's dropdown
            // through performClick.
            tvDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner.performClick();
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is never reported or recoloured, so the first item behaves as a
                    // placeholder the user cannot really select.
                    if (position > 0) {
                        // The spinner's first child is the view showing the current selection; it
                        // gets the primary text colour once a real item is chosen.
                        TextView selectedText = (TextView) parent.getChildAt(0);
                        if (selectedText != null) {
                            selectedText.setTextColor(context.getResources().getColor(R.color.primary_text));
                        }

                        // The listener gets both the position and its label from items, so callers
                        // do not need their own copy of the array.
                        if(listener!=null && items!=null && items.length>0)
                            listener.onSelected(position, items[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * @param amount The amount to format
     * @return The absolute amount grouped with commas and prefixed with the rupee symbol
     */
    public static String formatRupee(double amount) {

        // The long cast after Math.abs drops the sign and the fraction, so -1500.75 becomes
        // "1500".
        String num = (long) Math.abs(amount) + "";
        String amountHumaniseLastFirst = "";
        StringBuilder amountHumanised = new StringBuilder();

        // Numbers of three digits or fewer get no commas; for example, 999 gives "₹ 999".
        if (num.length() > 3) {
            StringBuilder temp = new StringBuilder();
            // Digits are appended from last to first, and a comma goes after digit i when i has
            // the chosen parity and is not the last index. This gives Indian grouping: the last
            // three digits, then pairs. For "1234567", the odd length places commas at even i=4
            // and i=2, building "765,43,21", which reverses to "12,34,567".
            if (num.length() % 2 == 1) // ODD
            {
                for (int i = num.length() - 1; i >= 0; i--) {
                    temp.append(num.charAt(i));
                    if (i > 0 && (i % 2) == 0 && (i) < (num.length() - 1)) {
                        temp.append(",");
                    }
                }
            } else { // EVEN
                // For even lengths, commas go at odd i. For "123456", commas at i=3 and i=1 give
                // "654,32,1", which reverses to "1,23,456". For "1500", the comma at i=1 gives
                // "1,500".
                for (int i = num.length() - 1; i >= 0; i--) {
                    temp.append(num.charAt(i));
                    if (i > 0 && (i % 2) != 0 && (i) < (num.length() - 1)) {
                        temp.append(",");
                    }
                }
            }

            amountHumanised.append(temp.reverse());
        } else {
            amountHumanised.append(num);
        }

        amountHumaniseLastFirst = "\u20b9 " + amountHumanised.toString();
        Logger.debug("CommonUtils", "upendRupeeSymbolAndGetAbsolute >> " + amount + " >> " + amountHumaniseLastFirst);

        return amountHumaniseLastFirst;
    }

    /**
     * To read the contents of the passed asset file
     * @param context The caller context
     * @param fileName The file to read
     * @return The contents of the file or null in case of any exception
     */
    public static String readAssetFile(Context context, String fileName) {
        // Stays null if opening, reading or decoding fails, so callers must handle a null result.
        String returnString = null;
        InputStream inputStream;

        try {

            inputStream = context.getAssets().open(fileName);

            byte[] buffer = null;

            // The buffer is sized from available() and filled by a single read call.
            buffer = new byte[inputStream.available()];

            // Read the data from the file into the buffer
            inputStream.read(buffer);

            inputStream.close();

            // StandardCharsets only exists from KITKAT onwards; older versions give the charset by
            // name, and both decode the bytes as UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                returnString = new String(buffer, StandardCharsets.UTF_8);
            } else {
                returnString = new String(buffer, "UTF-8");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug("CommonUtils", "getStringFromAssetFile >> fileName: " + fileName);
        return returnString;
    }

    /**
     * Removes the given number of characters from the end of a string
     * and appends the given string instead
     *
     * @param str String whose end is to be replaced
     * @param end The number of characters to remove from the end
     * @param replaceByString  The string by which to replace the end of the string
     * @return The resulting string, or an empty string in case of any exception
     */
    public static String replaceSuffix(String str, int end, String replaceByString) {

        String returnValue = "";

        try {
            // For "report.txt", 3 and "pdf", the result is "report.pdf". A null str, a negative
            // end or an end larger than the length throws inside the try, and the empty default is
            // returned.
            returnValue = str.substring(0, str.length() - end) + replaceByString;
        } catch (Exception e) {

        }

        Logger.debug("CommonUtils", "Replaced String returned: " + returnValue);
        return returnValue;
    }

    /**
     * <p>Generates the LocationId</p>
     *
     * @param stateLocationId    State's location id
     * @param districtLocationId District/city's location id
     * @param talukaLocationId   Taluka's location id
     * @param placeLocationId    Place location id
     * @return The location id padded with zeros up to 9 digits
     */
    public static String generateLocationId(String stateLocationId, String districtLocationId,
                                            String talukaLocationId, String placeLocationId) {
        // Joins the trimmed parts in the order state, district, taluka, place, and stops at the
        // first blank one. A later part only counts if every earlier part is present.
        String locationId = "";
        Logger.debug("CommonUtils", "generateLocationId >> stateLocationId:" + stateLocationId);
        Logger.debug("CommonUtils", "generateLocationId >> districtLocationId:" + districtLocationId);
        Logger.debug("CommonUtils", "generateLocationId >> talukaLocationId:" + talukaLocationId);
        Logger.debug("CommonUtils", "generateLocationId >> placeLocationId:" + placeLocationId);

        // For example, "27", "05", "123" and "45" give "270512345", which is already nine
        // characters. With state "27", a blank district and taluka "5", the result is just "27",
        // which is then padded.
        if (!isBlankOrNull(stateLocationId) && !isBlankOrNull(districtLocationId)
                && !isBlankOrNull(talukaLocationId) && !isBlankOrNull(placeLocationId)) {
            Logger.debug("CommonUtils", "generateLocationId >> in 1st condition");
            locationId = stateLocationId.trim() + districtLocationId.trim() + talukaLocationId.trim()
                    + placeLocationId.trim();

        } else if (!isBlankOrNull(stateLocationId) && !isBlankOrNull(districtLocationId)
                && !isBlankOrNull(talukaLocationId)) {
            Logger.debug("CommonUtils", "generateLocationId >> in 2nd condition");
            locationId = stateLocationId.trim() + districtLocationId.trim() + talukaLocationId.trim();

        } else if (!isBlankOrNull(stateLocationId) && !isBlankOrNull(districtLocationId)) {
            Logger.debug("CommonUtils", "generateLocationId >> in 3rd condition");
            locationId = stateLocationId.trim() + districtLocationId.trim();

        } else if (!isBlankOrNull(stateLocationId)) {
            Logger.debug("CommonUtils", "generateLocationId >> in 4th condition");
            locationId = stateLocationId.trim();

        }


        // All-blank input leaves "", which is returned without padding. A short id is padded on
        // the right with zeros, so "27" becomes "270000000". Ids longer than nine characters are
        // not cut down.
        if ((!locationId.equalsIgnoreCase(""))) {
            int lengthRequired = 9;
            if (locationId.length() < lengthRequired) {
                Logger.debug("CommonUtils", "generateLocationId >> lengthRequired - locationId.length(): "
                        + (lengthRequired - locationId.length()));
                int lengthNow = locationId.length();

                for (int i = 0; i < (lengthRequired - lengthNow); i++) {
                    locationId = locationId + "0";
                }

            }
        }
        Logger.debug("CommonUtils", "generateLocationId >> locationId: " + locationId);
        return locationId;
    }

    /**
     * Loads the income category list
     *
     * @param context The caller context
     * @return The loaded income list
     */
    public static ArrayList<CategoryAmountModel> loadIncomeCategories(Context context) {
        ArrayList<CategoryAmountModel> list = new ArrayList<>();
        // Each int in the income_arr resource becomes one entry, with the id's decimal text as its
        // category.
        int[] incomeIds = context.getResources().getIntArray(R.array.income_arr);

        for (int i = 0; i < incomeIds.length; i++) {
            CategoryAmountModel item = new CategoryAmountModel();

            int incomeId = incomeIds[i];
            String incomeIdName = "" + incomeId;
            item.setCategory(incomeIdName);
            // Label and icon strings are looked up by resource name from the id. Income uses the
            // same expense_id_ and icon_expense_id_ name prefixes as the expense list, so an id's
            // strings are shared by both lists.
            item.setSubcategory(UnitOfMeasurementUtils.getStringByName(context, "expense_id_" + incomeId));
            item.setNote(UnitOfMeasurementUtils.getStringByName(context, "icon_expense_id_" + incomeId));
            list.add(item);
        }

        return list;
    }

    public static boolean isNegative(double transactionAmount) {
        // Only values strictly below zero count, so 0, -0.0 and NaN all return false.
        if(transactionAmount<0)
            return true;

        return false;
    }

    public static long toAbsoluteLong(double transactionAmount) {
        // Takes the absolute value first and then truncates toward zero, so -12.9 gives 12.
        long absLong = (long) Math.abs(transactionAmount);
        return absLong;
    }

    /**
     * Loads the expense category list
     *
     * @param context The caller context
     * @return The loaded expense list
     */
    public static ArrayList<CategoryAmountModel> loadExpenseCategories(Context context) {
        ArrayList<CategoryAmountModel> list = new ArrayList<>();
        // Builds entries the same way as loadIncomeCategories, but from the expense_arr resource.
        int[] expenseIds = context.getResources().getIntArray(R.array.expense_arr);

        for (int i = 0; i < expenseIds.length; i++) {
            CategoryAmountModel item = new CategoryAmountModel();

            int expenseId = expenseIds[i];
            String expenseIdName = "" + expenseId;
            item.setCategory(expenseIdName);
            item.setSubcategory(UnitOfMeasurementUtils.getStringByName(context, "expense_id_" + expenseId));
            item.setNote(UnitOfMeasurementUtils.getStringByName(context, "icon_expense_id_" + expenseId));
            list.add(item);
        }

        return list;
    }

    /**
     * To resize the passed view to fit to the ratio of the width of the screen
     * divided by the given width divisor and corresponding height of the passed
     * view as divided by the given
     *
     * @param context                 Calling context
     * @param view                    The view to resize
     * @param widthOfScreenDivisor    The value by which the width of the screen needs to be
     *                                divided to get the desired width of the view
     * @param heightOfToBeResizedView The value by which the desired width is to be divided
     *                                to get the desired height of the view
     * @return The height to which the view was modified
     */
    public static int resizeViewByRatio(Context context, View view, float widthOfScreenDivisor,
                                        float heightOfToBeResizedView) {

        // Width is the screen width divided by widthOfScreenDivisor, and height is that width
        // divided by the ratio. On a 1080 px screen with divisor 1.05, 1028.57 truncates to 1028;
        // ratio 6 then gives a height of 171.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        int computedWidth = (int) (screenWidth / widthOfScreenDivisor);
        int computedHeight = (int) (computedWidth / heightOfToBeResizedView);

        // A view with no parent, or with a parent of another layout type, matches no branch, so
        // its size stays the same, though the computed height is still returned.
        View parent = (View) view.getParent();

        if (parent instanceof RelativeLayout) {
            // The cast assumes the view already has layout params of the parent's own type, which
            // is normal for a view inside that parent.
            RelativeLayout.LayoutParams View_Param = (RelativeLayout.LayoutParams) view.getLayoutParams();
            View_Param.width = computedWidth;
            View_Param.height = computedHeight;
            view.setLayoutParams(View_Param);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams View_Param = (LinearLayout.LayoutParams) view.getLayoutParams();
            View_Param.width = computedWidth;
            View_Param.height = computedHeight;
            view.setLayoutParams(View_Param);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams View_Param = (FrameLayout.LayoutParams) view.getLayoutParams();
            View_Param.width = computedWidth;
            View_Param.height = computedHeight;
            view.setLayoutParams(View_Param);
            view.setLayoutParams(View_Param);

        } else if (parent instanceof Toolbar) {
            // This is the androidx Toolbar imported above, so its own LayoutParams class is needed
            // for the cast.
            Toolbar.LayoutParams View_Param = (Toolbar.LayoutParams) view.getLayoutParams();
            View_Param.width = computedWidth;
            View_Param.height = computedHeight;
            view.setLayoutParams(View_Param);
            view.setLayoutParams(View_Param);
        }

        return computedHeight;
    }

    /**
     * @param timestamp Time in milliseconds
     * @return The formatted date, or an empty string for 0
     */
    public static String formatTimestamp(long timestamp) {
        String strDate = "";
        // A timestamp of 0 means no time and gives an empty string rather than the epoch date.
        if (timestamp == 0) {
            return "";
        }
        Date netDate = (new Date(timestamp));
        // Uses a 12-hour clock with an AM/PM marker. The date is formatted in the device's default
        // time zone, with English month names because of Locale.UK.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy - hh:mm a", Locale.UK);
        try {
            strDate = sdf.format(netDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public static void setBackgroundCompat(Context activityContext, View view, int drawableID) {
        // setBackground was added in JELLY_BEAN; older versions use setBackgroundDrawable with the
        // same drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(CommonUtils.getDrawableCompat(activityContext, drawableID));
        } else {
            view.setBackgroundDrawable(CommonUtils.getDrawableCompat(activityContext, drawableID));
        }
    }

    public static Drawable getDrawableCompat(Context activityContext, int id) {
        // The theme-aware getDrawable overload only exists from API 21; a null theme is passed on
        // newer versions.
        if (Build.VERSION.SDK_INT >= 21) {
            return activityContext.getResources().getDrawable(id, null);
        } else {
            return activityContext.getResources().getDrawable(id);
        }
    }

    public static void hideKeyboard(Activity activity) {
        Logger.debug("CommonUtils", "clearFocus");
        try {
            // The focused view's window token is needed to hide the keyboard; with nothing
            // focused, the method does nothing.
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String escapeNewlines(String message) {
        // A null message throws here. The capacity of 100 is only a starting size, and the builder
        // grows as needed.
        char[] inputChars = message.toCharArray();
        StringBuilder finalString = new StringBuilder(100);
        for (char thisChar : inputChars) {
            switch (thisChar) {
                // A newline becomes the two characters backslash and n. Form feeds and carriage
                // returns are dropped, so "a\r\nb" becomes a, backslash, n, b.
                case '\n':
                    finalString.append("\\n");
                    break;

                case '\f':
                case '\r':
                    break;

                default:
                    finalString.append(thisChar);
                    break;
            }
        }
        return finalString.toString();
    }


    public static String getExceptionMessage(Exception e) {
        String exceptionString = "";
        if (e != null) {

            StackTraceElement[] stackTraceElement = e.getStackTrace();

            // The loop overwrites the result on every frame from the app's own package. The last
            // match, deepest in the array and so the outermost app caller, wins. The format is
            // class>>method>>line>>exception text.
            for (int i = 0; i < stackTraceElement.length; i++) {
                if (stackTraceElement[i].getClassName().startsWith("com.braralor.marketyard")) {
                    exceptionString = stackTraceElement[i].getClassName() + ">>"
                            + stackTraceElement[i].getMethodName() + ">>"
                            + stackTraceElement[i].getLineNumber() + ">>" + e.toString();

                }
            }

            // With no app frame, the cause's stack trace is searched the same way. If that also
            // has none, the result is ">>" followed by the exception text. With no cause at all,
            // it stays empty.
            if (exceptionString.trim().length() == 0 && e.getCause() != null) {
                exceptionString = getStackTraceDescription(e.getCause().getStackTrace()) + ">>" + e.toString();
            }

        } else {
            exceptionString = "Exception is null";
        }

        Logger.error("CommonUtils", "getExceptionMessage: return exceptionString: " + exceptionString);
        return exceptionString;
    }

    private static String getStackTraceDescription(StackTraceElement[] stackTraceElement) {
        Logger.debug("CommonUtils", "getErrorMessageFromStackStrace stackTraceElement: " + stackTraceElement);
        String description = "";
        if (stackTraceElement != null) {

            for (int i = 0; i < stackTraceElement.length; i++) {
                // Uses the same scan as getExceptionMessage, so the outermost app-package frame is
                // kept, without the exception text; the result is empty if no frame matches.
                if (stackTraceElement[i].getClassName().startsWith("com.braralor.marketyard")) {
                    description = stackTraceElement[i].getClassName() + ">>"
                            + stackTraceElement[i].getMethodName() + ">>"
                            + stackTraceElement[i].getLineNumber();

                }
            }

        }

        Logger.debug("CommonUtils", "getErrorMessageFromStackStrace: return description: " + description);
        return description;
    }

    public static void handleProductFailure(Context context, String result){

        // Takes the second to fifth characters of the trimmed result as the error code, so a
        // result whose characters 1 to 4 are "1003" gives code 1003. The result must have at least
        // five characters after trimming.
        String errStr = result.trim().substring(1, 5);
        Logger.debug("CommonUtils", "onPostExecute >> errStr: "+errStr);
        int valueInt = CommonUtils.parseStringToInt(errStr);
        Logger.debug("CommonUtils", "onPostExecute >> valueInt: "+valueInt);
        Logger.debug("CommonUtils", "onPostExecute >> errorCodeArray.contains(valueInt): "+HttpServiceTask.errorCodes.contains(valueInt));
        // Codes outside HttpServiceTask.errorCodes, including 0 from non-numeric text, become
        // 2015. In handleRequestFailure, that code always shows the model's own message in a
        // dialog.
        if(!HttpServiceTask.errorCodes.contains(valueInt)){
            valueInt = 2015; //General Eror
        }
        // The raw result is passed for both message arguments and the action is null, so
        // handleRequestFailure falls back to showing a dialog.
        ErrorModel errorModel = new ErrorModel("CommonUtils", "onGetProductFailure", valueInt, result, result, null, context);
        handleRequestFailure(errorModel);
    }

    public static <T> String  handleApiFailure(ApiResponseModel<T> errorModel, Context context, ErrorModel.ErrorAction errorActionType){
        ErrorModel errModel = null;
        // When the payload is a BaseResponse, its return code is used instead of the HTTP status
        // code, so server error codes take priority. The status message is used in both cases.
        if(errorModel.data!=null && errorModel.data instanceof BaseResponse){
            errModel = new ErrorModel("CommonUtils", "handelRequestFailure", ((BaseResponse) errorModel.data).getReturnCode(), errorModel.statusMessage, "", errorActionType, context);
        }else{
            errModel = new ErrorModel("CommonUtils", "handelRequestFailure", errorModel.statusCode, errorModel.statusMessage, "", errorActionType, context);
        }

        return handleRequestFailure(errModel);

    }

    public static String handleRequestFailure(ErrorModel errorModel){

        String error0RValue ="";

        // A null model is only logged, and the empty default is returned.
        if(errorModel==null){
            Logger.error("CommonUtils", "handelRequestFailure >> errorModel: "+errorModel);
        }else{
            Logger.error("CommonUtils", "handelRequestFailure >> errorModel: "+errorModel.toString());
            int stringId = 0;
            int errorCode = errorModel.getErrorCode();
            ErrorModel.ErrorAction handelRequestFailureEnum = null;
            // A model without an action defaults to showing a dialog.
            if(errorModel.getHandleAction()==null){
                handelRequestFailureEnum = ErrorModel.ErrorAction.SHOW_DIALOG;
            }else{
                handelRequestFailureEnum = errorModel.getHandleAction();
            }

            if(errorCode == 1001){
                stringId = R.string.error_code_1001;
            }else if(errorCode == 1002){
                stringId = R.string.error_code_1002;
            }else if(errorCode == 1003){
                stringId = R.string.error_code_1003;
            }else if(errorCode == 1004){
                stringId = R.string.error_code_1004;
            }else if(errorCode == 1005){
                stringId = R.string.error_code_1005;
            }else if(errorCode == 1006){
                stringId = R.string.error_code_1006;
            }else if(errorCode == 1009){
                stringId = R.string.error_code_1009;
            }else if(errorCode == 1011){
                // Code 1011 clears the action, so nothing is shown. Because no string is set for
                // it, the generic retry message is still returned to the caller.
                handelRequestFailureEnum = null;
            }else if(errorCode == 1012){
                // Codes 2001, 2005, 2006, 2009 and 2014 all map to one connection message; any
                // other unlisted code keeps stringId 0.
                stringId = R.string.error_code_1012;
            }else if(errorCode == 2001 || errorCode == 2006 || errorCode == 2009 || errorCode == 2005 || errorCode == 2014){
                //SAY NETWORK ERROR , UNABLE TO ESTABLISH NETWORK, CHECK YOUR INTERNET AND THE TRY AGAIN
                stringId = R.string.error_code_http_url_connection;
            }

            Context context =  errorModel.getContext();
            // A null context returns "" before anything is shown, whatever the code.
            if(context==null){ //IN CASE THE CALLING ACTIVITY IS PASSED AS NULL, RETURN AN EMPTY STRING
                return "";
            }

            //TO CHECK THE GENERAL ERROR, AND DISPLAY THE MESSAGE
            String errorMessage = "";

            if(stringId!=0){
                errorMessage = context.getResources().getString(stringId);
            }else {
                // Code 2015 shows the model's own message and forces a dialog even when a toast
                // was asked for. Other unmapped codes show the generic retry message with the
                // chosen action.
                if (errorModel.getErrorCode() == 2015) {
                    errorMessage = errorModel.getErrorMessageToShow();
                    handelRequestFailureEnum = ErrorModel.ErrorAction.SHOW_DIALOG;

                } else {
                    errorMessage = context.getResources().getString(R.string.error_please_try_after_some_time);

                }
            }

            //SHOW A TOAST OR A DIALOG AS PER THE ACTION TYPE, NOTHING IF NO ACTION TYPE
            if (handelRequestFailureEnum == ErrorModel.ErrorAction.SHOW_TOAST) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            } else if (handelRequestFailureEnum == ErrorModel.ErrorAction.SHOW_DIALOG){
                DialogModel dm = new DialogModel("", errorMessage, context.getString(R.string.ok), "");
                // The error code is passed as the dialog's request code, with an empty title and a
                // single OK button.
                DialogUtils.showDialogWithRequestCode(context, dm, errorCode);
            }

            Logger.error("CommonUtils", "handelRequestFailure >> stringId: "+stringId);
            Logger.error("CommonUtils", "handelRequestFailure >> errorCodes: "+errorCode);
            Logger.error("CommonUtils", "handelRequestFailure >> errorMessage: "+errorMessage);
            Logger.error("CommonUtils", "handelRequestFailure >> handelRequestFailureEnum: "+handelRequestFailureEnum);
            // The message is returned for every code except 2015, which returns "" even though its
            // dialog was shown.
            if (errorCode != 2015) {
                error0RValue = errorMessage;
            }

        }



        return error0RValue;

    }

    public static void configureWebView(WebView yourWebView) {
        // Turns on JavaScript and lets scripts open windows on their own. It also enables DOM
        // storage, file access and the app cache, and uses a wide viewport so the page's viewport
        // meta tag is honoured.
        WebSettings webSettings = yourWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
    }

    public static float dpToPixels(float sizeInDp, Context context) {
        // The scale is densityDpi divided by the 160 dpi baseline, so on a 480 dpi screen 16 dp
        // becomes 48 px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return sizeInDp * scale;
    }

    public static ImageView buildBannerView(Context context, final AdsBannerModel banner, ImageView imageLoaded, final String tag) {
        ImageView imageView = imageLoaded;
        // A new ImageView spans the width with wrapped height. The view analytics event is logged
        // only when an existing view is passed in.
        if (imageView == null) {
            imageView = new ImageView(context);
            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
        } else {
            AnalyticsTracker.logAddBannerEvent("view|" + tag, banner.getBannerImageName());
        }

        // Bottom banners always use the full screen width and a height of one sixth of it.
        if (banner.getBottomAddBanner()) {
            resizeViewByRatio(context, imageView, 1f, 6.0f);
        } else {
            float imgWidth = 0f;
            float imgHeigth = 0f;
            float widthRatio = 0;

            // The image name is expected to end with _width_height
            try {
                String name = banner.getBannerImageName().trim();

                String[] fileName = name.split("\\.");
                String nameString = fileName[0];
                // The size comes from the last two underscore parts of the file name before the
                // first dot. For "promo_720_120.jpg", 720 by 120 gives a ratio of 6.0. A name
                // without '_' leaves both at zero.
                if (nameString.contains("_")) {
                    String[] strArray = nameString.split("_");
                    imgWidth = CommonUtils.parseStringToInt(strArray[strArray.length - 2]);
                    imgHeigth = CommonUtils.parseStringToInt(strArray[strArray.length - 1]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing, non-numeric or zero size falls back to a ratio of 6. The width is the
            // screen width divided by 1.05 in both cases.
            if (imgWidth > 0 && imgHeigth > 0) {
                widthRatio = imgWidth / imgHeigth;
                Logger.debug("CommonUtils", "getBannerView >> imgWidth  " + imgWidth + "    imgHeigth   " + imgHeigth + "   widthRatio:  " + widthRatio);
                resizeViewByRatio(context, imageView, 1.05f, widthRatio);
            } else {
                resizeViewByRatio(context, imageView, 1.05f, (float) 6.0);
            }
        }

        // The image is loaded from the ad banner URL built from the image name, with a gray leaf
        // drawable as the placeholder.
        ImageUtils.downloadImageWithGlide(context, ApiUrls.getAdBannerUrl(banner.getBannerImageName()), imageView, R.drawable.m_default_gray_leaf_96_np, true, null);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logAddBannerEvent("click|" + tag, banner.getBannerImageName());
                Logger.debug("CommonUtils", "onBannerClick >> " + banner.toString());
                // A big image takes priority over the link. A link containing the store details id
                // for PackageUtils.logTag opens the store; any other link is tried as an in-app
                // deep link.
                if (banner.getBannerBigImageName().trim().length() > 0) {
                    IntentUtils.goToLoadImageActivity(null, context, banner.getBannerBigImageName().trim());
                } else if (banner.getBannerLink().trim().length() > 0) {
                    if (banner.getBannerLink().trim().contains("details?id=" + PackageUtils.logTag)) {
                        IntentUtils.goToPlayStore(null, context, PackageUtils.logTag, banner.getBannerLink().trim());
                    } else if (!isDeepLinkValid(context, banner.getBannerLink().trim())) {
                        IntentUtils.goToWebViewActivity(null, context, banner.getBannerLink().trim(), banner.getBannerLink().trim(), "", "", false);
                    }
                }
            }
        });

        return imageView;
    }

    public static void hideSoftKeyboardCompat(AppCompatActivity activity) {
        //Hide the keyboard if it is being shown for the focused view
        try {
            // Checks for a null activity and for no focused view before calling the input manager;
            // any exception is swallowed.
            if (activity != null && activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void logIntent(Intent printIntent, boolean isNewIntent, String apiMethod) {
        if (printIntent != null) {
            Logger.debug("CommonUtils", "printIntent_" + apiMethod + "_newIntent_" + isNewIntent + ": \n" +
                    "printIntent.getAction(): " + printIntent.getAction() + "\n" +
                    "printIntent.getScheme(): " + printIntent.getScheme() + "\n" +
                    "printIntent.getData(): " + printIntent.getData() + "\n" +
                    "printIntent.getType(): " + printIntent.getType() + "\n" +
                    "printIntent.getDataString(): " + printIntent.getDataString());
            // Prints every extra as key and value. The else-if chain then logs which case applied:
            // extras null, key set null, or empty.
            if (printIntent.getExtras() != null && printIntent.getExtras().keySet() != null && printIntent.getExtras().keySet().size() > 0) {
                Bundle bundle = printIntent.getExtras();
                Set<String> keys = bundle.keySet();

                for (String key : keys) {
                    Logger.debug("CommonUtils", "printIntent_extras: " + key + " == " + bundle.get(key));
                }
            } else if (printIntent.getExtras() == null) {
                Logger.debug("CommonUtils", "printIntent_" + apiMethod + ": getExtras null");
            } else if (printIntent.getExtras().keySet() == null) {
                Logger.debug("CommonUtils", "printIntent_" + apiMethod + ": keySet null");
            } else if (printIntent.getExtras().keySet().size() == 0) {
                Logger.debug("CommonUtils", "printIntent_" + apiMethod + ": keySetSize 0");
            }
        } else {
            Logger.debug("CommonUtils", "printIntent_" + apiMethod + ": intent null");
        }
    }

    /**
     * To create a ActivityLauncherModel model from the deeplink
     * @param context The caller context
     * @param deeplink The deeplink to parse
     * @param fromHandleDeepLink Whether to launch the parsed screen
     * @return The parsed ActivityLauncherModel model or null in case of problem or no screen type in the deeplink
     */
    public static ActivityLauncherModel parseDeepLink( Context context, String deeplink, boolean fromHandleDeepLink) {

        ActivityLauncherModel activityLauncherModel = null;
        // Unregistered parameters are allowed so every query key can be read. Only "url" is
        // registered with the URL-legal sanitizer, so its value keeps the characters a URL needs.
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
        urlQuerySanitizer.setAllowUnregisteredParamaters(true);
        urlQuerySanitizer.registerParameter("url", UrlQuerySanitizer.getUrlLegal());
        urlQuerySanitizer.parseUrl(deeplink);
        Logger.debug("CommonUtils", "handleDeepLink >> deepLink: "+deeplink);

        // Links are parsed only on the app's own host and only when they carry at least one query
        // parameter; anything else returns null.
        if(isAppLinkHost(deeplink) && urlQuerySanitizer.getParameterSet().size() > 0){
            if(urlQuerySanitizer.hasParameter("st")) {
                String screenType = urlQuerySanitizer.getValue("st");
                // A blank screen type, or "dl" in any case, gives no model.
                if(screenType != null && screenType.trim().length() > 0 && !screenType.equalsIgnoreCase("dl")) {
                    activityLauncherModel = new ActivityLauncherModel();
                    activityLauncherModel.setScreenType(screenType);
                    activityLauncherModel.setFromMethod("handleDeepLink");

                    // Each screen type copies only its own parameters, and missing ones become "".
                    // For example, the query st=chat&pid=12&pname=onion gives a chat model with
                    // product id "12" and name "onion". Unknown screen types still give a model
                    // with only the screen type and fromMethod set.
                    if (screenType.equalsIgnoreCase("PD")){
                        activityLauncherModel.setPostId(getParamOrEmpty(urlQuerySanitizer, "id"));
                        activityLauncherModel.setPostType(getParamOrEmpty(urlQuerySanitizer, "type"));
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                        activityLauncherModel.setProductName(getParamOrEmpty(urlQuerySanitizer, "pname"));
                    } else if (screenType.equalsIgnoreCase("searchListing") || screenType.equalsIgnoreCase("searchPost")
                            || screenType.equalsIgnoreCase("addPost") ){
                        activityLauncherModel.setPostType(getParamOrEmpty(urlQuerySanitizer, "type"));
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                        activityLauncherModel.setProductName(getParamOrEmpty(urlQuerySanitizer, "pname"));
                    }  else if (screenType.equalsIgnoreCase("qna") || screenType.equalsIgnoreCase("successStories") || screenType.equalsIgnoreCase("news") || screenType.equalsIgnoreCase("events") || screenType.equalsIgnoreCase("subsidy") || screenType.equalsIgnoreCase("jobs")){
                        activityLauncherModel.setPostId(getParamOrEmpty(urlQuerySanitizer, "id"));
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                    }else if (screenType.equalsIgnoreCase("call")){
                        activityLauncherModel.setMobileNo(getParamOrEmpty(urlQuerySanitizer, "mobno"));
                    }else if (screenType.equalsIgnoreCase("webView")){
                        activityLauncherModel.setTitle(getParamOrEmpty(urlQuerySanitizer, "title"));
                        activityLauncherModel.setDeeplinkUrl(getParamOrEmpty(urlQuerySanitizer, "url"));
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                    }else if (screenType.equalsIgnoreCase("deeplinkToOtherApp") || screenType.equalsIgnoreCase("goToPlayStore")){
                        activityLauncherModel.setPackageName(getParamOrEmpty(urlQuerySanitizer, "pname"));
                        activityLauncherModel.setDeeplinkUrl(getParamOrEmpty(urlQuerySanitizer, "url"));
                    }else if (screenType.equalsIgnoreCase("chat")){
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                        activityLauncherModel.setProductName(getParamOrEmpty(urlQuerySanitizer, "pname"));
                    }else if (screenType.equalsIgnoreCase("whatsAppChat") || screenType.equalsIgnoreCase("contactDialog")) {
                        activityLauncherModel.setMobileNo(getParamOrEmpty(urlQuerySanitizer, "mobno"));
                        activityLauncherModel.setEngDescription(getParamOrEmpty(urlQuerySanitizer, "desc"));
                    }else if (screenType.equalsIgnoreCase("creditDiary")) {
                        activityLauncherModel.setMobileNo(getParamOrEmpty(urlQuerySanitizer, "mobno"));
                        // The amount goes through parseStringToDouble, so a missing or non-numeric
                        // value gives 0.0.
                        String amount = getParamOrEmpty(urlQuerySanitizer, "amount");
                        activityLauncherModel.setAmount(CommonUtils.parseStringToDouble(amount));
                    }else if (screenType.equalsIgnoreCase("mixFeed")) {
                        activityLauncherModel.setPostType(getParamOrEmpty(urlQuerySanitizer, "type"));
                        activityLauncherModel.setPostId(getParamOrEmpty(urlQuerySanitizer, "id"));
                        activityLauncherModel.setProductId(getParamOrEmpty(urlQuerySanitizer, "pid"));
                    }else if (screenType.equalsIgnoreCase("expenseDiary") || screenType.equalsIgnoreCase("addExpense")) {
                        activityLauncherModel.setPostType(getParamOrEmpty(urlQuerySanitizer, "type"));
                    }

                    // Launching happens only after the model is fully filled in; with false, the
                    // model is just returned for the caller to use.
                    if(fromHandleDeepLink){
                        ActivityLauncherUtils.launchScreen(null, context, activityLauncherModel);
                    }

                }
            }
        }
        return activityLauncherModel;
    }

    /**
     * Creates the deeplink from an ActivityLauncherModel
     *
     * @param activityLauncherModel The model object from which to create the deeplink
     * @return The deeplink, pointing to the home screen if no screen type in the model object
     */
    public static String createDeepLink( ActivityLauncherModel activityLauncherModel) {
        // The model must not be null, because it is logged before any check.
        Logger.debug("CommonUtils", "createDeepLink >> model: "+activityLauncherModel.toString());
        StringBuilder deeplink = new StringBuilder(AppConstants.DEEPLINK_PREFIX);

        String screenType = activityLauncherModel.getScreenType();

        if(screenType != null && screenType.trim().length() > 0) {
            // The screen type follows the prefix directly, and each parameter is added as
            // &key=value. A null field is appended as the text "null".
            deeplink.append(screenType);

            if (screenType.equalsIgnoreCase("PD")){
                deeplink.append("&id=" + activityLauncherModel.getPostId());
                deeplink.append("&type=" + activityLauncherModel.getPostType());
                deeplink.append("&pid=" + activityLauncherModel.getProductId());
                deeplink.append("&pname=" + activityLauncherModel.getProductName());
            } else if (screenType.equalsIgnoreCase("searchListing")){
                deeplink.append("&type=" + activityLauncherModel.getPostType());
                deeplink.append("&pid=" + activityLauncherModel.getProductId());
                deeplink.append("&pname=" + activityLauncherModel.getProductName());
            } else if (screenType.equalsIgnoreCase("qna") || screenType.equalsIgnoreCase("successStories") || screenType.equalsIgnoreCase("news") || screenType.equalsIgnoreCase("events") || screenType.equalsIgnoreCase("subsidy") || screenType.equalsIgnoreCase("jobs")){
                deeplink.append("&id=" + activityLauncherModel.getPostId());
            }else if (screenType.equalsIgnoreCase("call")){
                deeplink.append("&mobno=" + activityLauncherModel.getMobileNo());
            }else if (screenType.equalsIgnoreCase("webView")){
                // Only the webView values and the url for deeplinkToOtherApp and goToPlayStore are
                // Uri-encoded. All other values are appended as they are.
                deeplink.append("&title=" + Uri.encode(activityLauncherModel.getTitle()));
                deeplink.append("&url=" + Uri.encode(activityLauncherModel.getDeeplinkUrl()));
                deeplink.append("&pid=" + Uri.encode(activityLauncherModel.getProductId()));
            }else if (screenType.equalsIgnoreCase("deeplinkToOtherApp") || screenType.equalsIgnoreCase("goToPlayStore")){
                deeplink.append("&pname=" + activityLauncherModel.getPackageName());
                deeplink.append("&url=" + Uri.encode(activityLauncherModel.getDeeplinkUrl()));
            }else if (screenType.equalsIgnoreCase("chat")){
                deeplink.append("&pid=" + activityLauncherModel.getProductId());
                deeplink.append("&pname=" + activityLauncherModel.getProductName());
            }else if (screenType.equalsIgnoreCase("whatsAppChat") || screenType.equalsIgnoreCase("contactDialog")) {
                deeplink.append("&mobno=" + activityLauncherModel.getMobileNo());
                deeplink.append("&desc=" + activityLauncherModel.getEngDescription());
            }else if (screenType.equalsIgnoreCase("creditDiary")) {
                // For creditDiary, the mobile number and amount are added only when the number is
                // non-blank; the amount is written as a double, such as 250.0.
                if(activityLauncherModel.getMobileNo()!=null && activityLauncherModel.getMobileNo().trim().length() > 0) {
                    deeplink.append("&mobno=" + activityLauncherModel.getMobileNo());
                    deeplink.append("&amount=" + activityLauncherModel.getAmount());
                }
            }

        }
        else{
            // A model with no screen type produces a link to home. Screen types without a branch
            // here, such as mixFeed or addPost, get the screen type alone.
            deeplink.append("home");
        }

        return deeplink.toString();
    }

    private static boolean isAppLinkHost(String link) {
        // A link with no host, such as a relative path, is rejected; the link itself must not be
        // null because it is trimmed.
        String host = Uri.parse(link.trim()).getHost();
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lower-casing the same on every device. The suffix check includes the
        // leading dot, so only real subdomains of the app host match.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("farmapp.example") || host.endsWith(".farmapp.example");
    }

    public static String getParamOrEmpty( UrlQuerySanitizer urlQuerySanitizer, String key){
        // Missing parameters become "" so model setters never receive null.
        return (urlQuerySanitizer.getValue(key)==null) ? "" : urlQuerySanitizer.getValue(key);
    }

    public static String createNotificationMessage(String title, String message, String imageUrl, String assetId, String profileURL, String profileId, String screenType, String deeplink) {
        String notMsg = null;
        try {
            StringBuilder finalNMsg = new StringBuilder();
            // Non-blank values are added as &&&key=value in a fixed order: title, subTitle,
            // bannerUrl, assetId, profUrl, profId, dl, then st. Values are not escaped.
            if(!CommonUtils.isBlank(title))
                finalNMsg.append("&&&title="+title);
            if(!CommonUtils.isBlank(message))
                finalNMsg.append("&&&subTitle="+message);
            if(!CommonUtils.isBlank(imageUrl))
                finalNMsg.append("&&&bannerUrl="+imageUrl);
            if(!CommonUtils.isBlank(assetId))
                finalNMsg.append("&&&assetId="+assetId);
            if(!CommonUtils.isBlank(profileURL))
                finalNMsg.append("&&&profUrl="+profileURL);
            if(!CommonUtils.isBlank(profileId))
                finalNMsg.append("&&&profId="+profileId);
            if(!CommonUtils.isBlank(deeplink))
                finalNMsg.append("&&&dl="+deeplink);
            if(!CommonUtils.isBlank(screenType))
                finalNMsg.append("&&&st="+screenType);

            notMsg = finalNMsg.toString();
            // The leading separator is swapped for a fixed marker prefix, so title "Hi" and screen
            // type "news" give the marker followed by "title=Hi&&&st=news". If every argument is
            // blank, "" is returned without the marker.
            if(notMsg!=null && notMsg.startsWith("&&&"))
                notMsg = "notifconst_v44" + notMsg.substring(3);

            Logger.debug("CommonUtils", "createNotificationMessage >> "+notMsg);
            return notMsg;
        }catch (Exception error){
            error.printStackTrace();
            return "";
        }
    }


}
