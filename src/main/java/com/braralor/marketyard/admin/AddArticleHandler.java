/*
 * Sends a product change request for the saved user as soon as it is constructed, posting uid,
 * pinnumber and the given product string as pid. It maps the HttpServiceTask callbacks onto
 * AddArticleCallback. Array and string replies both count as success, and no content is passed on.
 * A failed parameter build reports error 2011 directly from the constructor.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleHandler implements HttpServiceTask.ServiceCallback {

    private final String changeUrl = ApiUrls.baseUrl + "/myasl/prod/change";

    private AddArticleCallback callback;

    public AddArticleHandler(AddArticleCallback callback, String productStr) {
        this.callback = callback;
        submit(productStr);
    }

    /**
     * The uid and pin are read from SavedUserDetails at call time. If any put fails, the method
     * returns null instead of throwing, and submit turns that null into error 2011.
     */
    public static JSONObject buildParams(String productStr) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("uid", SavedUserDetails.getInstance().getUid());
            postParams.put("pinnumber", SavedUserDetails.getInstance().getPinNo());
            postParams.put("pid", productStr);
        } catch (JSONException e) {
            e.printStackTrace();
            postParams = null;
        } catch (Exception e) {
            e.printStackTrace();
            postParams = null;
        }

        return postParams;
    }

    private void submit(String productStr) {

        JSONObject postParams = buildParams(productStr);

        if (postParams != null) {
            HttpServiceTask task = new HttpServiceTask(true, changeUrl, postParams, "AddArticleHandler", this);
            task.execute();
        } else {
            onError(2011, "AddArticleHandler has null post params.", null);
        }
    }


    @Override
    public void onStart() {
        callback.onRequestStart();
    }

    /**
     * The reply body is ignored, so any array reply means the article was added.
     */
    @Override
    public void onArray(JSONArray array) {
        callback.onArticleAdded();
    }

    @Override
    public void onSuccess(String string) {
        callback.onArticleAdded();
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        callback.onArticleError(errorCode, errorMessage, errorDetail);
    }

    @Override
    public void onFinish() {
        callback.onRequestFinish();
    }

    /**
     * onArticleError can arrive during construction, before the caller holds a reference to the
     * handler.
     */
    public interface AddArticleCallback {

        void onRequestStart();

        void onArticleError(int errorCode, String message, String errorDetails);

        void onArticleAdded();

        void onRequestFinish();

    }
}
