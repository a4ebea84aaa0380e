/*
 * Fetches a GCM registration token and registers it with the app's server, along with the saved
 * user's id, pin number and mobile number and the app's version code. It runs on the IntentService
 * worker thread whenever started, as MyInstanceIdListenerService does on token refresh. The
 * handler's listener reports the outcome, and only a success sets the KEY_TOKEN_REGISTERED flag in
 * AppPreferences.
 */
package com.braralor.marketyard.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.braralor.marketyard.R;
import com.braralor.marketyard.request.GcmTokenRegistrationHandler;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AppPreferences;
import com.google.android.gms.iid.InstanceID;

public class MyRegistrationIntentService extends IntentService {
    private final static String LOG_TAG = "MyRegistrationIntentService";

    /**
     * The no-argument constructor lets the system create the service from its manifest entry.
     */
    public MyRegistrationIntentService() {
        super(LOG_TAG);
    }

    public MyRegistrationIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(LOG_TAG, "GCM >> onHandleIntent");

        try {

            int clientVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Logger.log(LOG_TAG, "GCM >> onHandleIntent >> clientVersionCode: " + clientVersionCode);

            com.google.android.gms.iid.InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network work, which is why it runs here on the worker thread
            // rather than on the main thread.
            String registrationToken = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
			Logger.log(LOG_TAG, "GCM >> onHandleIntent >> GCM Registration Token received: " + (registrationToken != null));
            // A null or blank token sends nothing and is only logged.
            if (registrationToken != null && registrationToken.trim().length() > 0) {
                SavedUserDetails appSession = SavedUserDetails.getInstance();

                GcmTokenRegistrationHandler registrationRequest = new GcmTokenRegistrationHandler(appSession.getUid(), appSession.getPinNo(), appSession.getMobileNo(), registrationToken, clientVersionCode, new GcmTokenRegistrationHandler.GcmRegistrationListener() {

                    @Override
                    public void onResult(boolean registrationSuccessful, String errorMessageToLog, String userId) {
                        Logger.log(LOG_TAG, "GCM >> onRegistrationServiceResponse >> registrationSuccessful: " + registrationSuccessful + " >> errorMessageToLog: " + errorMessageToLog);
                        if (registrationSuccessful) {
                            AppPreferences.getInstance().setBoolean(LOG_TAG, "KEY_TOKEN_REGISTERED", true);
                        }
                    }
                });

            } else {
                Logger.log(LOG_TAG, "GCM >> onHandleIntent >> else condition");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "GCM >> onHandleIntent >> Failed to complete token refresh");
        }
    }
}
