package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for add thread request
 */
public class ThreadPostHandler implements HttpServiceTask.ServiceCallback {

    private String endpointUrl;
    private ThreadPostCallback callback;

    /**
     * Method to build params
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param qType sent as ttype
     * @param qName sent as tname
     * @param qDesc sent as tdesc
     * @param qLink sent as tlink
     * @param xpin sent as xpin
     * @param productStr sent as pid when not blank
     * @return parameters for server call
     */
    public static JSONObject buildParams(
            String uid, String pinNumber, String qType, String qName, String qDesc, String qLink, String xpin,
            String productStr
    ) {
        // Returns null on any failure so that submit can report error 2011 instead of sending a
        // partial body.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("lid", SavedUserDetails.getInstance().getLid());
            postParams.put("uid", uid);
            postParams.put("pinnumber", pinNumber);
            postParams.put("ttype", qType);
            postParams.put("tname", qName);
            postParams.put("tdesc", qDesc);
            postParams.put("tlink", qLink);
            postParams.put("xpin", xpin);
            // A null, empty or whitespace-only productStr leaves "pid" out of the request entirely
            // rather than sending it blank.
            if( productStr != null && productStr.trim().length() > 0 ) {
                postParams.put("pid", productStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postParams = null;
        } catch (Exception e) {
            e.printStackTrace();
            postParams = null;
        }
        return postParams;
    }

    /**
     * Build params and send the request
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param qType sent as ttype
     * @param qName sent as tname
     * @param qDesc sent as tdesc
     * @param qLink sent as tlink
     * @param xpin sent as xpin
     * @param productStr sent as pid when not blank
     */
    public void submit(
            String uid, String pinNumber, String qType, String qName, String qDesc, String qLink, String xpin,
            String productStr
    ) {
        JSONObject postParams = buildParams(uid, pinNumber, qType, qName, qDesc, qLink, xpin, productStr);
        if (postParams != null) {
            // The first argument is false here, unlike AdReloadHandler and AddArticleHandler,
            // which pass true.
            HttpServiceTask task = new HttpServiceTask(false, endpointUrl, postParams, "ATHandler", this);
            task.execute();
        } else {
            // Reports through the same path as a server error, so the callback gets onError even
            // though onStart never fired.
            onError(2011, "ATHandler Post Params are null", null);
        }
    }

    /**
     * Create handler
     * @param callback listener for result and status change
     * @param uid User ID
     * @param pinNumber User Pin Number
     * @param qType sent as ttype
     * @param qName sent as tname
     * @param qDesc sent as tdesc
     * @param qLink sent as tlink
     * @param xpin sent as xpin
     * @param productStr sent as pid when not blank
     */
    public ThreadPostHandler(
            ThreadPostCallback callback, String uid, String pinNumber, String qType, String qName, String qDesc, String qLink, String xpin,
            String productStr
    ) {
        // The URL must be set before submit runs, because submit is called from this constructor
        // and reads endpointUrl immediately.
        this.endpointUrl = ApiUrls.getTopicAddUrl();
        this.callback = callback;
        // The request starts as soon as the handler is built, so the callback may be invoked
        // before the constructor returns, for example on the null-params error.
        submit(uid, pinNumber, qType, qName, qDesc, qLink, xpin, productStr);
    }


    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onArray(JSONArray array) {
        // Only the first element is read. An empty array or a non-object first element still
        // counts as success, with an empty message.
        JSONObject jsonObject = array.optJSONObject(0);
        if (jsonObject != null) {
            String successMessage = jsonObject.optString("@", "");
            Logger.debug("ATHandler", " >> : ----  " + successMessage);
            callback.onSuccess(successMessage);
        } else {
            callback.onSuccess("");
        }
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    /**
     * The plain string result is dropped; success is reported only through onArray.
     */
    @Override
    public void onSuccess(String string) {
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDetail) {
        callback.onError(errorCode, errorMessage, errorDetail);
    }

    /**
     * Interface build for thread post handler
     */
    public interface ThreadPostCallback {
        void onStart();

        void onFinish();

        void onSuccess(String message);

        void onError(int errorCode, String errorMessage, String errorDetail);
    }
}
