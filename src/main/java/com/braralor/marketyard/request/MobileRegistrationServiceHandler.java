/*
 * Checks whether a mobile number is registered and reports the answer as a boolean plus a string
 * resource id. Any data array from the service means registered. Error code 1006 means not
 * registered, and every other error is passed to the listener's onError. Start and finish events
 * are forwarded.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileRegistrationServiceHandler implements HttpServiceTask.ServiceCallback {

    private String serviceUrl = ApiUrls.getUserIsRegUrl();

    private MobileRegistrationListener listener;

    public MobileRegistrationServiceHandler(MobileRegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        listener.onStarted();
    }

    @Override
    public void onSuccess(String msg) {

    }

    public void requestMobileCheck(String mobileNo) {
        String handlerName = "IsMobileNoRegisteredServiceHandler";
        JSONObject postParams = RequestParams.buildMobileParams(mobileNo);
        if (postParams != null) {
            new HttpServiceTask(false, serviceUrl,
                    postParams, handlerName, this)
                    .execute();
        } else {
            onError(2011, handlerName + " Post Params are null", null);
        }
    }

    @Override
    public void onArray(JSONArray array) {
        // A SUCCESS RESPONSE MEANS THE MOBILE NUMBER IS REGISTERED
        listener.onRegistrationChecked(true, R.string.mobile_no_is_already_registered);
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        // Code 1006 is treated as a valid answer, not a failure, so it becomes
        // onRegistrationChecked(false) instead of onError. The local null-param code 2011 is not
        // handled this way and reaches onError.
        if (errorCode == 1006)
            listener.onRegistrationChecked(false, R.string.mobile_no_is_not_registered);
        else
            listener.onError(errorCode, msg, details);
    }

    @Override
    public void onFinish() {
        listener.onFinished();
    }

    public interface MobileRegistrationListener {
        void onStarted();

        void onRegistrationChecked(boolean isRegistered, int resId);

        void onError(int errorCode, String msg, String details);

        void onFinished();
    }
}
