/*
 * Carries the videoId string that Gson reads from a resourceId object; it is null when the key is
 * absent.
 */
package com.braralor.marketyard.model.ytmodel;

import com.google.gson.annotations.SerializedName;

public class ResourceId {

    public String getVideoId() {
        return videoId;
    }

    @SerializedName("videoId")
    private String videoId;

}
