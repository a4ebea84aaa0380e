/*
 * Represents one item of a YouTube response. Gson fills the id, snippet and statistics, while
 * adapterPosition and itemPosition are extra ints that callers set after parsing. getSnippet logs
 * each read under tag YTR.
 */
package com.braralor.marketyard.model.ytmodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class YouTubeData {
    @SerializedName("id")
    private String id;
    @SerializedName("snippet")
    private Snippet snippet;
    @SerializedName("statistics")
    private Statistics statistics;
    /**
     * Both start at 0 and have no JSON annotation; callers assign them through the setters.
     */
    private int adapterPosition;
    private int itemPosition;

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        Log.v("YTR", "snippet: " + snippet);
        return snippet;
    }

    public Statistics getStatistics() {
        return statistics;
    }

}
