/*
 * Reacts to an instance ID token refresh by starting MyRegistrationIntentService, which fetches a
 * fresh GCM token and sends it to the server.
 */
package com.braralor.marketyard.gcm;

import android.content.Intent;

import com.braralor.marketyard.utils.Logger;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIdListenerService extends InstanceIDListenerService {
    private final static String LOG_TAG = "MyInstanceIdListenerService";
    @Override
    public void onTokenRefresh() {
        Logger.log(LOG_TAG, "GCM >> onTokenRefresh");
        Intent intent = new Intent(this, MyRegistrationIntentService.class);
        startService(intent);
    }
}
