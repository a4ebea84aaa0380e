/*
 * The caller creates the handler with a listener and then calls requestBanners. requestBanners
 * posts the parameters through an HttpServiceTask with this object as its callback. When the array
 * reply arrives, onArray passes the listener both the raw text and the result of the static
 * parseBanners. Start, finish and error events go to the listener unchanged. A null parameter
 * object becomes error 2011 and no request is sent.
 */
package com.braralor.marketyard.request;

import java.util.ArrayList;

import com.braralor.marketyard.model.AdsBannerModel;
import com.braralor.marketyard.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests ads for a user's pin number, uid and location lid, and sorts them into five position
 * lists.
 */
public class AddsBannerHandler implements HttpServiceTask.ServiceCallback {

    private AddsBannerListener listener;
    private String addBannerUrl = ApiUrls.getAdGetUrl();

    public interface AddsBannerListener {

        void onStarted();

        void onFinished();

        void onBannersLoaded(String response, ArrayList<ArrayList<AdsBannerModel>> bannerModels);

        void onError(int errorCode, String errorTitle, String errorMessage);
    }


    //constructor
    public AddsBannerHandler(AddsBannerListener listener) {
        this.listener = listener;
    }


    //server request post params
    public void requestBanners(String pinNo, String uid, String lid) {

        JSONObject postParams = RequestParams.buildLidUserParams(pinNo, uid, lid);

        if (postParams != null) {
            new HttpServiceTask(false, addBannerUrl, postParams, "AddsBannerServiceHandler", this).execute();
        } else {
            // The error is raised on the caller's thread, before any request exists.
            onError(2011, "AddsBannerServiceHandler has null post params.", null);
        }

    }


    //add banners json array
    public static ArrayList<ArrayList<AdsBannerModel>> parseBanners(String jsonArrayString) {

        Logger.log("AddsBannerServiceHandler", "parseAddsBannerData >> jsonArrayString: " + jsonArrayString);

        // The result holds five lists in a fixed order: index 0 is the bottom banners, then
        // positions 1 to 4. Lists stay empty when nothing matches or parsing fails.
        ArrayList<ArrayList<AdsBannerModel>> bannerList = new ArrayList<>();
        ArrayList<AdsBannerModel> bottomList = new ArrayList<>();
        ArrayList<AdsBannerModel> top1List = new ArrayList<>();
        ArrayList<AdsBannerModel> top2List = new ArrayList<>();
        ArrayList<AdsBannerModel> top3List = new ArrayList<>();
        ArrayList<AdsBannerModel> top4List = new ArrayList<>();

        try {

            // A JSON syntax error or any other exception stops the loop. Banners already sorted
            // are kept, and the five lists are still returned.
            final JSONArray jsonArray = new JSONArray(jsonArrayString);

            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {

                // If an element is not an object, the cast throws ClassCastException; the generic
                // catch handles it by ending the loop.
                JSONObject row = (JSONObject) jsonArray.opt(i);

                if (row != null) {

                    // Each row carries one "@" string whose fields are separated by '#': image
                    // name, big image name, link and position. Rows whose value is blank or has no
                    // '#' are skipped.
                    String data = row.optString("@", "");

                    if (data.trim().length() > 0) {

                        if (data.contains("#")) {

                            AdsBannerModel adsBanner = new AdsBannerModel();
                            // Example: "a.jpg#b.jpg#ad1#2" gives image a.jpg, big image b.jpg and
                            // link ad1, and goes into the position 2 list. Because String.split
                            // drops trailing empty fields, "a.jpg#b.jpg##" yields only two fields
                            // and lands in the bottom list.
                            String[] bannerData = data.split("#");

                            // Each field is set only when the split produced it, so short entries
                            // leave the later fields unset.
                            if (bannerData.length > 2) {
                                adsBanner.setBannerLink(bannerData[2]);
                            }

                            if (bannerData.length > 1) {
                                adsBanner.setBannerBigImageName(bannerData[1]);
                            }

                            if (bannerData.length > 0) {
                                adsBanner.setBannerImageName(bannerData[0]);
                            }

                            //banner position
                            if (bannerData.length > 3) {

                                // Position 0 marks a bottom banner, and 1 to 4 select the top
                                // lists. Any other value leaves the flag false and adds the banner
                                // to no list.
                                String position = bannerData[3];

                                adsBanner.setBottomAddBanner(false);

                                if (position.equalsIgnoreCase("0")) {
                                    adsBanner.setBottomAddBanner(true);
                                    bottomList.add(adsBanner);
                                } else if (position.equalsIgnoreCase("1")) {
                                    top1List.add(adsBanner);
                                } else if (position.equalsIgnoreCase("2")) {
                                    top2List.add(adsBanner);
                                } else if (position.equalsIgnoreCase("3")) {
                                    top3List.add(adsBanner);
                                } else if (position.equalsIgnoreCase("4")) {
                                    top4List.add(adsBanner);
                                }

                            } else {
                                // With fewer than four fields the banner defaults to the bottom
                                // list.
                                adsBanner.setBottomAddBanner(true);
                                bottomList.add(adsBanner);
                            }

                        }

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order of these adds sets the indices the listener reads: 0 is bottom, and 1 to 4 are
        // the top positions.
        bannerList.add(bottomList);
        bannerList.add(top1List);
        bannerList.add(top2List);
        bannerList.add(top3List);
        bannerList.add(top4List);

        return bannerList;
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
    //send response to user.
    @Override
    public void onArray(JSONArray jsonArray) {

        // The raw array text and the parsed lists are sent together; parsing rereads the array's
        // string form rather than walking jsonArray directly.
        listener.onBannersLoaded(jsonArray + "", parseBanners(jsonArray.toString()));

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onError(errorCode, errorTitle, errorMessage);
    }


}
