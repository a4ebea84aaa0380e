/*
 * Caches one weather forecast in the weather table, replacing the whole cache on each save and
 * splitting it back into hourly and daily lists on read. The weather_hourly column carries the
 * split: 1 marks an hourly entry and 0 a daily one. Unlike the notification accessor, each public
 * method opens its own connection and closes the helper before returning, so no open state carries
 * between calls.
 */
package com.braralor.marketyard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.marketyard.model.ForecastEntryModel;
import com.braralor.marketyard.model.ForecastWeatherModel;
import com.braralor.marketyard.utils.Logger;

import java.util.ArrayList;

public class WeatherDbMethods {

    /**
     * Set by the open methods; the private delete relies on it already being open.
     */
    private SQLiteDatabase database;
    private MarketyardDbHelper dbHelper;


    public WeatherDbMethods(final Context context) {
        dbHelper = new MarketyardDbHelper(context);
    }

    /**
     * Must run only after a connection is open, as insertWeatherDetails arranges; it clears every
     * cached row.
     */
    private void deleteAllWeatherDetails() {
        final int rowsAffected = database.delete("table_weather", null, null);
        Logger.log("DbWeatherMethods", "deleteAllWeatherDetails >> rowsAffected: " + rowsAffected);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Builds a fresh model on each call; an empty table yields empty hourly and daily lists rather
     * than null.
     */
    public ForecastWeatherModel getWeatherDetails() {
        Logger.log("DbWeatherMethods", "getWeatherDetails");

        final ForecastWeatherModel weatherModel = new ForecastWeatherModel();
        final ArrayList<ForecastEntryModel> hourlyForecastEntryModels = new ArrayList<>();
        final ArrayList<ForecastEntryModel> dailyForecastEntryModels = new ArrayList<>();

        ForecastEntryModel forecastEntryModel;

        openReadableDatabase();

        final Cursor cursor = database.query("table_weather", null, null, null, null, null, null);
        if (null != cursor) {
            Logger.log("DbWeatherMethods", "getWeatherDetails >> cursor.getCount(): " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    forecastEntryModel = new ForecastEntryModel();

                    forecastEntryModel.setTime(cursor.getString(cursor.getColumnIndex("weather_time")));
                    forecastEntryModel.setIcon(cursor.getString(cursor.getColumnIndex("weather_icon")));
                    forecastEntryModel.setSummary(cursor.getString(cursor.getColumnIndex("weather_summary")));
                    forecastEntryModel.setTemperature(cursor.getString(cursor.getColumnIndex("weather_temperature")));

                    // Only the value 1 counts as hourly; 0 or any other integer goes to the daily
                    // list, matching the flags written by insertWeatherDetails.
                    final int isHourly = cursor.getInt(cursor.getColumnIndex("weather_hourly"));
                    if (1 == isHourly) {
                        hourlyForecastEntryModels.add(forecastEntryModel);
                    } else {
                        dailyForecastEntryModels.add(forecastEntryModel);
                    }
                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        // Closes the helper right after reading, so a later call opens a new connection.
        close();

        weatherModel.setHourlyList(hourlyForecastEntryModels);
        weatherModel.setDailyList(dailyForecastEntryModels);

        return weatherModel;
    }

    public void openReadableDatabase() {
        database = dbHelper.getReadableDatabase();
    }

    public void openWritableDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Clears the cache, then writes hourly entries followed by daily ones, so saving a model with
     * 24 hourly and 7 daily entries leaves 31 rows. Both lists must be non-null, since their sizes
     * are read directly.
     */
    public void insertWeatherDetails(final ForecastWeatherModel model) {
        Logger.log("DbWeatherMethods", "insertWeatherDetails");

        openWritableDatabase();

        // A failed clear is logged and skipped, so the inserts still run and the new rows sit
        // beside any old ones.
        try {
            deleteAllWeatherDetails();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("DbWeatherMethods", "Exception on Delete All rows.");
        }


        ForecastEntryModel forecastEntryModel;
        ContentValues cv;

        for (int itr = 0; itr < model.getHourlyList().size(); ++itr) {
            forecastEntryModel = model.getHourlyList().get(itr);

            cv = new ContentValues();
            cv.put("weather_time", forecastEntryModel.getTime());
            cv.put("weather_icon", forecastEntryModel.getIcon());
            cv.put("weather_summary", forecastEntryModel.getSummary());
            cv.put("weather_temperature", forecastEntryModel.getTemperature());
            cv.put("weather_hourly", 1);

            database.insert("table_weather", null, cv);
        }

        for (int itr = 0; itr < model.getDailyList().size(); ++itr) {
            forecastEntryModel = model.getDailyList().get(itr);

            cv = new ContentValues();
            cv.put("weather_time", forecastEntryModel.getTime());
            cv.put("weather_icon", forecastEntryModel.getIcon());
            cv.put("weather_summary", forecastEntryModel.getSummary());
            cv.put("weather_temperature", forecastEntryModel.getTemperature());
            cv.put("weather_hourly", 0);

            database.insert("table_weather", null, cv);
        }

        close();
    }
}
