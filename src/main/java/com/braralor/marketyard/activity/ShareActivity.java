package com.braralor.marketyard.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.braralor.marketyard.model.ShareModel;

import app.ui.callback.ResultCallback;

/**
 * Sharing screen (issue 13). For now only its static helpers, used by the credit diary's WhatsApp
 * reminder: the icon and label of an installed app, and the share text with its tagged link.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshContent() {

    }

    /**
     * The launcher icon of the package, or null when it is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The label of the package, or "" when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hands the share text to the callback: the model's text followed by its deep link, tagged
     * with the app it is shared through, the module and the utm content.
     */
    public static void generateDynamicLink(Context context, String appLabel, ShareModel shareModel, ResultCallback callback) {
        String text = shareModel.getExtraText();
        String deepLink = shareModel.getDeepLinkUrl();
        if (deepLink != null && deepLink.trim().length() > 0) {
            String link = Uri.parse(deepLink).buildUpon()
                    .appendQueryParameter("utm_source", appLabel)
                    .appendQueryParameter("utm_medium", shareModel.getShareModuleText())
                    .appendQueryParameter("utm_content", shareModel.getUtmContentWithVersion())
                    .build().toString();
            text = text + "\n" + link;
        }
        callback.onResult(text);
    }
}
