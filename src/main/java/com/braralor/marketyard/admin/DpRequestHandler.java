/*
 * Sends a single POST to the posting-delete endpoint as soon as it is constructed and relays each
 * HttpServiceTask callback to a DpCallback. The request body combines the caller's values with the
 * user's PIN and uid from SavedUserDetails. Callers receive onStart, a message or an error, and
 * onComplete, in whatever order HttpServiceTask calls them.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DpRequestHandler implements HttpServiceTask.ServiceCallback {

    private final String url = ApiUrls.getPostingDeleteUrl();
    private DpCallback listener;

    /**
     * The listener is assigned before sendRequest because the null-params path calls onError, and
     * through it the listener, straight away.
     */
    public DpRequestHandler(DpCallback listener, String xpin, String did, String posttype) {
        this.listener = listener;
        sendRequest(xpin, did, posttype);
    }

    private void sendRequest(String xpin, String did, String posttype) {
        JSONObject postParams = buildParams(did, xpin, posttype, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
        // buildParams returns null only when building the JSON throws, and that case is reported
        // as local error 2011 instead of sending.
        if (postParams != null) {
            new HttpServiceTask(true, url, postParams, "DPHandler", this).execute();
        } else
            onError(2011, "DPHandler has null post params.", null);
    }

    @Override
    public void onFinish() {
        listener.onComplete();
    }

    /**
     * Public and static so the body can be built without sending. The parameter order is did,
     * xpin, posttype, pin, uid, and sendRequest reorders its own arguments to match.
     */
    public static JSONObject buildParams(String did, String xpin, String posttype, String pin, String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", did);
            jsonObject.put("posttype", posttype);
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

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onArray(JSONArray array) {
        listener.onMessage("");
    }

    @Override
    public void onSuccess(String result) {
        listener.onMessage(result);
    }

    @Override
    public void onError(int code, String message, String appCode) {
        listener.onError(code, message, appCode);
    }

    public interface DpCallback {
        void onStart();

        void onError(int code, String message, String appCode);

        void onMessage(String message);

        void onComplete();
    }
}
