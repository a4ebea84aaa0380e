/*
 * Submits a mobile number change confirmed by an OTP and relays the HttpServiceTask lifecycle to
 * ChangeMobileCallback. The callback is fixed at construction, and requestMobileChange can be
 * called on the same handler more than once. Each call first stores the new number so that onArray
 * can hand it back with the result.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeMobileHandler implements HttpServiceTask.ServiceCallback {

    private String endpointPath = ApiUrls.getChangeMobileUrl();
    private ChangeMobileCallback callback;
    /**
     * Set on each request and echoed in onMobileChanged; it stays null until requestMobileChange
     * runs.
     */
    private String newMobileNo;

    public interface ChangeMobileCallback {
        public void onStarted();
        public void onMobileChanged(String mobileNo, String message);
        public void onFinished();
        public void onError(int errCode, String errMsg, String serverMsg);
    }

    public ChangeMobileHandler(ChangeMobileCallback callback) {
        this.callback = callback;
    }

    public void requestMobileChange(String newMobileNo, String  pinNo, String uid, String otp) {
        this.newMobileNo = newMobileNo;
        JSONObject postParam = RequestParams.buildOtpParams(newMobileNo, pinNo, uid, otp);
        if (postParam != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParam, "ChangeMobileNoServiceHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "ChangeMobileNoServiceHandler Post Params are null", null);
        }
    }

    @Override
    public void onStart() {
        callback.onStarted();
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {
        callback.onFinished();
    }

    @Override
    public void onArray(JSONArray array) {
        JSONObject responseJson = array.optJSONObject(0);
        if (responseJson != null) {
            // A first object without an "@" field falls back to the default text. An empty array
            // or a non-object first element also counts as success and reports the same text.
            String serverMsg = responseJson.optString("@", "Mobile no. changed successfully !");
            callback.onMobileChanged(newMobileNo, serverMsg);
        } else {
            callback.onMobileChanged(newMobileNo, "Mobile no. changed successfully !");
        }
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        callback.onError(errCode, errMsg, serverMsg);
    }
}
