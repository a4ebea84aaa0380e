/*
 * Fetches dashboard post counts for the saved user and hands them to a listener as one model.
 * requestGlobalPostCount builds params from the pin number and uid in the SavedUserDetails
 * singleton, then starts an HttpServiceTask with this object as its ServiceCallback. onArray folds
 * each entry's type and count into a single GlobalPostCountModel. An empty response and a failed
 * param build both end in the listener's onCountFailed. onStart, onSuccess and onFinish are empty
 * here, so the listener gets no start or finish events.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.GlobalPostCountModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalPostCountServiceHandler implements HttpServiceTask.ServiceCallback {

    /**
     * Read once per instance, when the handler is constructed.
     */
    private String serviceUrl = ApiUrls.getDashbStatUrl();

    private GlobalPostCountListener listener;

    public GlobalPostCountServiceHandler(GlobalPostCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onArray(JSONArray array) {
        // A null or empty array counts as a failure and goes to onError instead of producing a
        // model with no counts set.
        if (array != null && array.length() > 0) {

            // One model collects all entries. A type that appears twice keeps the count of its
            // last entry, because each setter overwrites the previous value.
            GlobalPostCountModel countModel = new GlobalPostCountModel();
            int arrayLen = array.length();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject dataObj = array.optJSONObject(i);
                if (dataObj != null) {
                    // A missing type becomes the empty string, which matches no branch below, so
                    // that entry is skipped.
                    String countType = dataObj.optString("type", "");
                    // The count is read as text and passed to CommonUtils; a missing count passes
                    // the text "0" instead.
                    long countValue = CommonUtils.parseStringToLong(dataObj.optString("count", "0"));

                    // Type codes are compared case-insensitively, so "BP" and "bp" both set the
                    // buyers count. Unrecognised codes are ignored.
                    if (countType.equalsIgnoreCase("bp")) {
                        countModel.setBuyersCount(countValue);
                    } else if (countType.equalsIgnoreCase("sp")) {
                        countModel.setSellersCount(countValue);
                    } else if (countType.equalsIgnoreCase("norp")) {
                        countModel.setOnRentCount(countValue);
                    } else if (countType.equalsIgnoreCase("frp")) {
                        countModel.setGiveOnRentCount(countValue);
                    } else if (countType.equalsIgnoreCase("biz")) {
                        countModel.setShopsCount(countValue);
                    } else if (countType.equalsIgnoreCase("news")) {
                        countModel.setNewsCount(countValue);
                    } else if (countType.equalsIgnoreCase("qa")) {
                        countModel.setQnaCount(countValue);
                    } else if (countType.equalsIgnoreCase("story")) {
                        countModel.setVideosCount(countValue);
                    } else if (countType.equalsIgnoreCase("job")) {
                        countModel.setJobsCount(countValue);
                    } else if (countType.equalsIgnoreCase("schm")) {
                        countModel.setSubsidyCount(countValue);
                    } else if (countType.equalsIgnoreCase("event")) {
                        countModel.setEventCount(countValue);
                    }
                }
            }

            Logger.debug("GlobalPostCountServiceHandler", "GlobalPostCountModel: " + countModel);
            // Called even when no entry matched a known type; the model then carries only its
            // default values.
            listener.onCountLoaded(countModel);
        } else {
            onError(20010, "Data Obj is Null", "Please try again later !");
        }
    }

    @Override
    public void onFinish() {

    }

    public void requestGlobalPostCount() {
        String handlerName = "GlobalPostCountServiceHandler";
        // Params come from the SavedUserDetails singleton, so the user's pin and uid have to be
        // saved before this is called.
        JSONObject postParams = RequestParams.buildUserParams(SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
        if (postParams != null) {
            new HttpServiceTask(false, serviceUrl,
                    postParams, handlerName, this)
                    .execute();
        } else {
            // A null param build fails synchronously: no request is sent and details are null.
            onError(2012, handlerName + " Post Params are null", null);
        }
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        // Local failures and failures reported through the callback both end here.
        listener.onCountFailed(errorCode, msg, details);
    }

    public interface GlobalPostCountListener {
        void onCountLoaded(GlobalPostCountModel countModel);

        void onCountFailed(int errorCode, String msg, String details);
    }
}
