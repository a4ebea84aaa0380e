/*
 * Shape of a standard reply: a status object and a list of items of the model type.
 */
package com.braralor.marketyard.communication.responseModel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class BaseResponse<ResponseModel> {

    @SerializedName("status")
    private Status status;

    @SerializedName("data")
    private ArrayList<ResponseModel> data;

    /**
     * Reads through status, so it throws NullPointerException when no status was set.
     */
    public int getReturnCode() {
        return status.getReturnCode();
    }

    public ArrayList<ResponseModel> getData() {
        return data;
    }

    public void setData(ArrayList<ResponseModel> arrayList) {
        this.data = arrayList;
    }

    public Status getStatus() {
        return status;
    }
}
