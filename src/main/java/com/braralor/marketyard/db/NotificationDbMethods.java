/*
 * Stores notification records in the notification table and reads them back as
 * ActivityLauncherModel objects. Every accessor shares one database field and opens a writable
 * connection lazily on first use through a null check, so callers need not open anything first;
 * close() releases the helper once the caller is done. The is_read column holds the text "0" for
 * unread and "1" once markAsRead runs, and the unread count filters on "0". Rows are keyed by the
 * autoincrement _id, which the list copies into each model's colId for later deletion.
 */
package com.braralor.marketyard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

public class NotificationDbMethods {

    /**
     * Shared handle, null until one of the open methods runs; every query method below reuses it.
     */
    private SQLiteDatabase database;
    private MarketyardDbHelper dbHelper;

    public NotificationDbMethods(final Context context) {
        // Builds its own helper; opening the database is deferred to the first query.
        dbHelper = new MarketyardDbHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Maps each model getter to its column and returns the new row id, or -1 when SQLite rejects
     * the row; every column except time_stamp is declared not null, so a null value from the model
     * makes the insert fail.
     */
    public long insertNotification(final ActivityLauncherModel details) {
        Logger.log("DbNotificationMethods", "insertNotification");

        ContentValues cv = new ContentValues();

        cv.put("title", details.getTitle());
        cv.put("sub_title", details.getSubTitle());
        cv.put("banner_img_url", details.getBannerImgUrl());
        cv.put("drawable_name", details.getDrawableImage());
        cv.put("profile_img_url", details.getProfileImgUrl());
        cv.put("screen_type", details.getScreenType());
        cv.put("dl_url", details.getDeeplinkUrl());
        cv.put("from_method", details.getFromMethod());
        cv.put("time_stamp", details.getTimeStamp());
        cv.put("is_read", details.getIsRead());

        if (null == database) {
            openWritableDatabase();
        }

        final long row = database.insert("table_notification", null, cv);

        Logger.log("DbNotificationMethods", "insertNotification >> row: " + row);

        return row;
    }

    /**
     * Returns every row newest first, since ordering by _id DESC puts the highest autoincrement id
     * at the front; an empty table gives an empty list.
     */
    public ArrayList<ActivityLauncherModel> getNotificationsList() {
        Logger.log("DbNotificationMethods", "getNotificationsList");

        final ArrayList<ActivityLauncherModel> activityLauncherModelArrayList = new ArrayList<>();
        ActivityLauncherModel activityLauncherModel;

        if (null == database) {
            openWritableDatabase();
        }

        Cursor cursor = database.query("table_notification", null, null, null, null, null, "_id DESC");
        if (null != cursor) {
            Logger.log("DbNotificationMethods", "getNotificationsList >> cursor.getCount(): " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    activityLauncherModel = new ActivityLauncherModel();
                    // Column indexes are looked up by name for each row, so the column order in
                    // the create statement does not matter here.
                    activityLauncherModel.setColId(cursor.getLong(cursor.getColumnIndex("_id")));
                    activityLauncherModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    activityLauncherModel.setSubTitle(cursor.getString(cursor.getColumnIndex("sub_title")));
                    activityLauncherModel.setBannerImgUrl(cursor.getString(cursor.getColumnIndex("banner_img_url")));
                    activityLauncherModel.setDrawableImage(cursor.getString(cursor.getColumnIndex("drawable_name")));
                    activityLauncherModel.setProfileImgUrl(cursor.getString(cursor.getColumnIndex("profile_img_url")));
                    activityLauncherModel.setScreenType(cursor.getString(cursor.getColumnIndex("screen_type")));
                    activityLauncherModel.setDeeplinkUrl(cursor.getString(cursor.getColumnIndex("dl_url")));
                    activityLauncherModel.setFromMethod(cursor.getString(cursor.getColumnIndex("from_method")));
                    // time_stamp is read back as a long, matching the value the insert stored.
                    activityLauncherModel.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                    activityLauncherModel.setIsRead(cursor.getString(cursor.getColumnIndex("is_read")));

                    activityLauncherModelArrayList.add(activityLauncherModel);
                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        Logger.log("DbNotificationMethods", "getNotificationsList >> list.size(): " + activityLauncherModelArrayList.size());
        Logger.log("DbNotificationMethods", "getNotificationsList >> list.toString(): " + activityLauncherModelArrayList.toString());

        return activityLauncherModelArrayList;
    }

    /**
     * Counts rows by loading a full cursor of every column; the cursor is closed before returning.
     */
    public int getTotalCount() {
        Logger.log("DbNotificationMethods", "getTotalCount");

        int count = 0;

        if (null == database) {
            openWritableDatabase();
        }

        Cursor cursor = database.query("table_notification", null, null, null, null, null, null);
        if (null != cursor) {
            count = cursor.getCount();

            Logger.log("DbNotificationMethods", "getTotalCount >> cursor.getCount(): " + cursor.getCount());

            // Returns count; the fallback below is reached only when query returns null.
            cursor.close();
            return count;
        }

        Logger.log("DbNotificationMethods", "getTotalCount count == 0");

        return count;
    }

    /**
     * Counts rows whose is_read text equals "0", fetching only _id and is_read; returns 0 when the
     * query gives no cursor.
     */
    public int getUnreadNotificationsCount() {
        Logger.log("DbNotificationMethods", "getUnreadNotificationsCount");

        int count = 0;

        if (null == database) {
            openWritableDatabase();
        }

        final Cursor cursor = database.query("table_notification", new String[]{"_id", "is_read"}, "is_read =?",
                new String[]{"0"}, null, null, null);
        if (null != cursor) {
            count = cursor.getCount();

            Logger.log("DbNotificationMethods", "getUnreadNotificationsCount >> cursor.getCount(): " + cursor.getCount());

            cursor.close();
            return count;
        }

        Logger.log("DbNotificationMethods", "getUnreadNotificationsCount count == 0");

        return count;
    }

    /**
     * Replaces the shared handle with a readable connection; the accessors in this class only ever
     * call the writable variant themselves.
     */
    public void openReadableDatabase() {
        database = dbHelper.getReadableDatabase();
    }

    public void openWritableDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Sets is_read to "1" for the row whose _id matches the given string; the number of changed
     * rows is only logged, so an unknown id passes silently.
     */
    public void markAsRead(final String id) {
        Logger.log("DbNotificationMethods", "updateNotificationReadStatus");

        final ContentValues cv = new ContentValues();
        cv.put("is_read", "1");

        int rowsAffected = 0;

        if (null == database) {
            openWritableDatabase();
        }

        rowsAffected = database.update("table_notification", cv, "_id LIKE ?",
                new String[]{id});

        Logger.log("DbNotificationMethods", "updateNotificationReadStatus >> rowsAffected: " + rowsAffected);
    }

    /**
     * Deletes by the model's colId, turned into a string for the selection argument, so the model
     * should come from getNotificationsList, which fills colId.
     */
    public void deleteNotification(final ActivityLauncherModel details) {
        int rowsAffected = 0;

        if (null == database) {
            openWritableDatabase();
        }

        rowsAffected = database.delete("table_notification", "_id LIKE ?",
                new String[]{"" + details.getColId()});
        Logger.log("DbNotificationMethods", "deleteNotification >> rowsAffected: " + rowsAffected);
    }

    /**
     * A null where clause deletes every row; the removed count is logged, not returned.
     */
    public void deleteAllNotifications() {
        int rowsAffected = 0;

        if (null == database) {
            openWritableDatabase();
        }

        rowsAffected = database.delete("table_notification", null, null);
        Logger.log("DbNotificationMethods", "deleteAllNotification >> rowsAffected: " + rowsAffected);
    }
}
