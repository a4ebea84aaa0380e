/*
 * Sends a star rating for another user and reports the recalculated average. The constructor looks
 * up in AppPreferences the rating previously given to that user and sends only the change from it.
 * On success, onArray stores the new rating and computes the new average and count locally from
 * the values the caller passed in. Each instance issues one request from its constructor.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.SavedUserDetails;

public class SendRatingHandler implements HttpServiceTask.ServiceCallback {

    private final String endpointPath = ApiUrls.getUserRateUrl();
    private SendRatingCallback callback;
    /**
     * Holds the rating now being given. Once the server response arrives, it is stored under the
     * rated user's key.
     */
    private int totalRatings;
    private String userId;
    private double ratingValue;
    private int ratingCount;
    private int previousRating;
    private int alreadyRated;

    public interface SendRatingCallback {
        public void onStarted();
        public void onRatingUpdated(float rating, String ratingCount);
        public void onFinished();
        public void onError(int errCode, String errMsg, String serverMsg);
    }

    public SendRatingHandler(SendRatingCallback callback, String userId, int totalRatings, double ratingValue, int ratingCount) {
        this.callback = callback;
        this.totalRatings = totalRatings;
        this.userId = userId;
        this.ratingValue = ratingValue;
        this.ratingCount = ratingCount;
        previousRating = AppPreferences.getInstance().getInt("getSendRatingUserParams",
                AppPreferences.getInstance().ratingKey(userId), 0);
        // A stored 0 means no earlier rating exists, so 0 is treated as not rated yet.
        alreadyRated = previousRating != 0 ? 1 : 0;
        // Only the difference to the rating already given by this user is sent
        sendRating(userId, this.totalRatings - previousRating, "" + alreadyRated);
    }

    private void sendRating(String userId, int rating, String canSend) {
        JSONObject postParams = RequestParams.buildRatingParams(SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid(), userId, rating, canSend);
        if (postParams != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParams, "SendRatingUserHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "SendRatingUserHandler has null post params.", null);
        }
    }

    @Override
    public void onStart() {
        callback.onStarted();
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {
        callback.onFinished();
    }

    @Override
    public void onArray(JSONArray array) {
        JSONObject ratings = array.optJSONObject(0);
        // If the first element is not an object, nothing is reported and the stored rating stays
        // unchanged.
        if (ratings != null) {
            // A first rating adds one to the count, while a changed rating keeps it. Example:
            // average 3.5 over 10 ratings, earlier rating 3, new rating 4 gives (35 + 1) / 10 =
            // 3.6. With no earlier rating it gives (35 + 4) / 11, about 3.55.
            int newRatingCount = alreadyRated == 0 ? ratingCount + 1 : ratingCount;
            float newRating = (float) ((ratingValue * ratingCount + (totalRatings - previousRating)) / newRatingCount);
            AppPreferences.getInstance().setInt("SendRatingUserHandler",
                    AppPreferences.getInstance().ratingKey(userId), totalRatings);
            callback.onRatingUpdated(newRating, "" + newRatingCount);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        callback.onError(errCode, errMsg, serverMsg);
    }
}
