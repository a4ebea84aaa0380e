/*
 * Base class for wrappers around one private SharedPreferences file, opened through the
 * application context held by AppController. init must run before any other method, because it
 * fills prefs and editor; until then every call fails on a null field. All setters and clearPrefs
 * share one editor and commit synchronously, so a value is stored by the time the call returns.
 * Each getter returns the supplied default when the key is absent.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braralor.marketyard.application.AppController;

public abstract class SharedPrefsHelper {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private String tag = "SpUtils";

    public void init(String name, String subTag) {
        prefs = AppController.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (subTag != null) {
            // Appends to the current tag, so init("x", "cart") gives "SpUtils_cart", and a second
            // init call on the same instance extends it again.
            tag = tag + "_" + subTag;
        }
    }

    /**
     * from names the calling place and is used only in the log text.
     */
    public void setString(String from, String field, String value) {
        logPrefAction(tag, from + " >> setString >> " + field + " == " + value);
        editor.putString(field, value);
        editor.commit();
    }

    public String getString(String from, String field, String defaultValue) {
        String value = prefs.getString(field, defaultValue);
        logPrefAction(tag, from + " >> getString >> " + field + " == " + value);
        return value;
    }

    public void setInt(String from, String field, int value) {
        logPrefAction(tag, from + " >> setInt >> " + field + " == " + value);
        editor.putInt(field, value);
        editor.commit();
    }

    public int getInt(String from, String field, int defaultValue) {
        int value = prefs.getInt(field, defaultValue);
        logPrefAction(tag, from + " >> getInt >> " + field + " == " + value);
        return value;
    }

    public void setLong(String from, String field, long value) {
        logPrefAction(tag, from + " >> setLong >> " + field + " == " + value);
        editor.putLong(field, value);
        editor.commit();
    }

    public long getLong(String from, String field, long defaultValue) {
        long value = prefs.getLong(field, defaultValue);
        logPrefAction(tag, from + " >> getLong >> " + field + " == " + value);
        return value;
    }

    public boolean getBoolean(String from, String field, boolean defaultValue) {
        boolean value = prefs.getBoolean(field, defaultValue);
        logPrefAction(tag, from + " >> getBoolean >> " + field + " == " + value);
        return value;
    }

    public void setBoolean(String from, String field, boolean value) {
        logPrefAction(tag, from + " >> setBoolean >> " + field + " == " + value);
        editor.putBoolean(field, value);
        editor.commit();
    }

    public void clearPrefs(String from) {
        logPrefAction(tag, from + " >> clearSharefPref");
        // Removes every key in this preferences file, not only those written through this
        // instance.
        editor.clear();
        editor.commit();
    }

    // Logging of preference access is switched off.
    private void logPrefAction(String tag, String message) {
    }
}
