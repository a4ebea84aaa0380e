/*
 * Decides whether to start the token registration service for a push token, based on a stored
 * registered flag and the login state.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.Intent;

import com.braralor.marketyard.gcm.MyTokenRegistrationIntentService;

public class GcmTokenUtils {

    public static void startTokenRegistrationService(Context context, String token, String fromMethod) {
        AppLogger.debug("IntentServiceUtils", "startTokenRegistrationService() token = [" + token + "], fromMethod = [" + fromMethod + "]");
        // A fresh token from onNewToken clears the flag so the token is sent again. fromMethod
        // must not be null because equalsIgnoreCase is called on it.
        if (fromMethod.equalsIgnoreCase("onNewToken")) {
            AppPreferences.getInstance().setBoolean("IntentServiceUtils", "KEY_TOKEN_REGISTERED", false);
        }
        boolean tokenRegistered = AppPreferences.getInstance().getBoolean("IntentServiceUtils", "KEY_TOKEN_REGISTERED", false);
        SavedUserDetails appSession = SavedUserDetails.getInstance();
        AppLogger.debug("IntentServiceUtils", "registerGcmToken >> tokenRegistered: " + tokenRegistered);
        // A logged-out user gets no service start, even when the flag has just been cleared.
        if (!tokenRegistered && appSession.isLoggedIn()) {
            Intent intent = new Intent(context, MyTokenRegistrationIntentService.class);
            intent.putExtra("token", token);
            context.startService(intent);
        }
    }
}
