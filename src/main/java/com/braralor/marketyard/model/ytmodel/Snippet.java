/*
 * Groups a video's title, publish time, thumbnails and resource id as Gson reads them from a
 * snippet object; nested objects stay null when their keys are missing.
 */
package com.braralor.marketyard.model.ytmodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Snippet {
    @SerializedName("title")
    private String title;
    @SerializedName("thumbnails")
    private Thumbnails thumbnails;
    @SerializedName("publishedAt")
    private String publishedAt;
    @SerializedName("resourceId")
    private ResourceId resourceId;

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Logs before returning, so each call also writes a verbose log line.
     */
    public Thumbnails getThumbNail() {
        Log.v("YTR", "thumbnail: " + thumbnails);
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }
}
