/*
 * Posts a profile update, either personal or business details as chosen by UserUpdateType, and
 * relays lifecycle and result events to ChangeUserDetailsCallback. requestUserDetailsChange passes
 * every argument to RequestParams.buildUserUpdateParams, which decides which fields go into the
 * body. It then starts an HttpServiceTask with this handler as its listener. If the body cannot be
 * built, onError reports it immediately with code 2011 and no request is started.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeUserDetailsHandler implements HttpServiceTask.ServiceCallback {

    private String endpointPath = ApiUrls.getUserChangeUrl();
    private ChangeUserDetailsCallback callback;

    public interface ChangeUserDetailsCallback {
        public void onRequestStarted();
        public void onFinish();
        public void onDetailsUpdated(String message);
        public void onError(int errCode, String errMsg, String serverMsg);
    }

    public ChangeUserDetailsHandler(ChangeUserDetailsCallback callback) {
        this.callback = callback;
    }

    /**
     * The builder ignores fields the chosen type does not use, such as birthDate for
     * USER_BUSINESS.
     */
    public void requestUserDetailsChange(RequestParams.UserUpdateType userUpdateType, String firstName, String lastName, String lid,
                                         String birthDate, String pinNo, String uid, String isBiz, String bizName, String bizType) {

        JSONObject postParam = RequestParams.buildUserUpdateParams(userUpdateType, firstName, lastName,
                lid, birthDate, pinNo, uid, isBiz, bizName, bizType);

        if (postParam != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParam, "ChangeUserDetailsServiceHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "ChangeUserDetailsServiceHandler Post Params are null", null);
        }
    }

    @Override
    public void onStart() {
        callback.onRequestStarted();
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    @Override
    public void onArray(JSONArray array) {
        JSONObject responseJson = array.optJSONObject(0);
        if (responseJson != null) {
            // The default success texts differ: "Details updated successfully !" when the object
            // lacks "@", and "Update successful !" when there is no object at all.
            String serverMsg = responseJson.optString("@", "Details updated successfully !");
            callback.onDetailsUpdated(serverMsg);
        } else {
            callback.onDetailsUpdated("Update successful !");
        }
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        callback.onError(errCode, errMsg, serverMsg);
    }
}
