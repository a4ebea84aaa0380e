/*
 * Holds the url of a high thumbnail entry and logs it at verbose level under tag YTR on every
 * getUrl call.
 */
package com.braralor.marketyard.model.ytmodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class High {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        Log.v("YTR", "url: " + url);
        return url;
    }
}
