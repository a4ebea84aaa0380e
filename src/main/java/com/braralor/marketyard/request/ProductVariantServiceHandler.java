/*
 * Fetches products for a given lid and pid and returns them as CategoryWiseProductModel objects to
 * a ProductVariantListener. The caller creates the handler with a list type and then calls
 * requestVariants, which posts the params through HttpServiceTask with this object as callback.
 * onArray maps each entry to a model; for list types 3 and 4 it keeps only products whose rentable
 * flag is "1". Start and finish events are forwarded.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.CategoryWiseProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductVariantServiceHandler implements HttpServiceTask.ServiceCallback {

    private final String serviceUrl = ApiUrls.getProdPcUrl();

    private ProductVariantListener listener;

    // LIST TYPE FOR RETURNING ONLY RENTABLE PRODUCTS
    private int listType;

    /**
     * The list type is fixed per handler, so every requestVariants call on one instance applies
     * the same filter.
     */
    public ProductVariantServiceHandler(int listType, ProductVariantListener listener) {
        this.listType = listType;
        this.listener = listener;
    }


    public void requestVariants(String lid, String pid, String pinNo, String uid) {
        String handlerName = "GetProductWiseVariantServiceHandler";
        JSONObject postParams = RequestParams.buildPidParams(lid, pid, pinNo, uid);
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
    public void onArray(JSONArray responseArr) {

        int respLen = responseArr.length();
        ArrayList<CategoryWiseProductModel> categWiseProducts = new ArrayList<>();

        for (int i = 0; i < respLen; i++) {
            // A missing entry yields null and is skipped.
            JSONObject obj = (JSONObject) responseArr.opt(i);
            if (obj != null) {
                CategoryWiseProductModel model = new CategoryWiseProductModel();
                // optString without a default returns an empty string for a missing key. A missing
                // rentable flag is therefore "" and the product is dropped in rentable-only mode.
                model.setProductId(obj.optString("pid"));
                model.setProductName(obj.optString("pename"));
                model.setNativeProductName(obj.optString("plname"));
                model.setProductIsRentable(obj.optString("rentable"));
                model.setNoOfSellingPosts(obj.optString("spqty"));
                model.setNoOfBuyingPosts(obj.optString("bpqty"));
                model.setNoOfGetOnRentPosts(obj.optString("rpqty"));
                model.setNoOfGiveOnRentPosts(obj.optString("nrqty"));

                // For example, with list type 3 an entry whose rentable value is " 1 " is kept
                // after trimming, and one with "0" is dropped. Every other list type keeps all
                // entries.
                if (listType == 4 || listType == 3) {
                    // ONLY RENTABLE PRODUCTS ARE LISTED
                    if (model.getProductIsRentable().trim().equalsIgnoreCase("1")) {
                        categWiseProducts.add(model);
                    }
                } else {
                    categWiseProducts.add(model);
                }

            }
        }
        // An empty list is delivered as a success, not as a failure.
        listener.onVariantsLoaded(categWiseProducts);
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        listener.onVariantsFailed(errorCode, msg, details);
    }

    public interface ProductVariantListener {
        void onStarted();

        void onVariantsLoaded(ArrayList<CategoryWiseProductModel> variant);

        void onVariantsFailed(int errorCode, String msg, String details);

        void onFinished();
    }
}
