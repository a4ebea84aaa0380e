/*
 * Sets up process-wide state at application startup: it enables MultiDex, publishes itself as a
 * static singleton, copies the server base URL from resources into ApiUrls, and starts analytics.
 * It also holds banner groups supplied through setBannerList and hands out one group per getter by
 * fixed index: 0 slider, 1 top, 2 middle, 3 general, 4 ads. Each getter returns null rather than
 * an empty list when nothing is available.
 */
package com.braralor.marketyard.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AppController extends Application {

    /**
     * Static strings shared across the process. They start empty and are neither read nor written
     * in this class.
     */
    public static String pendingNotification = "";
    public static String pendingDeepLink = "";
    /**
     * Assigned in onCreate, so getInstance returns null before that runs.
     */
    private static AppController instance;
    private ArrayList<ArrayList<AdsBannerModel>> bannerGroups;
    private Tracker tracker;

    public static AppController getInstance() {
        return instance;
    }

    public void setBannerList(ArrayList<ArrayList<AdsBannerModel>> bannerGroups) {
        this.bannerGroups = bannerGroups;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // from the start.
        MultiDex.install(this);
    }

    public ArrayList<AdsBannerModel> getSliderBanners() {
        if (bannerGroups != null) {
            // Group 0 is checked only for being empty, while groups 1 to 4 are also checked for
            // null.
            return bannerGroups.get(0).size() > 0 ? bannerGroups.get(0) : null;
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls build a single tracker, and later calls return the
     * cached one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            // Queued hits are dispatched every 10 seconds.
            ga.setLocalDispatchPeriod(10);
            tracker = ga.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public ArrayList<AdsBannerModel> getMiddleBanners() {
        if (bannerGroups != null) {
            return bannerGroups.get(2) != null && !bannerGroups.get(2).isEmpty() ? bannerGroups.get(2)
                    : null;
        }
        return null;
    }

    public ArrayList<AdsBannerModel> getAdsBanners() {
        if (bannerGroups != null) {
            return bannerGroups.get(4) != null && !bannerGroups.get(4).isEmpty() ? bannerGroups.get(4)
                    : null;
        }
        return null;
    }

    public ArrayList<AdsBannerModel> getBanners() {
        if (bannerGroups != null) {
            return bannerGroups.get(3) != null && !bannerGroups.get(3).isEmpty() ? bannerGroups.get(3)
                    : null;
        }
        return null;
    }

    public ArrayList<AdsBannerModel> getTopBanners() {
        if (bannerGroups != null) {
            return bannerGroups.get(1) != null && !bannerGroups.get(1).isEmpty() ? bannerGroups.get(1)
                    : null;
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("AppController", "onConfigurationChanged >> ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("", "application >> 71 >> 7.0.1");
        // instance and baseUrl are set before the rest of startup, so anything started afterwards
        // sees both.
        instance = this;
        ApiUrls.baseUrl = getString(R.string.base_url);
        try {
            // A WebView is created and destroyed at once. Any exception from this is printed and
            // startup continues.
            WebView webView = new WebView(this);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.initialize();
    }

    public ArrayList<ArrayList<AdsBannerModel>> getBannerList() {
        return bannerGroups;
    }
}
