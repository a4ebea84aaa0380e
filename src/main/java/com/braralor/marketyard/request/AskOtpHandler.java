/*
 * Asks the server to send a one-time password to a mobile number, after first starting the Play
 * services SMS Retriever so the message can be read automatically. start stores the listener and
 * the number, then starts the retriever. Both the retriever's success and failure callbacks go on
 * to requestOtp, which posts the number through an HttpServiceTask with this object as its
 * callback. onArray records in the static smsAutoFill whether the reply was "1". It then passes
 * the number and the reply text to the listener.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskOtpHandler implements HttpServiceTask.ServiceCallback {

    private AskOtpListener listener;
    private String askOtpUrl = ApiUrls.getAskOtpUrl();
    private String mobileNo;
    private boolean smsRetrieverReady;
    /**
     * Static, so it is shared by all instances and keeps the last server answer until a later
     * reply overwrites it.
     */
    public static boolean smsAutoFill = false;

    public interface AskOtpListener {

        void onStarted();

        void onFinished();

        void onOtpRequested(String mobileNo, String message);

        void onOtpError(int errorCode, String errorTitle, String errorMessage);
    }


    //after starting sms retriever send request to server
    private void requestOtp() {

        // Built from the mobile number only. It runs from the retriever callbacks, so start has
        // already set mobileNo and the listener.
        JSONObject postParams = RequestParams.buildAppVersionParams(mobileNo);

        if (postParams != null) {
            new HttpServiceTask(false, askOtpUrl, postParams, "AskOtpServiceHandler", this).execute();
        } else {
            onError(2011, "AskOtpServiceHandler Post Params are null", null);
        }

    }


    //Start sms retriever
    private void startSmsRetriever() {

        // The request is sent only from the listeners below, so no OTP is requested until the
        // retriever task completes one way or the other.
        Task<Void> task = SmsRetriever.getClient(AppController.getInstance().getApplicationContext()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log("AskOtpServiceHandler", "smsRetriever >> onSuccess");
                smsRetrieverReady = true;
                requestOtp();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.log("AskOtpServiceHandler", "smsRetriever >> onFailure");
                Logger.log("AskOtpServiceHandler", "smsRetriever >> onFailure >>" + CommonUtils.getExceptionMessage(e));
                // Without the retriever the OTP is still requested; it is then typed by hand.
                smsRetrieverReady = false;
                requestOtp();
            }
        });

    }


    /**
     * Nothing happens until this is called. The listener is assigned before the retriever starts
     * because the later callbacks use it.
     */
    public void start(String mobileNo, AskOtpListener listener) {

        this.listener = listener;
        this.mobileNo = mobileNo;

        startSmsRetriever();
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

            // The reply text under "@", or a default prompt if the key is absent.
            String successMessage = jsonObject.optString("@", "Please enter the OTP you are about to receive !");

            // A reply of exactly "1", in any case, turns auto-fill on; any other reply turns it
            // off. In both cases the reply text, even "1", goes to the listener.
            if(successMessage.equalsIgnoreCase("1")) {
                smsAutoFill = true;
            }
            else
                smsAutoFill = false;

                listener.onOtpRequested(mobileNo, successMessage);


        } else {
            // An empty reply still counts as an OTP request, with a fixed prompt; smsAutoFill
            // keeps its previous value.
            listener.onOtpRequested(mobileNo, "Enter OTP to reactivate your account !");
        }

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onOtpError(errorCode, errorTitle, errorMessage);
    }


}
