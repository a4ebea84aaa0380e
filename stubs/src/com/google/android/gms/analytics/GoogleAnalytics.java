/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics,
 * play-services-analytics), whose implementation no registry serves. Only the members the app
 * calls; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics library, one per app.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Sets how often, in seconds, collected hits would be dispatched.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    /**
     * Creates a tracker configured from the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        // The configResId is ignored and a bare Tracker is returned, unlike the library, which
        // configures the tracker from that XML resource.
        return new Tracker();
    }
}
