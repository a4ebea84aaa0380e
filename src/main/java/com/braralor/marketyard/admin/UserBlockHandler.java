/*
 * Sends a broadcast request as soon as it is constructed and relays HttpServiceTask events to
 * UserBlockCallback. buildParams lays out the pin, uid, xpin, notification type, image id and
 * message, and a failed build reports error 2011 straight from the constructor. Any reply counts
 * as sent. For an array, the first object's "@" string is passed on, or "Successful" if that is
 * blank or missing. A string reply is passed on unchanged.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the block and notification broadcast, with the admin password given as xpin. The sender's
 * pin and uid come from SavedUserDetails.
 */
public class UserBlockHandler implements HttpServiceTask.ServiceCallback {

    private final String broadcastUrl = ApiUrls.baseUrl + "/myasl/security/broadcast";

    private UserBlockCallback callback;


    public UserBlockHandler(UserBlockCallback callback, String xpin, String notifMessage, String notifType, String notifImageId) {
        // The callback is assigned before submit because submit can call onError, which uses it,
        // during construction.
        this.callback = callback;
        submit(xpin, notifMessage, notifType, notifImageId);
    }

    private void submit(String xpin, String notifMessage, String notifType, String notifImageId) {
        JSONObject postParams = buildParams(SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid(), xpin, notifMessage, notifType, notifImageId);
        if (postParams != null) {
            HttpServiceTask task = new HttpServiceTask(false, broadcastUrl, postParams, "UserBlockHandler", this);
            task.execute();
        } else {
            onError(2011, "UserBlockHandler has null post params.", null);
        }
    }


    /**
     * Being public and static, this can build a body without sending it. It returns null when a
     * put fails. With org.json, a null value removes its key, so a null type, image id or message
     * leaves that key out of the body.
     */
    public static JSONObject buildParams(
            String myPin, String myUid, String xpin, String message, String notifType, String notifImageId
    ) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("pinnumber", myPin);
            postParams.put("uid", myUid);
            // The admin password goes under the "xpin" key. "notifmsg" is always sent empty, and the
            // real text travels as "fullNotifMsg".
            postParams.put("xpin", xpin);
            postParams.put("notifmsg", "");

            postParams.put("notiftype", notifType);
            postParams.put("notifimgid", notifImageId);
            postParams.put("fullNotifMsg", message);
        } catch (JSONException e) {
            e.printStackTrace();
            postParams = null;
        } catch (Exception e) {
            e.printStackTrace();
            postParams = null;
        }

        return postParams;
    }

    @Override
    public void onStart() {
        callback.onRequestStart();
    }

    @Override
    public void onArray(JSONArray array) {

        String response = "";
        JSONObject jsonObject = array.optJSONObject(0);
        if (jsonObject != null)
            response = jsonObject.optString("@", "");
        // Whitespace-only text counts as blank, so "  " leads to the fallback "Successful".
        if (response != null && response.trim().length() != 0) {
            callback.onBroadcastSent(response);
        } else {
            callback.onBroadcastSent("Successful");
        }
    }

    @Override
    public void onFinish() {
        callback.onRequestFinish();
    }

    @Override
    public void onSuccess(String string) {
        // A plain-string reply is passed on as is, even when it is empty.
        callback.onBroadcastSent(string);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        callback.onBroadcastError(errorCode, errorMessage, errorDetail);
    }

    /**
     * onBroadcastError can arrive during the constructor, before the caller holds a reference to
     * the handler.
     */
    public interface UserBlockCallback {

        void onRequestStart();

        void onRequestFinish();

        void onBroadcastSent(String successMessage);

        void onBroadcastError(int errorCode, String message, String errorDetails);

    }
}
