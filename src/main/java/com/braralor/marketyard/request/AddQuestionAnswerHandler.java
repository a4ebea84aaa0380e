/*
 * Submits a topic entry (type, name and description, with location, user and product ids) to the
 * topic add endpoint. It relays progress and the outcome to an AddQuestionAnswerListener. The
 * constructor starts the request at once through sendAddQa. sendAddQa builds the body with
 * RequestParams and gives this object to an HttpServiceTask as its callback. An array reply ends
 * in the listener's onSuccess, while failures, including a null parameter object, end in the
 * listener's onError.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddQuestionAnswerHandler implements HttpServiceTask.ServiceCallback {

    private AddQuestionAnswerListener listener;
    private String addQaUrl = ApiUrls.getTopicAddUrl();


    public interface AddQuestionAnswerListener {

        void onStarted();

        void onFinished();

        void onSuccess(String message);

        void onError(int errorCode, String errorTitle, String errorMessage);
    }

    //constructor
    public AddQuestionAnswerHandler(AddQuestionAnswerListener listener,  String lid, String uid, String pinNo,
                                    String ttype, String tname, String tdesc, String pid) {

        this.listener = listener;
        // The listener is assigned first because a null-parameter failure calls onError
        // synchronously, and onError uses the listener.
        sendAddQa(lid, uid, pinNo, ttype, tname, tdesc, pid);

    }


    //server request post params
    public void sendAddQa(String lid, String uid, String pinNo, String ttype,
                          String tname, String tdesc, String pid) {

        JSONObject postParams = RequestParams.buildTopicParams(lid, uid, pinNo,
                ttype, tname, tdesc, pid);

        if (postParams != null) {

            new HttpServiceTask(false, addQaUrl, postParams, "AddQuestionAnswerServiceHandler", this).execute();

        } else {
            // Code 2011 marks a request that was never sent because its parameters could not be
            // built.
            onError(2011, "AddQuestionAnswerServiceHandler Post Params are null", null);
        }
    }


    @Override
    public void onStart() {
        listener.onStarted();
    }


    @Override
    public void onFinish() {
        listener.onFinished();
    }


    @Override
    public void onSuccess(String response) {

    }


    //on Server request success.
    //response is parsed to JsonArray.
    //send response to user.
    @Override
    public void onArray(JSONArray jsonArray) {


        // Only the first element is read; if it is missing or not an object, the fixed text below
        // is reported instead.
        JSONObject jsonObject = jsonArray.optJSONObject(0);

        if (jsonObject != null) {

            // The server's message comes from the "@" key, with a default when the key is absent.
            String successMessage = jsonObject.optString("@", "Details updated successfully !");

            Logger.log("AddQuestionAnswerServiceHandler", " >> : successMessage  " + successMessage);

                listener.onSuccess(successMessage);

        } else {
            // An empty reply is still treated as a success.
            listener.onSuccess("Update successful !");
        }

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onError(errorCode, errorTitle, errorMessage);
    }


}
