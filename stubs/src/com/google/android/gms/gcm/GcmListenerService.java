/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (legacy Google Cloud Messaging,
 * play-services-gcm), which no registry serves. Only the members the app uses.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Service that receives downstream messages. A message arrives as the extras of the intent the
 * service is started with; the "from" extra names the sender and the other extras are the data.
 */
public abstract class GcmListenerService extends Service {

    public GcmListenerService() {
    }

    /**
     * Called for each message received; the default does nothing.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            // This is called on the main thread, directly from onStartCommand, unlike the library,
            // which hands each message to a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
