/*
 * Shows a grid of share targets built from the installed apps. A tap builds the share text with a
 * tagged link and sends it to that app, or to the system chooser. onCreate reads the ShareModel
 * from the "share_model" extra and closes at once without it. onShareClick passes the tapped
 * item's label and that model to generateDynamicLink, whose callback builds and starts the intent.
 * getAppIcon, getAppLabel and generateDynamicLink are static and take a Context, so other screens
 * can call them without this activity.
 */
package com.braralor.marketyard.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.ShareItemModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.PackageUtils;

import app.adapter.ShareAdapter;
import app.ui.callback.ResultCallback;

import java.util.ArrayList;

/**
 * Sharing screen: a grid of the installed messaging and social apps (PackageUtils) plus "More" for
 * any other app. The chosen app gets the share model's text with its tagged deep link, and its
 * image when there is one. The static helpers also serve the credit diary's WhatsApp reminder.
 */
public class ShareActivity extends BaseActivity implements ShareAdapter.ShareListener {

    /**
     * Set once in onCreate and non-null afterwards, since the screen finishes when the extra is
     * missing.
     */
    private ShareModel shareModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setToolbarTitle(R.string.share);
        hideAds();
        shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
        if (shareModel == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvShareText)).setText(shareModel.getExtraText());
        RecyclerView shareRecycler = findViewById(R.id.rvShareApps);
        // Four tiles per row.
        shareRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        shareRecycler.setAdapter(new ShareAdapter(buildShareItems(context), this));
    }

    @Override
    public void refreshContent() {

    }

    /**
     * The installed apps of PackageUtils.SOCIAL_APP_PACKAGE_LIST in that order, then "More" (no
     * package), which opens the system chooser.
     */
    private static ArrayList<ShareItemModel> buildShareItems(Context context) {
        ArrayList<ShareItemModel> items = new ArrayList<>();
        for (String packageName : PackageUtils.SOCIAL_APP_PACKAGE_LIST) {
            if (PackageUtils.isAppInstalled(context, packageName)) {
                ShareItemModel item = new ShareItemModel();
                item.setAppPackageName(packageName);
                item.setAppName(getAppLabel(context, packageName));
                item.setAppIcon(getAppIcon(context, packageName));
                items.add(item);
            }
        }
        // No package name is set on this item, and onShareClick calls trim on the package name, so
        // this tile relies on the model returning an empty string for it.
        ShareItemModel more = new ShareItemModel();
        more.setAppName(context.getString(R.string.more));
        more.setAppIcon(ContextCompat.getDrawable(context, android.R.drawable.ic_menu_share));
        items.add(more);
        return items;
    }

    @Override
    public void onShareClick(final ShareItemModel shareItem) {
        Logger.info("ShareActivity", "onShareClick >> " + shareItem);
        generateDynamicLink(context, shareItem.getAppName(), shareModel, new ResultCallback() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, result);
                String imageUri = shareModel.getImageUri();
                if (imageUri != null && imageUri.trim().length() > 0) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                    // Lets the receiving app read the image's content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // A package sends the intent straight to that app; an empty one, the More tile,
                // wraps it in the chooser instead.
                if (shareItem.getAppPackageName().trim().length() > 0) {
                    intent.setPackage(shareItem.getAppPackageName());
                } else {
                    intent = Intent.createChooser(intent, getString(R.string.share));
                }
                // The event is logged before the launch, so it is recorded even when startActivity
                // then fails.
                AnalyticsTracker.logShareEvent(shareModel.getShareModuleText(), shareItem.getAppName());
                try {
                    // finish runs only when the launch succeeds, so on failure the user stays on
                    // the grid and sees a toast.
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.error_please_try_after_some_time));
                }
            }
        });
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
        // Without a link of its own, the share points at the screen its module names.
        if (deepLink == null || deepLink.trim().length() == 0) {
            ActivityLauncherModel launcherModel = new ActivityLauncherModel();
            launcherModel.setScreenType(shareModel.getScreenType());
            deepLink = CommonUtils.createDeepLink(launcherModel);
        }
        // When the link is still null or blank at this point, only the plain text is sent.
        if (deepLink != null && deepLink.trim().length() > 0) {
            // Uri.Builder encodes each value, so labels with spaces are safe in the query, and the
            // three parameters are appended after any query the link already has.
            String link = Uri.parse(deepLink).buildUpon()
                    .appendQueryParameter("utm_source", appLabel)
                    .appendQueryParameter("utm_medium", shareModel.getShareModuleText())
                    .appendQueryParameter("utm_content", shareModel.getUtmContentWithVersion())
                    .build().toString();
            text = text + "\n" + link;
        }
        // The callback runs before this method returns; there is no background work.
        callback.onResult(text);
    }
}
