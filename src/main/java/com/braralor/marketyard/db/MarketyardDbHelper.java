/*
 * SQLite open helper behind both the notification and weather accessors, creating a notification
 * table and a weather table in one database. Any rise in the schema version drops both tables and
 * rebuilds them empty, so stored rows do not survive an upgrade.
 */
package com.braralor.marketyard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braralor.marketyard.utils.Logger;

public class MarketyardDbHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "marketyard_myasl";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, which wipes
     * both tables.
     */
    private final static int DB_VERSION = 3;

    public MarketyardDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.log("DbHelper", "onCreate");
        db.execSQL("create table " + "table_notification" + "(_id integer primary key autoincrement, "
                + "title text not null, " + "sub_title text not null, " + "banner_img_url text not null, " + "drawable_name text not null, "
                + "profile_img_url text not null, " + "screen_type text not null, " + "dl_url text not null, "
                + "from_method text not null, " + "time_stamp long, " + "is_read text not null)");
        db.execSQL("create table " + "table_weather" + "(_id integer primary key autoincrement, "
                + "weather_time text not null, " + "weather_icon text not null, " + "weather_summary text not null, "
                + "weather_temperature text not null, " + "weather_hourly integer)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.log("DbHelper", "onUpgrade >> oldVersion: " + oldVersion + " >> newVersion: " + newVersion);

        // Tables are dropped before onCreate runs again because its plain create table statements,
        // lacking if not exists, would fail on a table that is still there.
        db.execSQL("drop table if exists " + "table_notification");
        db.execSQL("drop table if exists " + "table_weather");

        onCreate(db);
    }
}
