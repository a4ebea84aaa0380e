/*
 * Holds the text of a JSON member literally named "@".
 */
package com.braralor.marketyard.communication.responseModel;

import com.google.gson.annotations.SerializedName;

public class ResponseTag {
    @SerializedName("@")
    private String value;

    public String getValue() {
        return value;
    }

}
