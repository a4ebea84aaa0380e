/*
 * Fetches analytics text from the server with one POST sent at construction, carrying the user's
 * PIN and uid plus the given xpin, and passes the outcome to an AnalyticsCallback. A plain string
 * reply is forwarded as it is. An array reply is reduced to the "@" value of its first object,
 * with "||" turned into line breaks, or to "0" when that value is missing or blank.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAnalyticsHandler implements HttpServiceTask.ServiceCallback {

    private AnalyticsCallback listener;
    /**
     * Computed once when the class is initialized, from the value of ApiUrls.baseUrl at that
     * moment; AppController.onCreate assigns baseUrl at startup.
     */
    private static final String ANALYTICS_URL = ApiUrls.baseUrl + "/myasl/security/analytic";

    public ServerAnalyticsHandler(AnalyticsCallback listener, String xpin) {
        this.listener = listener;
        sendRequest(xpin);
    }

    public static JSONObject buildParams(String pin, String uid, String xpin) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pinnumber", pin);
            jsonObject.put("uid", uid);
            jsonObject.put("xpin", xpin);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void sendRequest(String xpin) {
        // A failure to build the body is reported as local error 2011 rather than sending a
        // request.
        JSONObject postParams = buildParams(SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid(), xpin);
        if (postParams != null) {
            new HttpServiceTask(false, ANALYTICS_URL, postParams, "ServerAnalyticsHandler", this).execute();
        } else
            onError(2011, "ServerAnalyticsHandler has null post params.", null);
    }

    @Override
    public void onFinish() {
        listener.onRequestFinish();
    }

    @Override
    public void onStart() {
        listener.onRequestStart();
    }

    @Override
    public void onArray(JSONArray array) {
        // optJSONObject returns null for an empty array or a non-object first element, and
        // optString falls back to "" when the key is missing, so none of these cases throw.
        JSONObject jsonObject = array.optJSONObject(0);
        String data = "";
        if (jsonObject != null) {
            data = jsonObject.optString("@", "");
        }

        // Blank text is reported as "0", so an array reply always produces a message.
        if (data == null || data.trim().length() == 0) {
            listener.onMessage("0");
        } else {
            // Example: "Posts: 4||Users: 9" becomes two lines, "Posts: 4" and "Users: 9".
            data = data.replace("||", System.getProperty("line.separator"));
            listener.onMessage(data);
        }
    }

    @Override
    public void onSuccess(String result) {
        listener.onMessage(result);
    }

    @Override
    public void onError(int code, String message, String appCode) {
        listener.onError(code, message, appCode);
    }

    public interface AnalyticsCallback {

        void onRequestStart();

        void onError(int code, String message, String appCode);

        void onMessage(String result);

        void onRequestFinish();

    }
}
