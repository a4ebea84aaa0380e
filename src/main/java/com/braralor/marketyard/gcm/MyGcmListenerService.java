/*
 * Turns incoming GCM messages into status-bar notifications, branching on which of three keys the
 * data bundle carries. For post messages, extractNotificationModel unwraps a JSON envelope and
 * parseNotificationModel splits its '#'-separated detail string into an ActivityLauncherModel. The
 * model's post type decides the next step: a real post is stored in the notification database and
 * opens ProductDetailActivity, and type '0' opens HomeActivity. The notification count kept in
 * SavedUserDetails is shared state: post and rating messages use it as the notification id and
 * then increment it, so each such notification stays separate instead of replacing the last.
 */
package com.braralor.marketyard.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.activity.ProductDetailActivity;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.Logger;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private final static String LOG_TAG = "MyGcmListenerService";

    /**
     * Keys are checked in the order MYASL_MSG, MYASL_RATE, MYASL_OTHER, so a bundle holding more
     * than one is handled only by the first match. A null bundle, or one with none of these keys,
     * posts nothing.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        Logger.log(LOG_TAG, "GCM >>onMessageReceived >> Received data From Notification: " + data);
        NotificationManager mNotificationManager = null;

        if (data != null) {
            // Only messages carrying "MYASL_MSG" enter this branch, and postDetail is read from
            // that key.
            if (data.containsKey("MYASL_MSG")) {
                String postDetail = data.getString("MYASL_MSG");

                // A null model means no notification and no database row. This happens with blank
                // details, a failed status or bad JSON.
                ActivityLauncherModel notificationModel = extractNotificationModel(postDetail);
                if (notificationModel != null) {

                    // Swap the post type between the sender's and the receiver's point of view
                    if (notificationModel.getPostType().equals("2")) {
                        notificationModel.setPostType("1");
                    } else if (notificationModel.getPostType().equals("1")) {
                        notificationModel.setPostType("2");
                    } else if (notificationModel.getPostType().equals("3")) {
                        notificationModel.setPostType("4");
                    } else if (notificationModel.getPostType().equals("4")) {
                        notificationModel.setPostType("3");
                    } else {
                        // Example: an empty or unknown post type becomes '0'. Below, '0' selects
                        // the generic 'Marketyard' text, skips the database and opens
                        // HomeActivity.
                        notificationModel.setPostType("0");
                    }

                    // Each branch builds its own builder and big-text style, so nothing carries
                    // over from one message to the next.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                    NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();


                    // From Lollipop on, the white status-bar icon is tinted with the orange
                    // accent; older versions use the other icon and no color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.drawable.app_logo_status_bar_white);
                        mBuilder.setColor(Color.parseColor("#FF5722"));
                    } else {
                        mBuilder.setSmallIcon(R.drawable.app_logo_status_bar);
                    }

                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo));
                    // Post notifications show the title, then the subtitle and English
                    // description; type '0' shows only the subtitle under the fixed app name.
                    if (!notificationModel.getPostType().equals("0")) {
                        mBuilder.setContentTitle(notificationModel.getTitle());
                        mBuilder.setContentText(notificationModel.getSubTitle() + "\n" + notificationModel.getEngDescription());
                        mBuilder.setTicker(notificationModel.getTitle() + " " + notificationModel.getSubTitle());
                    } else {
                        mBuilder.setContentTitle("Marketyard");
                        mBuilder.setContentText(notificationModel.getSubTitle());
                        mBuilder.setTicker(notificationModel.getSubTitle());
                    }
                    // Auto-cancel removes the notification once the user taps it.
                    mBuilder.setAutoCancel(true);
                    mBuilder.setDefaults(1);
                    mBuilder.setPriority(1);
                    if (!notificationModel.getPostType().equals("0")) {
                        inboxStyle.setBigContentTitle(notificationModel.getTitle());
                        // The expanded view also lists rate and quantity, each on its own line.
                        inboxStyle.bigText(notificationModel.getSubTitle() + "\n" + notificationModel.getEngDescription() + "\n" + notificationModel.getRate() + "\n" + notificationModel.getQuantity());
                    } else {
                        inboxStyle.setBigContentTitle("Marketyard");
                        inboxStyle.bigText(notificationModel.getSubTitle());
                    }
                    mBuilder.setStyle(inboxStyle);
                    PendingIntent pendingIntent;
                    if (!notificationModel.getPostType().equals("0")) {
                        // Only real posts are saved to the notification database, and the save
                        // happens before the pending intent is built from the same model.
                        NotificationDbMethods notificationDb = new NotificationDbMethods(this);
                        notificationDb.openWritableDatabase();
                        notificationDb.insertNotification(notificationModel);

                        // Post notifications use the stored count as request code, so each keeps
                        // its own extras. Plain messages share request code 11.
                        pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, SavedUserDetails.getInstance().getNotificationCount(), buildProductIntent(notificationModel), PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                    } else {
                        pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, 11, buildHomeIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                    }

                    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The count read here is the same value used as the request code above, so the
                    // notification id and the request code match. Example: a stored count of 4
                    // posts notification 4 with request code 4 and saves 5 for the next message.
                    int notification_count = SavedUserDetails.getInstance().getNotificationCount();
                    Logger.log(LOG_TAG, "Notification count : " + notification_count);
                    mNotificationManager.notify(notification_count, mBuilder.build());
                    // The incremented count is saved only after notify has been called.
                    notification_count++;
                    Logger.log(LOG_TAG, "Notification count : " + notification_count);
                    SavedUserDetails.getInstance().setNotificationCount(notification_count);
                }
            } else if (data.containsKey("MYASL_RATE")) {

                // The rating notification uses the stored count as its id, like post
                // notifications.
                String rate = data.getString("MYASL_RATE");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.app_logo_status_bar_white);
                    mBuilder.setColor(Color.parseColor("#FF5722"));
                } else {
                    mBuilder.setSmallIcon(R.drawable.app_logo_status_bar);
                }

                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo));

                // Only the content text comes from the message; the title, ticker and expanded
                // text are fixed.
                mBuilder.setContentTitle("You get rating from Marketyard User");
                mBuilder.setContentText(rate);
                mBuilder.setTicker("Enjoy Farming");
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(1);
                mBuilder.setPriority(1);

                inboxStyle.setBigContentTitle("Marketyard");
                inboxStyle.bigText("Enjoy Farming with Marketyard");
                mBuilder.setStyle(inboxStyle);
                mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Rating notifications take and advance the same shared count as post
                // notifications, so both draw their ids from one sequence.
                int notification_count = SavedUserDetails.getInstance().getNotificationCount();
                mNotificationManager.notify(notification_count, mBuilder.build());
                SavedUserDetails.getInstance().setNotificationCount(notification_count + 1);

            } else if (data.containsKey("MYASL_OTHER")) {
                Logger.log(LOG_TAG, "GCM >>onMessageReceived123");
                // The message text becomes the content text under the same fixed title, ticker and
                // expanded text as the rating branch.
                String notificationmessage = data.getString("MYASL_OTHER");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.app_logo_status_bar_white);
                    mBuilder.setColor(Color.parseColor("#FF5722"));
                } else {
                    mBuilder.setSmallIcon(R.drawable.app_logo_status_bar);
                }

                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo));

                mBuilder.setContentTitle("You get rating from Marketyard User");
                mBuilder.setContentText(notificationmessage);
                mBuilder.setTicker("Enjoy Farming");
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(1);
                mBuilder.setPriority(1);

                inboxStyle.setBigContentTitle("Marketyard");
                inboxStyle.bigText("Enjoy Farming with Marketyard");
                mBuilder.setStyle(inboxStyle);
                mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                // A fixed id of 5 means each new message of this kind replaces the previous one
                // still shown, and the shared count is left unchanged. Neither this branch nor the
                // rating branch sets a content intent.
                mNotificationManager.notify(5, mBuilder.build());

            }

        }
    }

    /**
     * Expects a JSON object with a 'status' object whose 'value' is '1' and a 'data' array.
     * Entries 0, 1 and 2 of that array each carry a string under the '@' key, and those three
     * strings are passed in that order to parseNotificationModel. Any other status logs the error
     * text from data entry 0. Every failure path, including a thrown exception, returns null.
     */
    private ActivityLauncherModel extractNotificationModel(String response) {

        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray dataTagArray = jsonResponse.optJSONArray("data");
            JSONObject statusObj = jsonResponse.optJSONObject("status");
            // A missing status object makes this line throw, and the generic catch below turns
            // that into a null result.
            String statusValue = statusObj.optString("value", "");
            if (dataTagArray != null) {/*Data Tag not null, means must have post details or error message*/

                if (statusValue.trim().equalsIgnoreCase("1")) {/*Means successful post details response Received*/

                    JSONObject userIdObj = dataTagArray.optJSONObject(0);
                    JSONObject postTypeObj = dataTagArray.optJSONObject(1);
                    JSONObject postDetailsObj = dataTagArray.optJSONObject(2);

                    // A missing entry yields an empty string. An empty third string makes
                    // parseNotificationModel return null.
                    String userIdString = userIdObj != null ? userIdObj.optString("@", "") : "";
                    String postType = postTypeObj != null ? postTypeObj.optString("@", "") : "";
                    String postdetails = postDetailsObj != null ? postDetailsObj.optString("@", "") : "";
                    return parseNotificationModel(userIdString, postType, postdetails);

                } else {/*Status Failure - Error Message Received*/

                    JSONObject errorMessageObj = dataTagArray.optJSONObject(0);
                    if (errorMessageObj != null) {
                        String errorMessage = errorMessageObj.optString("@", "");
                        Logger.log(LOG_TAG, "GCM >> extractJson >> errorMessage: " + errorMessage.trim());

                    } else {
                        Logger.log(LOG_TAG, "GCM >> extractJson >> Cannot Read Error Message as Json Object is null");
                    }
                }
            } else {
                Logger.log(LOG_TAG, "GCM >> extractJson >> Data tag is null in response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "GCM >> extractJson >> Json Exception in response");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(LOG_TAG, "GCM >> extractJson >> Exception in response");
        }

        return null;
    }

    /**
     * Builds a model only when postDetails has non-blank text; otherwise it returns null. The
     * details are '#'-separated fields in the order title, subtitle, English description, English
     * place, date, rate, quantity and product id. Fields past the eighth are ignored, and missing
     * trailing fields stay unset. The read flag is always set to '0'.
     */
    public static ActivityLauncherModel parseNotificationModel(String postType, String userID, String postDetails) {
        Logger.log(LOG_TAG, "GCM >> getNotificationInboxModel >> postType: " + postType + " >> postId: " + userID + " >> postDetails: " + postDetails);
        ActivityLauncherModel postInboxModel = null;
        if (postDetails.trim().length() > 0) {
            postInboxModel = new ActivityLauncherModel();
            if (postDetails.contains("#")) {
                // Example: 'Wheat#100 kg#Good grade' sets title 'Wheat', subtitle '100 kg' and
                // description 'Good grade' only. String.split drops trailing empty fields, so
                // 'A#B##' yields just two.
                String[] postDetailsArray = postDetails.split("#");
                if (postDetailsArray.length > 7) {
                    postInboxModel.setProductId(postDetailsArray[7]);
                }
                if (postDetailsArray.length > 6) {
                    postInboxModel.setQuantity(postDetailsArray[6]);
                }
                if (postDetailsArray.length > 5) {
                    postInboxModel.setRate(postDetailsArray[5]);
                }
                if (postDetailsArray.length > 4) {
                    postInboxModel.setDate(postDetailsArray[4]);
                }
                if (postDetailsArray.length > 3) {
                    postInboxModel.setEngPlace(postDetailsArray[3]);
                }
                if (postDetailsArray.length > 2) {
                    postInboxModel.setEngDescription(postDetailsArray[2]);
                }
                if (postDetailsArray.length > 1) {
                    postInboxModel.setSubTitle(postDetailsArray[1]);
                }
                if (postDetailsArray.length > 0) {
                    postInboxModel.setTitle(postDetailsArray[0]);
                }
            } else {
                // Without any '#', the whole text becomes the subtitle, which the '0' post-type
                // path shows as the notification body.
                postInboxModel.setSubTitle(postDetails);
            }

            postInboxModel.setIsRead("0");
            postInboxModel.setPostType(postType);
            postInboxModel.setPostId(userID);
        }

        if (postInboxModel != null) {
            Logger.log(LOG_TAG, "GCM >> getNotificationInboxModel >> NotificationModel: " + postInboxModel.toString());
        } else {
            Logger.log(LOG_TAG, "GCM >> getNotificationInboxModel >> NotificationModel null condition: " + postInboxModel);
        }
        return postInboxModel;
    }

    /**
     * Opens HomeActivity; CLEAR_TOP removes any activities above an existing HomeActivity in the
     * task instead of stacking another on top.
     */
    private Intent buildHomeIntent() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return homeIntent;
    }

    /**
     * Passes the model's read status, post id and product id as extras under
     * ProductDetailActivity's keys. The pending intent uses FLAG_UPDATE_CURRENT, so a reused
     * request code gets these extras replaced.
     */
    private Intent buildProductIntent(ActivityLauncherModel postInboxModel) {
        Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
        productDetailsIntent.putExtra(ProductDetailActivity.USER_ACTION_KEY, postInboxModel.getReadStatus());
        productDetailsIntent.putExtra(ProductDetailActivity.POST_ID_KEY, postInboxModel.getPostId());
        productDetailsIntent.putExtra(ProductDetailActivity.PRODUCT_ID_KEY, postInboxModel.getProductId());
        return productDetailsIntent;
    }

}
