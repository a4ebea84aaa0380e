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

/**
 * Builds, stores and posts notifications for an ActivityLauncherModel.
 */
public class NotificationUtils {

    /**
     * The chain is profile icon download, then banner download, then showNotification. Both image
     * URLs must be non-null because they are trimmed.
     */
    public static void fetchIconAndNotify(final Context context, ActivityLauncherModel activityLauncherModel, String _FromMethod) {
        AppLogger.debug("NotificationUtils", "ActivityLauncherModel: "+activityLauncherModel.toString());
        new BitmapDownloadTask(activityLauncherModel.getProfileImgUrl().trim(), new IconCallback(context, activityLauncherModel, _FromMethod)).execute();
    }

    /**
     * Stores the notification in the database, bumps the unread count and posts it to the "myasl"
     * channel. Returns whether notifications are enabled for the app, which is checked after
     * posting.
     */
    public static boolean showNotification(final Context context, ActivityLauncherModel activityLauncherModel, Bitmap notificationLargeBitmap, Bitmap profileImageBitmap, String fromMethod) {
        AppLogger.debug("NotificationUtils", "GCM >> SendNotification");
        String channelId = "myasl";
        androidx.core.app.i_2.e notificationBuilder = new androidx.core.app.i_2.e(context, channelId);
        // From Lollipop on, the white status bar icon with an accent color is used; older releases
        // use the colored icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.e(R.drawable.app_logo_status_bar_white); // Status bar icon
            notificationBuilder.a(Color.parseColor("#FF5722"));
        } else {
            notificationBuilder.e(R.drawable.app_logo_status_bar);
        }
        notificationBuilder.d(1);
        notificationBuilder.f(1);
        notificationBuilder.b(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Content title
        notificationBuilder.a((CharSequence)(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle()))); // Content text
        if (profileImageBitmap == null) {
            profileImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
            notificationBuilder.a(profileImageBitmap); // Profile icon
        } else {
            notificationBuilder.a(profileImageBitmap); // Profile icon
        }

        // Notification Text Style
        androidx.core.app.i_2.c textStyle = new androidx.core.app.i_2.c();
        textStyle.b(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Title
        textStyle.a(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle())); // Content text
        // When a big picture is available, its style replaces this text style.
        notificationBuilder.a(textStyle);

        // Notification Big Picture Style picture from url
        if (notificationLargeBitmap != null) {
            androidx.core.app.i_2.b bigPictureStyle = new androidx.core.app.i_2.b();
            bigPictureStyle.a(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); // Title
            bigPictureStyle.b(CommonUtils.extractMessagePart(activityLauncherModel.getSubTitle())); // Content text
            bigPictureStyle.b(notificationLargeBitmap); // picture
            notificationBuilder.a(bigPictureStyle);
        }
        long notificationTimeStamp = System.currentTimeMillis();
        activityLauncherModel.setTimeStamp(notificationTimeStamp);

        NotificationDbMethods notificationDbMethods = new NotificationDbMethods(context);
        notificationDbMethods.open();
        // The database id is set on the model before it goes into the intent, so the opened screen
        // receives the stored id.
        activityLauncherModel.setId(notificationDbMethods.insertNotification(activityLauncherModel));

        AppSession appSession = AppSession.getInstance();
        int currentNotiCount = appSession.getNotificationCount();
        AppLogger.debug("NotificationUtils", "Notification count : " + currentNotiCount);
        currentNotiCount++;
        AppLogger.debug("NotificationUtils", "Notification count : " + currentNotiCount);
        appSession.setNotificationCount(currentNotiCount);

        Intent intent = new Intent(context, MixFeedActivity.class);
        intent.putExtra("activityLauncherMOdel", activityLauncherModel);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request codes cycle from 1 to 5 and also serve as notification ids. A sixth notification
        // therefore replaces the oldest slot: both its PendingIntent, through FLAG_UPDATE_CURRENT,
        // and the shown notification.
        int current_request_code = AppPreferences.getInstance().getInt("NotificationUtils", "notification_request_code", 1);
        if (current_request_code > 5)
            current_request_code = 1;
        AppPreferences.getInstance().setInt("NotificationUtils", "notification_request_code", current_request_code + 1);

        PendingIntent resultIntent = PendingIntent.getActivity(context,
                current_request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.a(resultIntent);

        notificationBuilder.c(CommonUtils.extractMessagePart(activityLauncherModel.getTitle())); //Ticker text
        notificationBuilder.a(true); // set notification auto cancel true for dismiss on click
        notificationBuilder.a(notificationTimeStamp); // Time stamp

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Oreo channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channelDescription");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        boolean notificationsEnabled = androidx.core.app.l_2.a(context).a();
        AppLogger.debug("NotificationUtils", "GCM >> notificationsEnabled: " + notificationsEnabled);
        notificationManager.notify(current_request_code, notificationBuilder.a());

        return notificationsEnabled;
    }
}
