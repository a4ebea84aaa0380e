/*
 * Refreshes a user's session from a mobile number and pin and turns the reply into a
 * UserDetailsModel. login stores the pin and listener and posts the credentials through an
 * HttpServiceTask with this object as its callback. The task's start, finish and error events go
 * straight to the listener. onArray reads the first object of the reply and copies its fields into
 * the model, using empty-string defaults. It adds the pin kept from login and delivers the model
 * through onLoggedIn.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHandler implements HttpServiceTask.ServiceCallback {

    private LoginListener listener;
    private String tag = "LoginServiceHandler";
    private String loginUrl = ApiUrls.getUserRefreshUrl();
    /**
     * Kept between login and onArray because the model's pin comes from the request, not from the
     * reply.
     */
    private String pinNo = "";

    public interface LoginListener {

        void onStarted();

        void onLoggedIn(UserDetailsModel loginUser);

        void onFinished();

        void onError(int errorCode, String errorTitle, String errorMessage);
    }

    public void login(String mobileNo, String pin, LoginListener listener) {

        this.pinNo = pin;
        // The listener is set before the parameters are built because the null-parameter branch
        // calls onError at once.
        this.listener = listener;

        JSONObject postParams = RequestParams.buildMobileAuthParams(mobileNo, pin);

        if (postParams != null) {
            new HttpServiceTask(false, loginUrl, postParams, tag, this).execute();
        } else {
            onError(2011, tag + " Post Params are null", null);
        }
    }


    @Override
    public void onStart() {
        listener.onStarted();
    }


    //on Server request finish.
    @Override
    public void onFinish() {
        listener.onFinished();
    }


    //on Server request success.
    @Override
    public void onSuccess(String response) {


    }


    //on Server request success.
    //response is parsed to JsonArray.
    //send response to user.
    @Override
    public void onArray(JSONArray jsonArray) {

        JSONObject jsonObject = jsonArray.optJSONObject(0);

        if (jsonObject != null) {

            UserDetailsModel loginModel = new UserDetailsModel();
            loginModel.setPinNo(pinNo);
            loginModel.setUid(jsonObject.optString("uid", ""));
            loginModel.setUserName(jsonObject.optString("username", ""));
            loginModel.setLastName(jsonObject.optString("lastname", ""));
            loginModel.setMobileNo(jsonObject.optString("mobilenumber", ""));
            // The business flag is kept as a string and defaults to "false".
            loginModel.setIsBusiness(jsonObject.optString("isbiz", "false"));
            loginModel.setBusinessName(jsonObject.optString("bizname", ""));
            loginModel.setBusinessTypeId(jsonObject.optString("biztype", ""));

            // Both a blank value and the text "null" leave the birth date empty; any other value
            // is converted by CommonUtils.toDisplayDate.
            String birthDate = jsonObject.optString("birthdate", "");

            //set date format
            if (birthDate != null && birthDate.trim().length() > 0 && !birthDate.trim().equalsIgnoreCase("null")) {
                loginModel.setBirthDate(CommonUtils.toDisplayDate(birthDate));
            } else {
                loginModel.setBirthDate("");
            }

            loginModel.setRating(jsonObject.optString("rating", ""));
            loginModel.setRatedBy(jsonObject.optString("ratedby", ""));

            String lId = jsonObject.optString("lid", "");
            String locationEnglishName = jsonObject.optString("lename", "");
            String locationNativeName = jsonObject.optString("llname", "");

            // Validity defaults to 500 when the key is missing or holds the text "null"; otherwise
            // it is parsed as an int. For example, "30" gives 30, while a non-numeric value throws
            // NumberFormatException out of onArray.
            if (jsonObject.has("validity")) {
                String validity = jsonObject.optString("validity");

                if (validity.equals("null")) {
                    loginModel.setUserValidityForPost(500);
                } else {
                    loginModel.setUserValidityForPost(Integer.parseInt(jsonObject.optString("validity", "500")));
                }

            } else {
                loginModel.setUserValidityForPost(500);
            }

            loginModel.setLid(lId);
            loginModel.setLocationEnglishName(locationEnglishName);
            loginModel.setLocationNativeName(locationNativeName);

            listener.onLoggedIn(loginModel);


        } else {
            // 20010 is this handler's own code for a reply without a first object; it reaches the
            // listener through onError like a server error.
            onError(20010, tag + " Json Object is null", null);
        }

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onError(errorCode, errorTitle, errorMessage);
    }


}
