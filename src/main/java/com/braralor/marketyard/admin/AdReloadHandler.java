/*
 * Posts an ad reload request as soon as it is constructed and relays each HttpServiceTask event to
 * an AdReloadCallback. The body is built from the saved pin and uid plus the given xpin. If the
 * body cannot be built, onError fires with code 2011 inside the constructor itself.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdReloadHandler implements HttpServiceTask.ServiceCallback {

    /**
     * Reloads an ad. The request body reuses the ServerAnalyticsHandler parameter layout with
     * xpin as the third value.
     */
    private static final String reloadUrl = ApiUrls.baseUrl + "/myasl/ad/reload";

    private AdReloadCallback callback;


    public AdReloadHandler(AdReloadCallback callback, String xpin) {
        // The callback is set before submit because submit can call onError, which uses it, during
        // construction.
        this.callback = callback;
        submit(xpin);
    }

    private void submit(String xpin) {
        JSONObject postParams = ServerAnalyticsHandler.buildParams(SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid(), xpin);

        if (postParams != null) {
            HttpServiceTask task = new HttpServiceTask(true, reloadUrl, postParams, "AdReloadHandler", this);
            task.execute();
        } else {
            onError(2011, "AdReloadHandler has null post params.", null);
        }
    }

    @Override
    public void onStart() {
        callback.onRequestStart();
    }

    /**
     * An array reply gives the callback "0" whatever its content, with or without an "@" string.
     */
    @Override
    public void onArray(JSONArray array) {
        String response = "";
        JSONObject jsonObject = array.optJSONObject(0);
        if (jsonObject != null)
            response = jsonObject.optString("@", "");

        if (response != null && response.trim().length() != 0) {
            String[] responseArray = response.split("#");
            callback.onResponse("0");
        } else {
            callback.onResponse("0");
        }
    }

    @Override
    public void onFinish() {
        callback.onRequestFinish();
    }

    /**
     * Only a plain-string reply carries server text through, unchanged, as the reload ad id.
     */
    @Override
    public void onSuccess(String string) {
        callback.onResponse(string);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        callback.onRequestError(errorCode, errorMessage, errorDetail);
    }

    /**
     * The caller receives the forwarded task events, and onResponse gets either "0" or the raw
     * string reply.
     */
    public interface AdReloadCallback {
        void onRequestStart();

        void onRequestFinish();

        void onResponse(String reloadAdId);

        void onRequestError(int errorCode, String errorMessage, String errorDetail);
    }

}
