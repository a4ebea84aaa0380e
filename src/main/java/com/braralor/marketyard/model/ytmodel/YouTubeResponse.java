/*
 * Holds one page of YouTube items plus the token Gson reads from nextPageToken; both are null when
 * their keys are absent. The getter hands back the stored list itself, so changes made to it
 * affect this response.
 */
package com.braralor.marketyard.model.ytmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class YouTubeResponse {
    @SerializedName("items")
    private ArrayList<YouTubeData> items;
    @SerializedName("nextPageToken")
    private String nextPageToken;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public ArrayList<YouTubeData> getYouTubeDataArrayList() {
        return items;
    }
}
