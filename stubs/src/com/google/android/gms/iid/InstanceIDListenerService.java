/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService (legacy Google Cloud
 * Messaging, play-services-gcm), which no registry serves. Only the members the app uses.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when the instance ID tokens must be fetched again: each start of the service is
 * one such notice.
 */
public class InstanceIDListenerService extends Service {

    public InstanceIDListenerService() {
    }

    /**
     * Called when the tokens have to be refreshed; the default does nothing.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is called for every start, whatever the intent, whereas the library calls it only
        // for a token-refresh notice.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
