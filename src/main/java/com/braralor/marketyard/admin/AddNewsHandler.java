package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all post new live news event.
 * Different handler from Event.
 */
public class AddNewsHandler implements HttpServiceTask.ServiceCallback {

    private AddNewsCallback callback;

    private String addNewsUrl = ApiUrls.baseUrl + "/myasl/news/add";

    /**
     * Build params to add news
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param nName News name
     * @param nDesc News description
     * @param nLink News external link
     * @return parsed parameters
     */
    public static JSONObject buildParams(String uid, String pinNumber, String nName, String nDesc, String nLink) {
        // Builds the body from the given values. Returns null if any put fails, which submit turns
        // into error 2011.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNumber);
            postParams.put("nname", nName);
            postParams.put("ndesc", nDesc);
            postParams.put("nlink", nLink);
        } catch (JSONException e) {
            e.printStackTrace();
            postParams = null;
        } catch (Exception e) {
            e.printStackTrace();
            postParams = null;
        }

        return postParams;
    }

    /**
     * Build params and submit the add news request
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param nName News name
     * @param nDesc News description
     * @param nLink News external link
     */
    public void submit(String uid, String pinNumber, String nName, String nDesc, String nLink) {
        JSONObject postParams = buildParams(uid, pinNumber, nName, nDesc, nLink);
        if (postParams != null) {
            HttpServiceTask task = new HttpServiceTask(false, addNewsUrl, postParams, "AddNewsHandler", this);
            task.execute();
        } else {
            onError(2011, "AddNewsHandler Post Params are null", null);
        }
    }

    public AddNewsHandler(AddNewsCallback callback, String uid, String pinNumber, String descriptionStr, String nLinkStr) {
        this.callback = callback;
        // nName is always sent empty. The constructor's descriptionStr goes into "ndesc" and nLinkStr
        // into "nlink".
        submit(uid, pinNumber, "", descriptionStr, nLinkStr);
    }

    @Override
    public void onStart() {
        callback.onRequestStart();
    }

    @Override
    public void onArray(JSONArray array) {
        JSONObject jsonObject = array.optJSONObject(0);
        if (jsonObject != null) {
            // Success text comes from "@" on the first object, with a default message when the key
            // is absent or the array has no object.
            String successMessage = jsonObject.optString("@", "Details updated successfully !");
            Logger.debug("AddNewsHandler", " >> : successMessage  " + successMessage);
            callback.onNewsAdded(successMessage);
        } else {
            callback.onNewsAdded("Update successful !");
        }
    }

    @Override
    public void onSuccess(String string) {
    }

    @Override
    public void onFinish() {
        callback.onRequestFinish();
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        // Errors are forwarded to the uniquely named onResponseError, so one class can implement
        // several handler callbacks without name clashes.
        callback.onResponseError(errorCode, errorMessage, errorDetail);
    }

    /**
     * Add news result listener
     */
    public interface AddNewsCallback {
        void onRequestStart();

        void onRequestFinish();

        void onResponseError(int errorCode, String errorMessage, String errorDetail);

        void onNewsAdded(String response);
    }
}
