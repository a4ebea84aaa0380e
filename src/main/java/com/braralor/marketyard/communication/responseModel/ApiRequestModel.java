/*
 * Holds a Retrofit call and an endpoint log tag, and fills a request map with the saved user's
 * login values.
 */
package com.braralor.marketyard.communication.responseModel;

import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.HashMap;

public class ApiRequestModel<ResponseModel> {

    private retrofit2.Call<ResponseModel> call;
    private String tag = "ApiRequestModel";

    public ApiRequestModel(String endPoint) {
        // E.g. endpoint login gives the tag ApiRequestModel-login.
        tag += "-" + endPoint;
    }

    public void addAuthParams(HashMap<Object, Object> data) {

        // A null map is ignored, and a map that already has pinnumber or uid keeps its own values.
        // Otherwise all three keys are added, overwriting any lid already present.
        if (data != null && !data.containsKey("pinnumber") && !data.containsKey("uid")) {

            String uid = SavedUserDetails.getInstance().getUid();
            String pinNo = SavedUserDetails.getInstance().getPinNo();

            data.put("lid",SavedUserDetails.getInstance().getLid());
            data.put("pinnumber",pinNo);
            data.put("uid",uid);
        }
    }

    public retrofit2.Call<ResponseModel> getCall() {
        return call;
    }

    public void setCall(retrofit2.Call<ResponseModel> call) {
        this.call = call;
    }

}
