/*
 * Registers a Firebase token for the logged-in user on the IntentService worker thread.
 * onHandleIntent takes the token from the token extra, or, when that is absent or blank, fetches
 * one synchronously from FirebaseInstanceId for the configured sender id. It then passes the token
 * to registerToken with a label naming its source. registerToken reads the app's version code and,
 * only for a non-blank token and a logged-in user, builds a GcmTokenRegistrationHandler whose
 * listener stores a registered flag in AppPreferences on success.
 */
package com.braralor.marketyard.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.GcmTokenRegistrationHandler;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class MyTokenRegistrationIntentService extends IntentService {

    public MyTokenRegistrationIntentService() {
        super("MyTokenRegistrationIntentService");
    }

    private void registerToken(String token, String fromMethod) {
        Logger.log("MyTokenRegistrationIntentService", "GCM >> registerToken >> GCM Registration Token: " + token);
        Logger.log("MyTokenRegistrationIntentService", "GCM >> registerToken >> fromMethod: " + fromMethod);

        final PackageManager manager = getPackageManager();
        // Stays 0 when the package lookup fails, and that 0 is then sent with the token.
        int clientVersionCode = 0;
        try {
            final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            clientVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        Logger.log("MyTokenRegistrationIntentService", "GCM >> registerToken >> clientVersionCode: " + clientVersionCode);

        // Needs both a non-blank token and a logged-in user; otherwise nothing is built and only a
        // log line is written.
        if (token != null && token.trim().length() > 0 && SavedUserDetails.getInstance().isLoggedIn()) {
            final SavedUserDetails savedUserDetails = SavedUserDetails.getInstance();
            // The handler gets the saved uid, pin number and mobile number together with the token
            // and version code.
            final GcmTokenRegistrationHandler tokenRegistrationServiceHandler = new GcmTokenRegistrationHandler(savedUserDetails.getUid(),
                    savedUserDetails.getPinNo(), savedUserDetails.getMobileNo(), token, clientVersionCode,
                    new GcmTokenRegistrationHandler.GcmRegistrationListener() {
                        @Override
                        public void onResult(boolean registeredSuccessfully, String errorCode, String errorMessageToDisplay) {
                            Logger.log("MyTokenRegistrationIntentService", "GCM >> onRegistrationServiceResponse >> " +
                                    "registrationSuccessful: " + registeredSuccessfully + " >> errorMessageToLog: " + errorCode);
                            // Only a successful result writes KEY_TOKEN_REGISTERED; a failure
                            // leaves any earlier stored value as it was.
                            if (registeredSuccessfully) {
                                AppPreferences.getInstance().setBoolean("MyTokenRegistrationIntentService", "KEY_TOKEN_REGISTERED", true);
                            }
                        }
                    });
        } else {
            Logger.log("MyTokenRegistrationIntentService", "GCM >> onHandleIntent >> else condition");
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.log("MyTokenRegistrationIntentService", "GCM >> onHandleIntent");
        String token = null;
        if (intent != null) {
            token = intent.getStringExtra("token");
        }
        // A blocking getToken call works here because IntentService runs onHandleIntent off the
        // main thread. On IOException the token stays null, and registerToken then logs and skips
        // registration.
        if (token == null || token.trim().length() == 0) {
            try {
                token = FirebaseInstanceId.getInstance().getToken(getString(R.string.gcm_defaultSenderId), FirebaseMessaging.INSTANCE_ID_SCOPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            registerToken(token, "tempToken");
        } else {
            registerToken(token, "intentToken");
        }
    }

}
