package com.braralor.marketyard.request;

import java.util.ArrayList;

import com.braralor.marketyard.model.ListingDetailsModel;

import app.parser.GetProductListParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches business listings by business type and location lid, one page (fetch count and fetch
 * size) at a time, and returns parsed ListingDetailsModel entries.
 */
public class BusinessShopListHandler implements HttpServiceTask.ServiceCallback {

    private BusinessShopListListener listener;
    private String tag = "BusinessShopListServiceHandler";
    private String searchUrl = ApiUrls.getSearchBizUrl();
    private String bizType = "", lid = "", fetchCount = "", fetchSize = "", uid = "", pinNo = "";


    public interface BusinessShopListListener {

        void onStarted();

        void onFinished();

        void onShopsLoaded(ArrayList<ListingDetailsModel> shopList);

        void onShopListError(int errorCode, String errorTitle, String errorMessage);
    }

    //constructor
    public BusinessShopListHandler(BusinessShopListListener listener, String bizType, String lid, String fetchCount,
                                   String fetchSize, String uid, String pinNo) {
        this.listener = listener;

        this.bizType = bizType;
        this.lid = lid;
        this.pinNo = pinNo;
        this.uid = uid;
        this.fetchCount = fetchCount;
        this.fetchSize = fetchSize;

        // The search is sent from the constructor, so all filter fields must be assigned before
        // this call.
        search();
    }

    //server request post params
    public void search() {

        // Assigns the field to itself, so it has no effect.
        this.listener = listener;

        JSONObject postParams = RequestParams.buildPostListParams(lid, pinNo, bizType,
                fetchCount, fetchSize, uid);

        if (postParams != null) {
            new HttpServiceTask(false, searchUrl, postParams, tag, this).execute();
        } else {
            onError(2011, tag + " Post Params are null", null);
        }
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

    @Override
    public void onSuccess(String response) {

    }


    //on Server request success.
    //response is parsed to JsonArray.
    //send response to user in list
    @Override
    public void onArray(JSONArray jsonArray) {

        GetProductListParser parser = new GetProductListParser();
        // ListingParser reports either the parsed list or an error text. Errors are sent as
        // onShopListError with code 2012.
        parser.parseProducts(jsonArray, new GetProductListParser.ProductListListener() {
            @Override
            public void onSuccess( ArrayList<ListingDetailsModel> listingDetailsModels) {
                listener.onShopsLoaded(listingDetailsModels);
            }

            @Override
            public void onError(String  str) {
                BusinessShopListHandler.this.onError(2012, tag, str);
            }
        });

    }


    //on Server request error.
    @Override
    public void onError(int errorCode, String errorTitle, String errorMessage) {
        listener.onShopListError(errorCode, errorTitle, errorMessage);
    }

}
