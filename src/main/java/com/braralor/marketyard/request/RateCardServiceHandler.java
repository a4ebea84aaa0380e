/*
 * Fetches the rate card for a selected lid and unpacks it into a RateCardModel. requestRateCard
 * posts the params through HttpServiceTask with this object as callback. onArray reads contact
 * fields from the first data entry and splits its ratecard string into a date and four price
 * groups. A missing first entry goes to onRateCardFailed. A ratecard string without "#" still
 * yields a model, with the contact fields set but no prices and no present flag.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.RateCardModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateCardServiceHandler implements HttpServiceTask.ServiceCallback {

    private String serviceUrl = ApiUrls.getRateCardUrl();

    private RateCardListener listener;

    public RateCardServiceHandler(RateCardListener listener) {
        this.listener = listener;
    }


    /**
     * The argument order here differs from buildLidParams, which takes the pin before the uid.
     */
    public void requestRateCard(String userUid, String pinNo, String selectedLid) {
        String handlerName = "GetRateCardServiceHandler";
        JSONObject postParams = RequestParams.buildLidParams(pinNo, userUid, selectedLid);
        if (postParams != null) {
            new HttpServiceTask(false, serviceUrl,
                    postParams, handlerName, this)
                    .execute();
        } else {
            onError(2012, handlerName + " Post Params are null", null);
        }
    }

    @Override
    public void onFinish() {
        listener.onFinished();
    }

    @Override
    public void onStart() {
        listener.onStarted();
    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onArray(JSONArray array) {

        // Only the first data entry is read; any further entries are ignored.
        JSONObject dataObj = array.optJSONObject(0);
        if (dataObj != null) {
            RateCardModel rateCard = new RateCardModel();
            rateCard.setContactUserName(dataObj.optString("username", ""));
            rateCard.setContactLastName(dataObj.optString("lastname", ""));
            rateCard.setContactMobileNo(dataObj.optString("mobilenumber", ""));

            String rateCardStr = dataObj.optString("ratecard", "");

            // The string has to be non-blank and contain "#" to be parsed. Otherwise every price
            // field and the date stay unset.
            if (rateCardStr != null && rateCardStr.trim().length() > 0 && rateCardStr.contains("#")) {
                rateCard.setRateCardPresent(true);

                // Segments by position: 0 is the effective date, 1 state, 2 district, 3 taluka, 4
                // place. For example, "D#10,60,110,200" sets the date D and the four state prices
                // and leaves the other groups unset. split drops trailing empty segments, so a
                // string ending in "#" yields fewer groups.
                String[] rateCardVar = rateCardStr.split("#");


                // Place
                if (rateCardVar.length > 4) {
                    String placePrice = rateCardVar[4];
                    // Prices are kept as the strings sent, in the order per-day, 7-day, 15-day,
                    // 30-day. A group with fewer values fills only the leading periods; for
                    // example, "5,30" sets per-day to 5 and 7-day to 30.
                    String[] staPriceVar = placePrice.split(",");
                    if (staPriceVar.length > 3)
                        rateCard.setPlacePer30Days(staPriceVar[3]);
                    if (staPriceVar.length > 2)
                        rateCard.setPlacePer15Days(staPriceVar[2]);
                    if (staPriceVar.length > 1)
                        rateCard.setPlacePer7Days(staPriceVar[1]);
                    if (staPriceVar.length > 0)
                        rateCard.setPlacePerDay(staPriceVar[0]);
                }
                // Taluka
                if (rateCardVar.length > 3) {
                    String talukaPrice = rateCardVar[3];
                    String[] staPriceVar = talukaPrice.split(",");
                    if (staPriceVar.length > 3)
                        rateCard.setTalukaPer30Days(staPriceVar[3]);
                    if (staPriceVar.length > 2)
                        rateCard.setTalukaPer15Days(staPriceVar[2]);
                    if (staPriceVar.length > 1)
                        rateCard.setTalukaPer7Days(staPriceVar[1]);
                    if (staPriceVar.length > 0)
                        rateCard.setTalukaPerDay(staPriceVar[0]);
                }

                // District
                if (rateCardVar.length > 2) {
                    String districtPrice = rateCardVar[2];
                    String[] staPriceVar = districtPrice.split(",");
                    if (staPriceVar.length > 3)
                        rateCard.setDistrictPer30Days(staPriceVar[3]);
                    if (staPriceVar.length > 2)
                        rateCard.setDistrictPer15Days(staPriceVar[2]);
                    if (staPriceVar.length > 1)
                        rateCard.setDistrictPer7Days(staPriceVar[1]);
                    if (staPriceVar.length > 0)
                        rateCard.setDistrictPerDay(staPriceVar[0]);
                }

                // State
                if (rateCardVar.length > 1) {
                    String statePrice = rateCardVar[1];
                    String[] staPriceVar = statePrice.split(",");
                    if (staPriceVar.length > 3)
                        rateCard.setStatePer30Days(staPriceVar[3]);
                    if (staPriceVar.length > 2)
                        rateCard.setStatePer15Days(staPriceVar[2]);
                    if (staPriceVar.length > 1)
                        rateCard.setStatePer7Days(staPriceVar[1]);
                    if (staPriceVar.length > 0)
                        rateCard.setStatePerDay(staPriceVar[0]);
                }

                // Date
                if (rateCardVar.length > 0)
                    rateCard.setRateCardWef(rateCardVar[0]);


            }
            // Also sent when the ratecard string was absent or had no "#"; the listener then gets
            // the contact fields without prices.
            listener.onRateCardLoaded(rateCard);
        } else {
            onError(20010, "Data Obj is Null", "Please try again later !");
        }
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        listener.onRateCardFailed(errorCode, msg, details);
    }

    public interface RateCardListener {
        void onStarted();

        void onRateCardLoaded(RateCardModel rateCard);

        void onFinished();

        void onRateCardFailed(int errorCode, String msg, String details);
    }
}
