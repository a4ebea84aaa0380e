/*
 * Builds two-part notification texts and language-dialog data from the signed-in user's lid, and
 * switches the app's locale. Each message builder reads the first two characters of the lid from
 * SavedUserDetails and formats an English part. It then adds the "###" marker and a regional part
 * chosen by a switch on that prefix. setLocale updates the resources configuration, stores the
 * chosen code under key "language" in AppPreferences and sets the shared isNonEnglish flag, which
 * getLanguageName uses as its fallback when nothing is stored. getChangeLangModel packs the
 * English and regional choices for a language dialog into the setters of a ProductDetailsModel.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.ProductDetailsModel;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"deprecation"})
public class LangUtils {
  // Process-wide flag, written only by setLocale. It is false when the code is exactly "en" and
  // true for any other code, including a device default other than "en" when setLocale receives an
  // empty name; getLanguageName reads it to pick its fallback.
  public static boolean isNonEnglish = false;

  // Returns the code last saved by setLocale. If none is stored, the fallback is "hi" when
  // isNonEnglish is set and "en" otherwise, so whether setLocale ran first changes what an empty
  // store yields.
  public static String getLanguageName() {
    String languageName = AppPreferences.getInstance().getString("LangUtils", "language", isNonEnglish ? "hi" : "en");
    AppLogger.log("LangUtils", "getLanguageName >> languageName SharedPrefUtils: " + languageName);
    return languageName;
  }

  // Returns "<English text>###<regional text>" for a group post by the current user; group_name
  // fills the English part and serverGroupNamesHINMar the regional part. Example: user "Ravi" and
  // group "Seeds" give "Ravi has posted in Seeds group.###" followed by the regional sentence with
  // Ravi's name. The lid must have at least two characters or substring throws, and prefixes other
  // than "17" and "25" take the default branch.
  public static String buildGroupPostMessage(String group_name, String serverGroupNamesHINMar) {
    // the first two characters of the lid select the regional language of the message
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
    // The English part ends with the "###" marker, and the regional part is appended directly
    // after it with no space.
    String msg = String.format("%1$s has posted in %2$s group.###", SavedUserDetails.getInstance().getFullName(), group_name);

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s %2$s \u0a9c\u0ac2\u0aa5 \u0aae\u0abe\u0a82 \u0aaa\u0acb\u0ab8\u0acd\u0a9f \u0a95\u0ab0\u0acd\u0aaf\u0ac1\u0a82 \u0a9b\u0ac7.", SavedUserDetails.getInstance().getFullName(), serverGroupNamesHINMar);
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 %2$s \u0917\u094d\u0930\u0941\u092a \u092e\u0927\u0947 \u092a\u094b\u0938\u094d\u091f \u0915\u0947\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName(), serverGroupNamesHINMar);
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 %2$s \u0917\u094d\u0930\u0941\u092a \u092e\u0947\u0902 \u092a\u094b\u0938\u094d\u091f \u0915\u093f\u092f\u093e \u0939\u0948 ", SavedUserDetails.getInstance().getFullName(), serverGroupNamesHINMar);
        break;
    }

    return msg;
  }

  // Same layout as buildGroupPostMessage with the user's full name as the only argument: English
  // sentence, "###", then the regional sentence chosen by prefix.
  public static String buildAnswerMessage() {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
    String msg = String.format("%1$s has answered to a question.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a8f\u0a95 \u0aaa\u0acd\u0ab0\u0ab6\u0acd\u0aa8\u0aa8\u0acb \u0a9c\u0ab5\u0abe\u0aac \u0a86\u0aaa\u0acd\u0aaf\u0acb \u0a9b\u0ac7.", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u092a\u094d\u0930\u0936\u094d\u0928\u093e\u091a\u0947 \u0909\u0924\u094d\u0924\u0930 \u0926\u093f\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u0938\u0935\u093e\u0932 \u0915\u093e \u091c\u0935\u093e\u092c \u0926\u093f\u092f\u093e \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Returns a two-element array with the title at index 0 and the body at index 1, each in
  // "English###regional" form. The English body puts amount before name, so name "Ravi", amount
  // "500" and balance "1500" give "You got 500 from Ravi\nBalance Amount: 1500###" followed by the
  // regional text built from the same three values.
  public static String[] buildCreditReceivedNotification(String name, String amount, String balance) {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);

    String title = String.format("Credit Diary: %1$s Added new Entry###", name);
    String body = String.format("You got %2$s from %1$s\nBalance Amount: %3$s###", name, amount, balance);

    switch (lidSubString) {
      case "17":
        title = title + String.format("\u0a89\u0aa7\u0abe\u0ab0 \u0aa1\u0abe\u0aaf\u0ab0\u0ac0: %1$s\u0aa8\u0ab5\u0ac0 \u0a8f\u0aa8\u0acd\u0a9f\u0acd\u0ab0\u0ac0 \u0a95\u0ab0\u0ac0 \u0a9b\u0ac7", name);
        body = body + String.format("%1$s \u0a8f \u0aa4\u0aae\u0aa8\u0ac7 %2$s \u0a86\u0aaa\u0acd\u0aaf\u0ac1\u0a82 \u0a9b\u0ac7\n\u0ab8\u0a82\u0aa4\u0ac1\u0ab2\u0aa8 \u0ab0\u0a95\u0aae: %3$s", name, amount, balance);
        break;
      case "25":
        title = title + String.format("\u0909\u0927\u093e\u0930 \u0921\u093e\u092f\u0930\u0940: %1$s \u0928\u0947 \u0928\u0935\u0940\u0928 \u090f\u0902\u091f\u094d\u0930\u0940 \u091c\u094b\u0921\u0932\u0940 \u0906\u0939\u0947", name);
        body = body + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u0924\u0941\u092e\u094d\u0939\u093e\u0932\u093e %2$s \u0926\u093f\u0932\u0947\n\u0936\u093f\u0932\u094d\u0932\u0915 \u0930\u0915\u094d\u0915\u092e: %3$s", name, amount, balance);
        break;
      default:
        title = title + String.format("\u0909\u0927\u093e\u0930 \u0921\u093e\u092f\u0930\u0940: %1$s \u0928\u0947 \u0928\u0908 \u090f\u0902\u091f\u094d\u0930\u0940 \u0915\u0940 \u0939\u0948", name);
        body = body + String.format("%1$s \u0928\u0947 \u0906\u092a\u0915\u094b %2$s \u0926\u093f\u092f\u093e \u0939\u0948\n\u0936\u0947\u0937 \u0930\u093e\u0936\u093f: %3$s", name, amount, balance);
        break;
    }

    return new String[]{title, body};
  }

  // Same array shape and the same titles as buildCreditReceivedNotification; only the body wording
  // differs, e.g. "You gave 500 to Ravi\nBalance Amount: 1500###" before the regional text.
  public static String[] buildCreditGivenNotification(String name, String amount, String balance) {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);

    String title = String.format("Credit Diary: %1$s Added new Entry###", name);
    String body = String.format("You gave %2$s to %1$s\nBalance Amount: %3$s###", name, amount, balance);

    switch (lidSubString) {
      case "17":
        title = title + String.format("\u0a89\u0aa7\u0abe\u0ab0 \u0aa1\u0abe\u0aaf\u0ab0\u0ac0: %1$s\u0aa8\u0ab5\u0ac0 \u0a8f\u0aa8\u0acd\u0a9f\u0acd\u0ab0\u0ac0 \u0a95\u0ab0\u0ac0 \u0a9b\u0ac7", name);
        body = body + String.format("\u0aa4\u0aae\u0ac7 %1$s \u0aa8\u0ac7 %2$s \u0a86\u0aaa\u0acd\u0aaf\u0acb\n\u0ab8\u0a82\u0aa4\u0ac1\u0ab2\u0aa8 \u0ab0\u0a95\u0aae: %3$s", name, amount, balance);
        break;
      case "25":
        title = title + String.format("\u0909\u0927\u093e\u0930 \u0921\u093e\u092f\u0930\u0940: %1$s \u0928\u0947 \u0928\u0935\u0940\u0928 \u090f\u0902\u091f\u094d\u0930\u0940 \u091c\u094b\u0921\u0932\u0940 \u0906\u0939\u0947", name);
        body = body + String.format("\u0924\u0941\u092e\u094d\u0939\u0940 %1$s \u092f\u093e\u0902\u0928\u093e %2$s \u0926\u093f\u0932\u0947\n\u0936\u093f\u0932\u094d\u0932\u0915 \u0930\u0915\u094d\u0915\u092e: %3$s", name, amount, balance);
        break;
      default:
        title = title + String.format("\u0909\u0927\u093e\u0930 \u0921\u093e\u092f\u0930\u0940: %1$s \u0928\u0947 \u0928\u0908 \u090f\u0902\u091f\u094d\u0930\u0940 \u0915\u0940 \u0939\u0948", name);
        body = body + String.format("\u0906\u092a\u0928\u0947 %1$s \u091c\u0940 \u0915\u094b %2$s \u0926\u093f\u090f\n\u0936\u0947\u0937 \u0930\u093e\u0936\u093f: %3$s", name, amount, balance);
        break;
    }

    return new String[]{title, body};
  }





  // Reply-to-answer message in the same "English###regional" form, built from the current user's
  // full name only; no details of the answer are taken.
  public static String buildAnswerReplyMessage() {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
    String msg = String.format("%1$s has replied to a answer.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a9b\u0ac7 \u0a9c\u0ab5\u0abe\u0aac \u0a86\u0aaa\u0acd\u0aaf\u0acb \u0a9b\u0ac7.", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u0909\u0924\u094d\u0924\u0930\u093e\u0938 \u092a\u094d\u0930\u0924\u093f\u0938\u093e\u0926 \u0926\u093f\u0932\u093e \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u091c\u0935\u093e\u092c \u0926\u093f\u092f\u093e \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Question-like message, using the same prefix switch and name-only formatting as the other
  // builders.
  public static String buildQuestionLikeMessage() {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);

    String msg = String.format("%1$s has liked a question.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a9b\u0ac7 \u0a8f\u0a95 \u0aaa\u0acd\u0ab0\u0ab6\u0acd\u0aa8 \u0a97\u0aae\u0acd\u0aaf\u0acb \u0a9b\u0ac7.", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u092a\u094d\u0930\u0936\u094d\u0928\u093e\u0938 \u0932\u093e\u0908\u0915 \u0915\u0947\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u0938\u0935\u093e\u0932 \u0915\u094b \u0932\u093e\u0908\u0915 \u0915\u093f\u092f\u093e \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Answer-like message in the same "English###regional" form.
  public static String buildAnswerLikeMessage() {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
    String msg = String.format("%1$s has liked a answer.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a9c\u0ab5\u0abe\u0aac \u0a97\u0aae\u0acd\u0aaf\u0acb \u0a9b\u0ac7.", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u0909\u0924\u094d\u0924\u0930\u093e\u0938 \u0932\u093e\u0908\u0915 \u0915\u0947\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u091c\u0935\u093e\u092c \u0915\u094b \u0932\u093e\u0908\u0915 \u0915\u093f\u092f\u093e \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Reply-like message; its default branch produces the same regional text as the default branch
  // of buildAnswerLikeMessage.
  public static String buildReplyLikeMessage() {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
    String msg = String.format("%1$s has liked a reply.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a9b\u0ac7 \u0a8f\u0a95 \u0a9c\u0ab5\u0abe\u0aac \u0a97\u0aae\u0acd\u0aaf\u0acb.", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u092a\u094d\u0930\u0924\u093f\u0938\u093e\u0926\u093e\u0932\u093e \u0932\u093e\u0908\u0915 \u0915\u0947\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u091c\u0935\u093e\u092c \u0915\u094b \u0932\u093e\u0908\u0915 \u0915\u093f\u092f\u093e \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Comment-on-post message in the same "English###regional" form, built from the current user's
  // full name.
  public static String buildCommentMessage() {

    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);
      String msg = String.format("%1$s has commented on a post.###", SavedUserDetails.getInstance().getFullName());

    switch (lidSubString) {
      case "17":
        msg = msg + String.format("%1$s \u0a9b\u0ac7 \u0a8f\u0a95 \u0aaa\u0acb\u0ab8\u0acd\u0a9f \u0aaa\u0ab0 \u0a9f\u0abf\u0aaa\u0acd\u0aaa\u0aa3\u0ac0 \u0a95\u0ab0\u0ac0", SavedUserDetails.getInstance().getFullName());
        break;
      case "25":
        msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u0940 \u090f\u0915\u093e \u092a\u094b\u0938\u094d\u091f\u0935\u0930 \u0915\u092e\u0947\u0902\u091f \u0915\u0947\u0932\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName());
        break;
      default:
        msg = msg + String.format("%1$s \u0928\u0947 \u092a\u094b\u0938\u094d\u091f \u092a\u0930 \u091f\u093f\u092a\u094d\u092a\u0923\u0940 \u0915\u0940 \u0939\u0948.", SavedUserDetails.getInstance().getFullName());
        break;
    }

    return msg;
  }

  // Returns {headline, details}, each in "English###regional" form. saleType selects the wording:
  // "2" sell, "1" buy, "4" rent in, and any other value rent out. saleType must be non-null
  // because equals is called on it. The English headline uses productName, while the regional
  // headline puts locationInHIND in the same slot.
  public static String[] buildAddPostNotification(String saleType, String productName, String locationInHIND, String location, String origin, String quantity, int quantityUnit, String rate, int rateUnit) {
    String lidSubString = SavedUserDetails.getInstance().getLid().substring(0, 2);

    // Unit ids from quantityUnit and rateUnit are looked up in this map; an id missing from it
    // yields null, which string concatenation prints as "null".
    HashMap<Integer, String> units = UnitOfMeasurementUtils.getUnitMap();

    String msg = "";
    if (saleType.equals("2")) {
      msg = String.format("%1$s Wants to Sell %2$s.###", SavedUserDetails.getInstance().getFullName(), productName);

      switch (lidSubString) {
        case "17":
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u0ab5\u0ac7\u0a9a\u0ab5\u0abe \u0aae\u0abe\u0a82\u0a97\u0ac7 \u0a9b\u0ac7 |", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
        case "25":
          msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u093e %2$s \u0935\u093f\u0915\u0924 \u0926\u0947\u0923\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName(), locationInHIND);;
          break;
        default:
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u092c\u0947\u091a\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902 |", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
      }
    } else if (saleType.equals("1")) {
      msg = String.format("%1$s Wants to Buy %2$s.###", SavedUserDetails.getInstance().getFullName(), productName);

      switch (lidSubString) {
        case "17":
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u0a96\u0ab0\u0ac0\u0aa6\u0ab5\u0abe \u0aae\u0abe\u0a82\u0a97\u0ac7 \u0a9b\u0ac7 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
        case "25":
          msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u093e %2$s \u0935\u093f\u0915\u0924 \u0918\u0947\u0923\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName(), locationInHIND);;
          break;
        default:
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u0916\u0930\u0940\u0926\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
      }
    } else if (saleType.equals("4")) {
      msg = String.format("%1$s Wants to Rent In %2$s.###", SavedUserDetails.getInstance().getFullName(), productName);

      switch (lidSubString) {
        case "17":
          msg = msg + String.format("%1$s\u0a9c\u0ac0 %2$s \u0aad\u0abe\u0aa1\u0abe \u0aaa\u0ab0 \u0aae\u0abe\u0a82\u0a97\u0ac7 \u0a9b\u0ac7 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
        case "25":
          msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u093e %2$s \u092d\u093e\u0921\u094d\u092f\u093e\u0928\u0947 \u0918\u0947\u0923\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName(), locationInHIND);;
          break;
        default:
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u0915\u093f\u0930\u093e\u090f \u092a\u0930 \u0932\u0947\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
      }
    } else {
      msg = String.format("%1$s Wants to Rent Out %2$s.###", SavedUserDetails.getInstance().getFullName(), productName);

      switch (lidSubString) {
        case "17":
          msg = msg + String.format("%1$s\u0a9c\u0ac0 %2$s \u0aad\u0abe\u0aa1\u0ac7 \u0a86\u0aaa\u0ab5\u0abe \u0aae\u0abe\u0a82\u0a97\u0ac7 \u0a9b\u0ac7 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
        case "25":
          msg = msg + String.format("%1$s \u092f\u093e\u0902\u0928\u093e %2$s \u092d\u093e\u0921\u094d\u092f\u093e\u0928\u0947 \u0926\u0947\u0923\u0947 \u0906\u0939\u0947.", SavedUserDetails.getInstance().getFullName(), locationInHIND);;
          break;
        default:
          msg = msg + String.format("%1$s\u091c\u0940 %2$s \u0915\u093f\u0930\u093e\u090f \u092a\u0930 \u0926\u0947\u0928\u093e \u091a\u093e\u0939\u0924\u0947 \u0939\u0948\u0902 |.", SavedUserDetails.getInstance().getFullName(), locationInHIND);
          break;
      }
    }

    // The English details use location and the regional details use origin; quantity and rate are
    // built the same way in both. Example: quantity "10" and rate "2000" give "10 " plus the
    // quantity unit name and "₹ 2000/" plus the rate unit name.
    String details = String.format("Location: %1$s\nQuantity:  %2$s\nRate: %3$s###", location, quantity + " " + units.get(quantityUnit), "₹ " + rate + "/" + units.get(rateUnit));

    switch (lidSubString) {
      case "17":
        details = details + String.format("\u0ab8\u0acd\u0aa5\u0abe\u0aa8: %1$s\n\u0a9c\u0aa5\u0acd\u0aa5\u0acb: %2$s\n\u0aa6\u0ab0: %3$s", origin, quantity + " " + units.get(quantityUnit), "₹ " + rate + "/" + units.get(rateUnit));
        break;
      case "25":
        details = details + String.format("\u0938\u094d\u0925\u093e\u0928: %1$s\n\u092a\u094d\u0930\u092e\u093e\u0923: %2$s\n\u0926\u0930: %3$s", origin, quantity + " " + units.get(quantityUnit), "₹ " + rate + "/" + units.get(rateUnit));
        break;
      default:
        details = details + String.format("\u0938\u094d\u0925\u093e\u0928: %1$s\n\u092e\u093e\u0924\u094d\u0930\u093e: %2$s\n\u092e\u0942\u0932\u094d\u092f: %3$s", origin, quantity + " " + units.get(quantityUnit), "₹ " + rate + "/" + units.get(rateUnit));
        break;
    }

    // Index 0 holds the headline and index 1 the details.
    String[] messages = {msg, details};
    AppLogger.log("LangUtils", "notificationAddPost >> " + messages);
    return messages;
  }

  // Applies languageName to the resources of activityBaseContext and returns true only when the
  // locale actually changed. Every other path returns false. fromMethod is used only in the log.
  public static boolean setLocale(Context activityBaseContext, String languageName, String fromMethod) {
    AppLogger.log("LangUtils", "setLocale >> languageCode: " + languageName + " >> fromMethod: " + fromMethod);
    // With no name given, nothing is applied or saved; only isNonEnglish is refreshed from the
    // device's display language, so a device set to "mr" makes it true.
    if (languageName == null || languageName.trim().length() == 0) {
      String defaultLanguageName = "";
      // The Locale.Category.DISPLAY lookup is used from API 24 on; older versions fall back to the
      // single default locale.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        defaultLanguageName = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
      } else {
        defaultLanguageName = Locale.getDefault().getLanguage();
      }

      AppLogger.log("LangUtils", "setLocale >> Locale.getDefault().getLanguage(): " + defaultLanguageName);
      if (defaultLanguageName.equals("en"))
        isNonEnglish = false;
      else
        isNonEnglish = true;

      AppLogger.log("LangUtils", "setLocale >> Locale.getDefault().getLanguage(): return false");
      return false;
    }

    Resources resources = activityBaseContext.getResources();
    Configuration configuration = resources.getConfiguration();
    // get current language
    Locale currentLang;
    // From API 24 the configuration holds a LocaleList whose first entry is the primary locale;
    // older versions expose the deprecated locale field, which the class-level SuppressWarnings
    // covers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      currentLang = configuration.getLocales().get(0);
    } else {
      currentLang = configuration.locale;
    }
    AppLogger.log("LangUtils", "setLocale >> Current language is  : " + currentLang.toString() + " >> Need to set languageName: " + languageName);
    // do action only if current language NOT EQUAL to new language that is required to set
    if (!(currentLang.toString().equals(languageName))) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the new list becomes both the process default and the configuration's locale
        // list, and createConfigurationContext is called on the application instance.
        LocaleList localeList = new LocaleList(new Locale(languageName));
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        activityBaseContext = AppController.getInstance().createConfigurationContext(configuration);
        AppLogger.log("LangUtils", "setLocale >> equal and above 24");
      } else {
        // Below API 24 the single locale is set as the default and on the configuration, and the
        // layout direction follows it from API 17.
        Locale locale = new Locale(languageName);
        Locale.setDefault(locale);
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          configuration.setLayoutDirection(locale);
        }
        AppLogger.log("LangUtils", "setLocale >> below 24");
      }
      // updateConfiguration applies the changed configuration to these Resources with the current
      // display metrics, so later resource lookups through them use the new locale.
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        currentLang = configuration.getLocales().get(0);
      } else {
        currentLang = configuration.locale;
      }
      AppLogger.log("LangUtils", "setLocale >> NEW language is  : " + currentLang);

      // Same rule as the empty-name branch: only the exact code "en" counts as English.
      if (languageName.equals("en"))
        isNonEnglish = false;
      else
        isNonEnglish = true;

      // The code saved here is what getLanguageName returns from then on.
      if (languageName != null && languageName.trim().length() > 0) {
        AppPreferences.getInstance().setString("LangUtils", "language", languageName);
      }

      AppLogger.log("LangUtils", "setLocale >> Current language return true");
      return true;
    } else {
      // When the locale already matches, the name is still saved so the stored preference agrees
      // with the active locale, but isNonEnglish keeps its previous value.
      AppPreferences.getInstance().setString("LangUtils", "language", languageName);
      AppLogger.log("LangUtils", "setLocale >> Current language return false");
      return false;
    }
  }




  // Returns a ProductDetailsModel used as a carrier for language-dialog labels rather than product
  // data; fromScreen is used only in the log. The prefix comes from lid when it has at least two
  // trimmed characters, otherwise from the saved user's lid, otherwise "25". Examples: lid "2204"
  // gives "22" and code "kn"; a null lid with saved lid "1701" gives "17" and "gu"; an unmatched
  // prefix such as "09" gives "hi".
  public static ProductDetailsModel getChangeLangModel(String lid, String fromScreen) {
    AppLogger.log("LangUtils", "getChangeLangModel() called with: lid = [" + lid + "], fromScreen = [" + fromScreen + "]");
    ProductDetailsModel productDetailsModel = new ProductDetailsModel();

    // The default "25" keeps the switch supplied when neither lid is usable; the saved lid needs
    // more than one trimmed character to override it.
    String stateValue = "25";
    if (SavedUserDetails.getInstance().getLid() != null && SavedUserDetails.getInstance().getLid().trim().length() > 1)
      stateValue = SavedUserDetails.getInstance().getLid().substring(0, 2);

    if (lid != null && lid.trim().length() >= 2)
      stateValue = lid.substring(0, 2);

    String stateValueChange = "Change Language";
    String stateValueTitle = "Cancel";
    String stateValueListingId = "Save";

    AppLogger.log("LangUtils", "getChangeLangModel >> selectedState: " + stateValue);

    String saveBtnText = "Save";
    String cancelBtnText = "Cancel";
    String changeLanguage = "Change Language";
    String langSelectedCode = "en";
    String langSelectedText = "English";

    // Only the regional labels and the selected code and name change with the prefix; the English
    // option and English labels set below are fixed.
    switch (stateValue) {
      case "17":
        changeLanguage = "\u0aad\u0abe\u0ab7\u0abe \u0aac\u0aa6\u0ab2\u0acb";
        saveBtnText = "\u0ab8\u0ac7\u0ab5 \u0a95\u0ab0\u0acb";
        cancelBtnText = "\u0ab0\u0aa6 \u0a95\u0ab0\u0acb";
        langSelectedCode = "gu";
        langSelectedText = "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0";
        break;
      case "25":
        changeLanguage = "\u092d\u093e\u0937\u093e \u092c\u0926\u0932\u093e";
        saveBtnText = "\u091c\u0924\u0928 \u0915\u0930\u093e";
        cancelBtnText = "\u0930\u0926\u094d\u0926 \u0915\u0930\u093e";
        langSelectedCode = "mr";
        langSelectedText = "\u092e\u0930\u093e\u0920\u0940";
        break;
      case "22":
        changeLanguage = "\u0cad\u0cbe\u0cb7\u0cc6 \u0cac\u0ca6\u0cb2\u0cbe\u0caf\u0cbf\u0cb8\u0cbf";
        saveBtnText = "\u0c89\u0cb3\u0cbf\u0cb8\u0cbf";
        cancelBtnText = "\u0cb0\u0ca6\u0ccd\u0ca6\u0cc1\u0cae\u0cbe\u0ca1\u0cbf";
        langSelectedCode = "kn";
        langSelectedText = "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1";
        break;
      default:
        changeLanguage = "\u092d\u093e\u0937\u093e \u092c\u0926\u0932\u0947\u0902";
        saveBtnText = "\u0938\u0947\u0935 \u0915\u0930\u0947";
        cancelBtnText = "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902";
        langSelectedCode = "hi";
        langSelectedText = "\u0939\u093f\u0902\u0926\u0940";
        break;
    }

    // The setter names do not match their contents: listingId, title and category receive the
    // English "Save", "Cancel" and "Change Language" labels held in the stateValue variables.
    productDetailsModel.setListingId(stateValueListingId);
    productDetailsModel.setTitle(stateValueTitle);
    productDetailsModel.setCategory(stateValueChange);

    // price and location carry the fixed English option code and its display name.
    productDetailsModel.setPrice("en");
    productDetailsModel.setLocation("English");

    // unit, description and contactName carry the regional Save, Cancel and dialog-title labels.
    productDetailsModel.setUnit(saveBtnText);
    productDetailsModel.setDescription(cancelBtnText);
    productDetailsModel.setContactName(changeLanguage);

    // image and phone carry the regional option's code and display name, e.g. "mr" for prefix
    // "25".
    productDetailsModel.setImage(langSelectedCode);
    productDetailsModel.setPhone(langSelectedText);

    return productDetailsModel;
  }
}
