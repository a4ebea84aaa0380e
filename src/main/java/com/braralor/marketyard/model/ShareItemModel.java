/*
 * Describes one app offered as a share target: display name, icon, package name, a share-image
 * flag and an Intent. The name, icon and package name have setters, and toString prints all five
 * fields.
 */
package com.braralor.marketyard.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ShareItemModel {
    private String appName = "";
    /**
     * appIcon stays null until setAppIcon is called, and toString then prints "null" for it.
     */
    private Drawable appIcon;
    private boolean shareProdImage;
    private String appPackageName = "";
    private Intent intent;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    @Override
    public String toString() {
        return "ShareItemModel{"
                + "appName='" + appName + '\''
                + ", appIcon=" + appIcon
                + ", shareProdImage=" + shareProdImage
                + ", appPackageName='" + appPackageName + '\''
                + ", intent=" + intent
                + '}';
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

}
