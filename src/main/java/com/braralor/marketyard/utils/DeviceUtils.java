/*
 * Reads the device's ANDROID_ID secure setting through the application context held by
 * AppController, and returns it unchanged after logging it.
 */
package com.braralor.marketyard.utils;

import android.provider.Settings;

import com.braralor.marketyard.application.AppController;

public class DeviceUtils {

    public static String getAndroidId() {
        Logger.info("DeviceUtils","getAndroidId");
        String androidId = Settings.Secure.getString(AppController.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.info("DeviceUtils","getAndroidId >> androidId: " + androidId);
        return androidId;
    }
}
