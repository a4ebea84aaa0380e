/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics,
 * play-services-analytics), whose implementation no registry serves. Only the members the app
 * calls; hits are written to the log, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits; the screen name set last goes with every later hit.
 */
public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d("Tracker", "hit: " + hit);
    }
}
