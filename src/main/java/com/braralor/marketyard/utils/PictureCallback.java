/*
 * Last step of the notification image chain: holds the rounded profile icon from IconCallback and,
 * once the banner arrives, shows the notification.
 */
package com.braralor.marketyard.utils;

import android.graphics.Bitmap;

import com.braralor.marketyard.request.BitmapDownloadTask;

class PictureCallback implements BitmapDownloadTask.BitmapListener {

    final IconCallback iconCallback;
    final Bitmap iconBitmap;

    PictureCallback(IconCallback iconCallback, final Bitmap iconBitmap) {
        this.iconCallback = iconCallback;
        this.iconBitmap = iconBitmap;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The banner becomes the big picture and the icon the large icon; the returned enabled
        // flag is not used here.
        NotificationUtils.showNotification(iconCallback.context, iconCallback.model, bitmap, iconBitmap, iconCallback.fromMethod);
    }
}
