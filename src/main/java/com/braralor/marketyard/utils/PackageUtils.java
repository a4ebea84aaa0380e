/*
 * Checks whether a package is installed and launches an app by package name, and holds a fixed
 * list of eight package names.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PackageUtils {

    /*
        WhatsApp : com.whatsapp
        Telegram : org.telegram.messenger
        Instagram : com.instagram.android
        FacebookMessenger : com.facebook.orca
        Facebook : com.facebook.katana
        Gmail : com.google.android.gm
     */
    public static String logTag = AppConstants.APP_TAG;
    private static final String[] SOCIAL_APP_PACKAGES = {
            "com.whatsapp", "com.whatsapp.w4b", "com.facebook.katana", "org.telegram.messenger", "com.instagram.android",
            "com.google.android.talk", "com.google.android.gm", "com.facebook.orca" };

    /**
     * A fixed-size list view over the array; add or remove throws UnsupportedOperationException.
     */
    public static final List<String> SOCIAL_APP_PACKAGE_LIST = Arrays.asList(SOCIAL_APP_PACKAGES);

    /**
     * Returns true when the package manager finds the package and false when it throws
     * NameNotFoundException; other exceptions propagate.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        AppLogger.debug("PackageUtils", "isAppInstalled >> " + packageName);
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            AppLogger.debug("PackageUtils", "isAppInstalled >> appInfo for:" + packageName + " : " + appInfo.toString());
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.debug("PackageUtils", "isAppInstalled >> " + packageName + " : not installed");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any failure, including a package with no launch intent, is caught and only logged, so the
     * caller gets no signal that nothing opened.
     */
    public static void launchApp(Context context, String packageName) {
        AppLogger.debug("PackageUtils", "launchApp >> " + packageName);
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("PackageUtils", "launchApp >> EXCEPTION for packagename: " + packageName);
        }
    }


}
