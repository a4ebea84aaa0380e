/*
 * First step of the notification image chain: receives the downloaded profile image, turns it into
 * a 50dp circle and starts the banner download, whose PictureCallback then shows the notification.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.request.BitmapDownloadTask;

final class IconCallback implements BitmapDownloadTask.BitmapListener {
    final Context context;
    final ActivityLauncherModel model;
    final String fromMethod;

    IconCallback(Context context, ActivityLauncherModel model, String fromMethod) {
        this.context = context;
        this.model  = model;
        this.fromMethod = fromMethod;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        Bitmap circleBitmap = null;
        // A null download leaves circleBitmap null, and showNotification then uses the app logo as
        // the large icon.
        if (bitmap != null) {
            circleBitmap = ImageUtils.getScaledCircleBitmap(bitmap, (int) CommonUtils.dpToPixels(50.0F, context), (int) CommonUtils.dpToPixels(50.0F, context));
        }
        new BitmapDownloadTask(model.getBannerImgUrl().trim(), new PictureCallback(IconCallback.this, circleBitmap)).execute();
    }
}
