/*
 * Holds a video's view and like counts as primitive longs, so counts missing from the JSON read as
 * 0 rather than null.
 */
package com.braralor.marketyard.model.ytmodel;

import com.google.gson.annotations.SerializedName;

public class Statistics {
    @SerializedName("viewCount")
    private long viewCount;

    public long getViewCount() {
        return viewCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    @SerializedName("likeCount")
    private long likeCount;

}
