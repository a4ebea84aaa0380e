/*
 * Wraps only the high thumbnail entry; getThumbnailUrl returns that High object, not a URL string,
 * and logs it under tag YTR.
 */
package com.braralor.marketyard.model.ytmodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {
    @SerializedName("high")
    private High high;

    public High getThumbnailUrl() {
        Log.v("YTR", "ThumbanailUrl: " + high);
        return high;
    }
}
