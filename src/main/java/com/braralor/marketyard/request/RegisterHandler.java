/*
 * Submits a new user registration and reports the outcome through RegisterCallback. The handler is
 * built empty. requestRegistration supplies the callback together with the form fields, records
 * the mobile number for the success report and starts an HttpServiceTask. The lifecycle methods
 * dereference callback, so they only work after requestRegistration has run.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterHandler implements HttpServiceTask.ServiceCallback {

    private RegisterCallback callback;
    private String handlerName = "RegisterServiceHandler";
    private String endpointPath = ApiUrls.getUserAddUrl();
    private String mobileNumber = "";

    public interface RegisterCallback {
        public void onStart();
        public void onRegistered(String mobileNumber, String message);
        public void onServiceError(int errCode, String errMsg, String serverMsg);
        public void onFinish();
    }

    public RegisterHandler() {}

    public void requestRegistration(String lid, String mobileNumber, String firstName, String lastName, String isBiz, String bizType, String bizName,
                                    String otp, String pinNo, String promoCode, RegisterCallback callback) {
        // This is assigned before the body is built, so the synchronous null-body error below
        // already has a listener.
        this.callback = callback;
        this.mobileNumber = mobileNumber;
        JSONObject postParams = RequestParams.buildRegisterParams(lid, mobileNumber, firstName, lastName, isBiz, bizType, bizName, otp, pinNo,
                promoCode);
        if (postParams != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParams, handlerName, this);
            httpServiceTask.execute();
        } else {
            // This path uses code 2012, while the other handlers use 2011 for a null body.
            onError(2012, handlerName + " Post Params are null", null);
        }
    }
    
    @Override
    public void onStart() {
        callback.onStart();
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
            // The success text comes from "@" when the first object has it, and a default
            // otherwise. When there is no object at all, a shorter default is used.
            String serverMsg = responseJson.optString("@", "You are registered successfully !");
            callback.onRegistered(mobileNumber, serverMsg);
        } else{
            callback.onRegistered(mobileNumber, "Registration Successful !");
        }
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        callback.onServiceError(errCode, errMsg, serverMsg);
    }
}
