/*
 * Loads the saved user's own posts, using the sort and paging values given at construction, and
 * hands them to a MyPostsListener as Product objects. The constructor stores these values and
 * sends the request at once, with the pin and uid from the SavedUserDetails singleton. Parsing of
 * the response array is delegated to ProductListParser; its success callback maps to
 * onMyPostsLoaded and its error callback to onMyPostsFailed. Start and finish events are
 * forwarded.
 */
package com.braralor.marketyard.request;

import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parser.ProductListParser;

public class MyPostsServiceHandler implements HttpServiceTask.ServiceCallback {

    private final String serviceUrl = ApiUrls.getMyPostUrl();
    private MyPostsListener listener;
    /**
     * Passed to the request params as strings. The constructor overwrites the empty defaults
     * before any use.
     */
    private String postType = "", sortBy = "", sortByOrder = "", fetchCount = "", fetchSize = "";

    public MyPostsServiceHandler(MyPostsListener listener,
                                 String postType, String sortBy, String sortByOrder, String fetchCount, String fetchSize) {
        this.listener = listener;
        this.postType = postType;
        this.sortBy = sortBy;
        this.sortByOrder = sortByOrder;
        this.fetchCount = fetchCount;
        this.fetchSize = fetchSize;
        // Has to run after the fields are assigned, because requestMyPosts reads them. A null
        // param build calls onMyPostsFailed before the constructor returns.
        requestMyPosts();
    }

    private void requestMyPosts() {
        JSONObject postParams = RequestParams.buildSortedPostParams(SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid(), postType, sortBy, sortByOrder, fetchCount, fetchSize);
        String handlerName = "GetMyPostServiceHandler";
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

        new ProductListParser().parseProducts(responseArr, new ProductListParser.ProductListParserCallback() {
            @Override
            public void onSuccess(ArrayList<Product> posts) {
                listener.onMyPostsLoaded(posts);
            }

            @Override
            public void onError(String errorMsg) {
                // Parser errors are reported with the fixed code 2012 and the handler name as msg;
                // the parser's own message goes into details.
                listener.onMyPostsFailed(2012, "GetMyPostServiceHandler", errorMsg);
            }
        });
    }

    @Override
    public void onError(int errorCode, String msg, String details) {
        listener.onMyPostsFailed(errorCode, msg, details);

    }

    public interface MyPostsListener {
        void onStarted();

        void onMyPostsLoaded(ArrayList<Product> posts);

        void onFinished();

        void onMyPostsFailed(int errorCode, String msg, String details);
    }
}
