/*
 * Uploads an image file for a picture type and id and relays the outcome to an
 * ImageUploadListener. requestUpload stores the listener, builds the params and starts an
 * ImageUploadTask with this object as the task's listener. Results come back here through
 * onUploadSucceeded or onUploadFailed and are forwarded.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUploadServiceHandler implements ImageUploadTask.ImageUploadTaskListener {

    private String handlerName = "ImageUploadServiceHandler";
    private String serviceUrl = ApiUrls.getImagesAddUrl();
    private ImageUploadListener listener;

    public void requestUpload(ImageUploadListener listener, String filePath,
                              String picType, String picId,
                              String pinNo, String uid) {

        // The listener is stored per call. A second requestUpload on the same instance sends the
        // results of a still-running first upload to the new listener.
        this.listener = listener;

        JSONObject postParams = RequestParams.buildPictureParams(picType, picId, pinNo, uid);
        if (postParams != null) {
            new ImageUploadTask(serviceUrl, postParams, filePath, handlerName, this).execute();
        } else {
            onUploadFailed(handlerName + " Post Params are null", null);
        }
    }


    @Override
    public void onUploadSucceeded(JSONArray dataArr) {
        // The "@" field of the first data entry becomes the message. A missing field or a missing
        // entry falls back to a fixed success text.
        JSONObject dataObj = dataArr.optJSONObject(0);
        if (dataObj != null) {
            String msg = dataObj.optString("@", "Image uploaded successfully !");
            listener.onUploadMessage(msg);
        } else {
            listener.onUploadMessage("Image upload Successful !");
        }
    }

    @Override
    public void onUploadFailed(String logMessage, String serverMessage) {
        listener.onUploadFailed(logMessage, serverMessage);
    }

    public interface ImageUploadListener {
        void onUploadMessage(String msg);

        void onUploadFailed(String logMessage, String serverMessage);
    }
}
