/*
 * Sends a new or changed posting to the server and reports progress and the result to an
 * AddPostListener. The constructor stores the listener and the update flag, then calls sendAddPost
 * at once. sendAddPost builds the JSON body with RequestParams and starts an HttpServiceTask with
 * this object as its callback. The task answers through onStart, onFinish, onArray or onError, and
 * these forward to the listener; onSuccess with a raw string does nothing. The isUpdate flag set
 * at construction decides both the target URL and how onArray extracts the success message.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPostHandler implements HttpServiceTask.ServiceCallback {

    private AddPostListener listener;
    /**
     * Defaults to the add endpoint; sendAddPost switches it to the change endpoint when isUpdate
     * is true.
     */
    private String addPostUrl = ApiUrls.getPostingAddUrl();
    /**
     * Set once in the constructor and read by onArray to choose how the success message is taken
     * from the reply.
     */
    private Boolean isUpdate = false;


    public interface AddPostListener {

        void onStarted();

        void onFinished();

        void onSuccess(String message);

        void onAddPostError(int errorCode, String errorTitle, String errorMessage);
    }

    //constructor
    //rating is not sent with the request
    public AddPostHandler(AddPostListener listener , String postType, String pinNo,
                          String uid, String pid, String lid, String price,
                          String rating, String qty, String uom, String uom2,
                          String comment, String fullNotifMsg, Long postId, Boolean isUpdate,
                          boolean isOrganic, boolean isRfree, boolean isFpo,
                          String priceUom, String qtyUom) {

        this.listener = listener;
        // Stored before the request starts because onArray reads this field when the reply
        // arrives.
        this.isUpdate=isUpdate;
        // postId and isUpdate are unboxed when passed here, so a null value for either throws
        // NullPointerException before any request is built.
        sendAddPost(postType, pinNo, uid, pid, lid, price,
                qty, uom, uom2, comment, fullNotifMsg, postId, isUpdate,
                isOrganic, isRfree, isFpo, priceUom, qtyUom);

    }


    //server request post params
    public void sendAddPost(String postType, String pinNo, String uid, String pid,
                            String lid, String price, String qty, String uom,
                            String uom2, String comment, String fullNotifMsg, long postId, boolean isUpdate,
                            boolean isOrganic, boolean isRfree, boolean isFpo,
                            String priceUom, String qtyUom) {

        JSONObject postParams = RequestParams.buildPostSubmitParams(postType, pinNo, uid,
                pid, lid, price, qty,
                uom, uom2, comment, fullNotifMsg, postId, isUpdate,
                isOrganic, isRfree, isFpo, priceUom, qtyUom);

        // For an update the same parameters go to the change endpoint instead of the add endpoint.
        if(isUpdate)
        addPostUrl= ApiUrls.getPostingChangeUrl();

        if (postParams != null) {

            new HttpServiceTask(false, addPostUrl, postParams, "AddPostServiceHandler", this).execute();

        } else {
            // Reports through onError, so a failure to build params reaches the listener as
            // onAddPostError with code 2011.
            onError(2011, "AddPostServiceHandler Post Params are null", null);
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
    //send response to user
    @Override
    public void onArray(JSONArray jsonArray) {


        // Only the first element of the reply is read; if it is missing or not an object, the
        // fixed message further down is reported.
        JSONObject jsonObject = jsonArray.optJSONObject(0);

        if (jsonObject != null) {

            // The value under the "@" key, or the default text when the key is absent; it is used
            // only for updates.
            String successMessage = jsonObject.optString("@", "Your Post is successfully Updated !");


            // For a new post the message is cut out of the object's JSON text: quotes and closing
            // braces are removed, and the part after the first colon is taken. Example:
            // {"@":"Saved"} becomes {@:Saved, which splits into "{@" and "Saved", and the listener
            // gets Saved. For a value a:b only a is kept.
            if(!isUpdate) {
                String temp = jsonObject.toString().replace("\"", "").replace("}", "");
                String[] split = temp.split(":");
                listener.onSuccess(split[1]);
            }
            else
            listener.onSuccess(successMessage);

        } else {
            // An empty reply still counts as success, with this fixed message.
            listener.onSuccess("Activation Successful !");
        }

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        // Server errors and the local 2011 parameter failure both arrive here and reach the
        // listener as onAddPostError.
        listener.onAddPostError(errorCode, errorTitle, errorMessage);
    }


}
