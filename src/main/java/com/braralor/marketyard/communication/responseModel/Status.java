/*
 * Carries the numeric return code from a reply's status object, read from key returncode.
 */
package com.braralor.marketyard.communication.responseModel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Status {

    @SerializedName("returncode")
    private int returncode;

    public int getReturnCode() {
        return returncode;
    }
}
