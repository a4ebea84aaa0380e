/*
 * Sends one request to the call-log endpoint for a post, using the saved user's uid and pin
 * number, and reports the outcome through CallerInfoCallback. The constructor builds the body and
 * starts the HttpServiceTask at once, so the callback must be ready before construction returns. A
 * null body is reported synchronously through onError.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.utils.SavedUserDetails;

public class CallerInfoHandler implements HttpServiceTask.ServiceCallback {

    private final String endpointPath = ApiUrls.getCallLogUrl();
    private CallerInfoCallback callback;

    public interface CallerInfoCallback {
        public void onSuccess();
        public void onError(String errMsg);
    }

    public CallerInfoHandler(CallerInfoCallback callback, String postId, String pid) {
        this.callback = callback;
        requestCallerInfo(SavedUserDetails.getInstance().getUid(), SavedUserDetails.getInstance().getPinNo(), postId, pid);
    }

    private void requestCallerInfo(String uid, String pinNo, String postId, String pid) {
        JSONObject postParams = RequestParams.buildPostIdParams(uid, pinNo, postId, pid);
        if (postParams != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParams, "CallerInfoHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "CallerInfoHandler has null post params.", null);
        }

    }

    @Override
    public void onStart() {}

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {}

    @Override
    public void onArray(JSONArray array) {
        // optJSONObject yields null for an empty array or a non-object first element, and msg then
        // stays empty.
        JSONObject message = array.optJSONObject(0);
        String msg = "";
        if (message != null) {
            msg = message.optString("@", "");
        }
        if (msg != null && msg.trim().length() !=0) {
            callback.onSuccess();
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        // Only the message reaches the listener; the error code and server text are dropped.
        callback.onError(errMsg);
    }
}
