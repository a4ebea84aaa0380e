package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all post new event call
 */
public class AddEventHandler implements HttpServiceTask.ServiceCallback {

    private AddEventCallback callback;
    private String addEventUrl = ApiUrls.baseUrl + "/myasl/event/add";

    /**
     * Build params to add event
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param eName Event name
     * @param eDesc Event description
     * @param eLink Event external link
     * @param eDateTime Event date time
     * @param eLocation Event venue text
     * @param eLat Event venue latitude
     * @param eLong Event venue longitude
     * @param eContact Event contact
     * @param eTicket Event ticket text
     * @return parsed parameters
     */
    public static JSONObject buildParams(
            String uid, String pinNumber, String eName, String eDesc, String eLink,
            String eDateTime, String eLocation, String eLat, String eLong, String eContact, String eTicket
    ) {
        // Every field is sent as given, including nulls and empty strings. Latitude and longitude
        // travel as strings and are not validated here.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNumber);
            postParams.put("ename", eName);
            postParams.put("edesc", eDesc);
            postParams.put("elink", eLink);
            postParams.put("edatetime", eDateTime);
            postParams.put("eloc", eLocation);
            postParams.put("elat", eLat);
            postParams.put("elong", eLong);
            postParams.put("econtact", eContact);
            postParams.put("eticket", eTicket);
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
     * Build params and submit the add event request
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param eName Event name
     * @param eDesc Event description
     * @param eLink Event external link
     * @param eDateTime Event date time
     * @param eLocation Event venue text
     * @param eLat Event venue latitude
     * @param eLong Event venue longitude
     * @param eContact Event contact
     * @param eTicket Event ticket text
     */
    public void submit(
            String uid, String pinNumber, String eName, String eDesc, String eLink,
            String eDateTime, String eLocation, String eLat, String eLong, String eContact, String eTicket
    ) {
        JSONObject postParams = buildParams(uid, pinNumber, eName, eDesc, eLink, eDateTime, eLocation, eLat,
                eLong, eContact, eTicket
        );
        if (postParams != null) {
            // The request is sent asynchronously; results arrive later through the ServiceCallback
            // methods below.
            HttpServiceTask task = new HttpServiceTask(false, addEventUrl, postParams, "AddEventHandler", this);
            task.execute();
        } else {
            onError(2011, "AddEventHandler Post Params are null", null);
        }
    }

    public AddEventHandler(
            AddEventCallback callback, String uid, String pinNumber, String eName,
            String eDesc, String eLink, String eDateTime, String eLocation, String eLat,
            String eLong, String eContact, String eTicket
    ) {
        this.callback = callback;
        // The request is sent from the constructor, so callback must be assigned first or the
        // early error path would throw a NullPointerException.
        submit(uid, pinNumber, eName, eDesc, eLink, eDateTime, eLocation, eLat, eLong, eContact, eTicket);
    }

    @Override
    public void onStart() {
        callback.onRequestStart();
    }

    @Override
    public void onArray(JSONArray array) {
        JSONObject jsonObject = array.optJSONObject(0);
        if (jsonObject != null) {
            // The fallback text is used only when the first object has no "@" key. A missing or
            // non-object first element yields a different fallback message.
            String successMessage = jsonObject.optString("@", "Details updated successfully !");
            Logger.debug("AddEventHandler", " >> : successMessage  " + successMessage);
            callback.onSuccess(successMessage);
        } else {
            callback.onSuccess("Update successful !");
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        callback.onServiceError(errorCode, errorMessage, errorDetail);
    }

    @Override
    public void onFinish() {
        callback.onRequestFinish();
    }

    /**
     * Plain string responses are ignored, so a server replying with a string never reaches
     * onSuccess.
     */
    @Override
    public void onSuccess(String string) {
    }

    /**
     * Add event callback listener
     */
    public interface AddEventCallback {
        void onRequestStart();

        void onRequestFinish();

        void onSuccess(String response);

        void onServiceError(int errorCode, String errorMessage, String errorDetail);
    }
}
