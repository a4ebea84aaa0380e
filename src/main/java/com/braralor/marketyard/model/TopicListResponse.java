/*
 * Gson target for a topic list reply: "status" maps to a Status and "data" to the list of
 * TopicModel entries.
 */
package com.braralor.marketyard.model;

import com.braralor.marketyard.communication.responseModel.Status;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicListResponse {
    @SerializedName("status")
    private Status status;
    @SerializedName("data")
    private ArrayList<TopicModel> topics;

    public Status getStatus() {
        return status;
    }

    public ArrayList<TopicModel> getTopics() {
        return topics;
    }
}
