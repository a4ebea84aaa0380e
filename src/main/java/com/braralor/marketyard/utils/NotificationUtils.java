/*
 * Builds and posts a notification from an ActivityLauncherModel. fetchIconAndNotify downloads the
 * profile image, IconCallback rounds it and downloads the banner, and PictureCallback calls
 * showNotification with both bitmaps. showNotification also stores the model in the notification
 * database, raises the saved notification count, and routes a tap to MixFeedActivity with the
 * model as an extra. Notification ids and PendingIntent request codes come from one stored counter
 * that cycles from 1 to 5.
 */
package com.braralor.marketyard.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.request.BitmapDownloadTask;

public class NotificationUtils {

    /**
     * Only starts the profile download; the notification appears after both downloads report back.
     * The profile URL is trimmed, so it must not be null.
     */
    public static void fetchIconAndNotify(final Context context, ActivityLauncherModel activityLauncherModel, String _FromMethod) {
        AppLogger.debug("NotificationUtils", "ActivityLauncherModel: "+activityLauncherModel.toString());
        new BitmapDownloadTask(activityLauncherModel.getProfileImgUrl().trim(), new IconCallback(context, activityLauncherModel, _FromMethod)).execute();
    }

    /**
     * Returns whether notifications are enabled for the app, read after posting; notify is called
     * either way.
     */
    public static boolean showNotification(final Context context, ActivityLauncherModel activityLauncherModel, Bitmap notificationLargeBitmap, Bitmap profileImageBitmap, String fromMethod) {
        AppLogger.debug("NotificationUtils", "GCM >> SendNotification");
        String channelId = "myasl";
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.app_logo_status_bar_white); // Status bar icon
            notificationBuilder.setColor(Color.parseColor("#FF5722"));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.app_logo_status_bar);
        }
        notificationBuilder.setDefaults(1);
        notificationBuilder.setPriority(1);
        notificationBuilder.setContentTitle(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Content title
        notificationBuilder.setContentText((CharSequence)(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle()))); // Content text
        // Without a profile bitmap, the app logo resource becomes the large icon.
        if (profileImageBitmap == null) {
            profileImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
            notificationBuilder.setLargeIcon(profileImageBitmap); // Profile icon
        } else {
            notificationBuilder.setLargeIcon(profileImageBitmap); // Profile icon
        }

        // Notification Text Style
        androidx.core.app.NotificationCompat.BigTextStyle textStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        textStyle.setBigContentTitle(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Title
        textStyle.bigText(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle())); // Content text
        notificationBuilder.setStyle(textStyle);

        // Notification Big Picture Style picture from url
        if (notificationLargeBitmap != null) {
            // A banner replaces the big-text style set above, since setStyle keeps the last style
            // given.
            androidx.core.app.NotificationCompat.BigPictureStyle bigPictureStyle = new androidx.core.app.NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Title
            bigPictureStyle.setSummaryText(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle())); // Content text
            bigPictureStyle.bigPicture(notificationLargeBitmap); // picture
            notificationBuilder.setStyle(bigPictureStyle);
        }
        // One timestamp serves both the stored row and the notification's when-time.
        long notificationTimeStamp = System.currentTimeMillis();
        activityLauncherModel.setTimeStamp(notificationTimeStamp);

        NotificationDbMethods notificationDbMethods = new NotificationDbMethods(context);
        notificationDbMethods.openWritableDatabase();
        // The model is inserted before the intent is built, so the row id returned by
        // insertNotification travels with it to MixFeedActivity.
        activityLauncherModel.setColId(notificationDbMethods.insertNotification(activityLauncherModel));

        // The saved count is read, raised by one and written back for every notification shown.
        SavedUserDetails appSession = SavedUserDetails.getInstance();
        int currentNotiCount = appSession.getNotificationCount();
        AppLogger.debug("NotificationUtils", "Notification count : " + currentNotiCount);
        currentNotiCount++;
        AppLogger.debug("NotificationUtils", "Notification count : " + currentNotiCount);
        appSession.setNotificationCount(currentNotiCount);

        Intent intent = new Intent(context, MixFeedActivity.class);
        intent.putExtra("activityLauncherMOdel", activityLauncherModel);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The stored code cycles from 1 to 5: a stored 6 resets to 1, and the next value is saved.
        // Example: a stored 5 gives code 5 and saves 6, so the next call uses 1. The same number
        // is the notify id, so a sixth notification replaces the first, and FLAG_UPDATE_CURRENT
        // swaps in the new extras for that request code.
        int current_request_code = AppPreferences.getInstance().getInt("NotificationUtils", "notification_request_code", 1);
        if (current_request_code > 5)
            current_request_code = 1;
        AppPreferences.getInstance().setInt("NotificationUtils", "notification_request_code", current_request_code + 1);

        PendingIntent resultIntent = PendingIntent.getActivity(context,
                current_request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultIntent);

        notificationBuilder.setTicker(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); //Ticker text
        notificationBuilder.setAutoCancel(true); // set notification auto cancel true for dismiss on click
        notificationBuilder.setWhen(notificationTimeStamp); // Time stamp

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Oreo channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel must exist before posting. Creating it again with
            // the same id keeps the existing channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channelDescription");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        boolean notificationsEnabled = androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        AppLogger.debug("NotificationUtils", "GCM >> notificationsEnabled: " + notificationsEnabled);
        notificationManager.notify(current_request_code, notificationBuilder.build());

        return notificationsEnabled;
    }
}
