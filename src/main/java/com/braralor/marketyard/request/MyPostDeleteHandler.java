/*
 * Deletes one of the user's postings on the server and tells the listener which item was removed.
 * The constructor keeps the caller's int id. It then sends the string post id, with latitude,
 * longitude and user id, through an HttpServiceTask that has this object as its callback. Any
 * array reply is taken as success: onArray reports the stored int id with an empty message,
 * without reading the reply.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostDeleteHandler implements HttpServiceTask.ServiceCallback {


    MyPostDeleteListener listener;
    private final String deleteUrl = ApiUrls.getPostingDeleteUrl();
    /**
     * The caller's own id, separate from the string post id sent to the server; it is echoed back
     * in onDeleted.
     */
    private int postId=0;


    public interface MyPostDeleteListener {

        void onStarted();

        void onDeleted(int id, String message);

        void onFinished();

        void onError(int errorCode, String errorTitle, String errorMessage);
    }


    //constructor
    public MyPostDeleteHandler(MyPostDeleteListener listener, int id, String postId, String latitude,
                               String longitude, String uId) {
        this.listener = listener;
        // Stored before the request starts because onArray reads it.
        this.postId=id;
        deletePost(postId, latitude, longitude, uId);

    }


    //server request post params
    private void deletePost(String postId, String latitude, String longitude, String uId) {


        JSONObject postParams = RequestParams.
                buildPostTypeParams(postId, latitude, longitude, uId);

        if (postParams != null) {
            new HttpServiceTask(false, deleteUrl, postParams, "MyPostDeleteHandler", this).execute();
        } else {
            onError(2011, "MyPostDeleteHandler Post Params are null", null);
        }

    }


    //on Server request finish.
    @Override
    public void onFinish() {
        listener.onFinished();
    }


    @Override
    public void onStart() {
        listener.onStarted();
    }


    //on Server request success.
    @Override
    public void onSuccess(String response) {

    }


    //on Server request success.
    //send response to user.
    @Override
    public void onArray(JSONArray jsonArray) {

        // The reply's contents are not checked, so any array reply counts as a successful delete.
        listener.onDeleted(postId,"");

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onError(errorCode, errorTitle, errorMessage);
    }


}
