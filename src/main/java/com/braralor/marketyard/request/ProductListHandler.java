/*
 * Fetches one page of product postings that match a product, location, post type, sort order and
 * three filter flags, and returns them as a list of Product. The constructor copies every
 * criterion into fields, then immediately builds the search body and starts an HttpServiceTask, so
 * each instance serves one request. The response array goes through ProductListParser. Parsed
 * lists reach onProductsLoaded, and parser failures go through onError just like transport errors.
 */
package com.braralor.marketyard.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parser.ProductListParser;
import com.braralor.marketyard.model.Product;

public class ProductListHandler implements HttpServiceTask.ServiceCallback {

    private final String endpointPath = ApiUrls.getPostingSearchUrl();
    /**
     * The empty-text defaults are always overwritten by the constructor, so a null argument is
     * what reaches the builder.
     */
    private String postType = "";
    private String productId = "";
    private String lid = "";
    private String sortBy = "";
    private String sortByOrder = "";
    private String fetchCount = "";
    private String fetchSize = "";
    private boolean isOrganic;
    private boolean isRfree;
    private boolean isFpo;

    private ProductListCallback callback;

    public interface ProductListCallback {
        public void onStart();
        public void onFinish();
        public void onProductsLoaded(ArrayList<Product> productList);
        public void onError(int errCode, String errMsg, String serverMsg);
    }

    public ProductListHandler(ProductListCallback callback, String productId, String lid, String postType,
                              String sortBy, String sortByOrder, String fetchCount, String fetchSize,
                              boolean isOrganic, boolean isRfree, boolean isFpo) {
        this.callback = callback;
        this.productId = productId;
        this.lid = lid;
        this.postType = postType;
        this.sortBy = sortBy;
        this.sortByOrder = sortByOrder;
        this.fetchCount = fetchCount;
        this.fetchSize = fetchSize;
        this.isOrganic = isOrganic;
        this.isRfree = isRfree;
        this.isFpo = isFpo;

        requestProductList();
    }

    private void requestProductList() {
        // productId is sent under the key pid; the builder adds the pin number and uid from
        // SavedUserDetails.
        JSONObject postParams = RequestParams.buildPostSearchParams(postType, productId, lid, sortBy, sortByOrder, fetchCount, fetchSize, isOrganic, isRfree, isFpo);
        if (postParams != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParams, "ProductListServiceHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "ProductListServiceHandler has null post params.", null);
        }

    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    @Override
    public void onArray(JSONArray array) {
        new ProductListParser().parseProducts(array, new ProductListParser.ProductListParserCallback() {
            @Override
            public void onSuccess(ArrayList<Product> productList) {
                callback.onProductsLoaded(productList);
            }

            @Override
            public void onError(String msg) {
                // Parser failures use code 2012 and pass the parser message on as serverMsg.
                ProductListHandler.this.onError(2012, "ProductListServiceHandler", msg);
            }
        });
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        // The incoming errMsg is replaced by the handler name, so listeners get only the code and
        // server message as detail. In the null-body case serverMsg is null.
        callback.onError(errCode, "ProductListServiceHandler", serverMsg);
    }
}
