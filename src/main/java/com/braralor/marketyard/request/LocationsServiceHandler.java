/*
 * Requests locations for an lid and pid and delivers them as LocationModel objects to a
 * LocationsListener. The constructor sends the request at once, and onStart and onFinish are
 * forwarded to the listener. In simple mode every parsed entry is returned with its names only. In
 * detailed mode with a filter, the post quantities are also read, and an entry is kept only if the
 * filter's page type and user action select a non-zero quantity.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsServiceHandler implements HttpServiceTask.ServiceCallback {

    private String messageType = "";
    /**
     * True when only names are wanted. A null filter has the same effect, because the detailed
     * branch needs both a false value here and a filter.
     */
    private boolean simpleList;
    private String handlerName = "GetLocationsServiceHandler";
    private final String serviceUrl = ApiUrls.getLocUrl();
    private LocationsListener listener;
    private TilesModel filter;

    public LocationsServiceHandler(String messageType, String lid, String pid,
                                  String pinNo, String uid,
                                  boolean isLightWeightLocation, TilesModel filter, LocationsListener listener) {
        this.simpleList = isLightWeightLocation;
        this.listener = listener;
        this.filter = filter;
        // The request starts inside the constructor. If the param build returns null,
        // onLocationsFailed is called before the constructor returns.
        requestLocations(messageType, lid, pid, pinNo, uid);
    }

    /**
     * The first argument is kept in messageType and handed back unchanged as the first argument of
     * onLocationsLoaded.
     */
    private void requestLocations(String messageType, String lid, String pid,
                                  String pinNo, String uid) {
        this.messageType = messageType;
        JSONObject postParams = RequestParams.buildLidPidParams(lid, pid, pinNo, uid);

        if (postParams != null) {
            new HttpServiceTask(false, serviceUrl,
                    postParams, handlerName, this)
                    .execute();
        } else {
            onError(2011, handlerName + " has null post params.", null);
        }
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onArray(JSONArray responseArr) {


        int respLen = responseArr.length();
        ArrayList<LocationModel> locs = new ArrayList<>();

        for (int i = 0; i < respLen; i++) {
            // A missing entry yields null and is skipped.
            JSONObject obj = (JSONObject) responseArr.opt(i);
            if (obj != null) {
                LocationModel model = new LocationModel();
                // Name fields default to empty strings, so a model's names are never null.
                model.setLid(obj.optString("lid", ""));
                model.setLocationName(obj.optString("lename", ""));
                model.setNativeLocationName(obj.optString("llname", ""));
                model.setLeFullName(obj.optString("lefullname", ""));
                model.setLlFullName(obj.optString("llfullname", ""));

                // FULL DETAILED
                if (!simpleList && null != filter) {
                    // Quantities are stored as strings, defaulting to "0", and are parsed only for
                    // the filter check below.
                    model.setNoOfBuyingPosts(obj.optString("bpqty", "0"));
                    model.setNoOfSellingPosts(obj.optString("spqty", "0"));
                    model.setNoOfGiveOnRentPosts(obj.optString("rpqty", "0"));
                    model.setNoOfGetOnRentPosts(obj.optString("nrqty", "0"));

                    // only locations with posts for the selected action are listed
                    if (filter.getPageType() == 1) {

                        int noOfBuyingPost = CommonUtils.parseStringToInt(model.getNoOfBuyingPosts());
                        int noOfSellingPost = CommonUtils.parseStringToInt(model.getNoOfSellingPosts());
                        int noOnRentPost = CommonUtils.parseStringToInt(model.getNoOfGetOnRentPosts());
                        int noOfGiveOnRentPost = CommonUtils.parseStringToInt(model.getNoOfGiveOnRentPosts());

                        // BUYING POSTS
                        if ((filter.getUserAction() == 1) && noOfBuyingPost > 0) {
                            model.setCount(noOfBuyingPost);
                            locs.add(model);
                        }
                        // SELLING POSTS
                        else if ((filter.getUserAction() == 2) && noOfSellingPost > 0) {
                            model.setCount(noOfSellingPost);
                            locs.add(model);
                        }

                        // GET ON RENT POSTS
                        else if ((filter.getUserAction() == 4) && noOnRentPost > 0) {
                            model.setCount(noOnRentPost);
                            locs.add(model);
                        }
                        // GIVE ON RENT POSTS
                        else if ((filter.getUserAction() == 3) && noOfGiveOnRentPost > 0) {
                            model.setCount(noOfGiveOnRentPost);
                            locs.add(model);
                        }
                    }
                } else {
                    // SIMPLE LIST
                    locs.add(model);
                }
            }
        }
        // An empty result still goes to onLocationsLoaded, not to onLocationsFailed.
        listener.onLocationsLoaded(messageType, locs);
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        listener.onLocationsFailed(errorCode, msg, details);
    }

    public interface LocationsListener {
        void onStart();

        void onLocationsLoaded(String messageType, ArrayList<LocationModel> locs);

        void onFinish();

        void onLocationsFailed(int errorCode, String errorMessage, String details);

    }
}
