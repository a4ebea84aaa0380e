/*
 * Loads the full details of one post and delivers them as a Product. The constructor records the
 * post id and type, then at once builds the request from them plus the saved user's pin number and
 * uid, and starts an HttpServiceTask. The response array goes to PostDetailParser. A parsed
 * Product reaches onPostLoaded. A parser failure is routed through this handler's onError, so
 * every failure reaches the listener as onPostDetailError.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parser.PostDetailParser;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

public class PostDetailHandler implements HttpServiceTask.ServiceCallback {

    private static final String endpointPath = ApiUrls.getViewFullUrl();
    private PostDetailCallback callback;
    private int postType;
    private String postId;

    public interface PostDetailCallback {
        public void onStarted();
        public void onPostLoaded(Product product);
        public void onFinished();
        public void onPostDetailError(int errCode, String errMsg, String serverMsg);
    }

    public PostDetailHandler(PostDetailCallback callback, String postId, int postType) {
        // These fields must be set before requestPostDetail runs, because it reads postId and
        // postType.
        this.postId = postId;
        this.callback = callback;
        this.postType = postType;
        requestPostDetail();
    }

    private void requestPostDetail() {
        // The string id is converted to a Long here, and the int post type is sent as text, so 2
        // becomes "2".
        JSONObject postParams = RequestParams.buildPostDetailParams(CommonUtils.parseStringToLong(postId),
                "" + this.postType, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
        if (postParams != null) {
            HttpServiceTask httpServiceTask = new HttpServiceTask(false, endpointPath, postParams, "PostDetailServiceHandler", this);
            httpServiceTask.execute();
        } else {
            onError(2011, "PostDetailServiceHandler has null post params.", null);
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
        new PostDetailParser().parsePostDetail(array, new PostDetailParser.PostDetailParserCallback() {
            @Override
            public void onSuccess(Product product) {
                callback.onPostLoaded(product);
            }

            @Override
            public void onError(String msg) {
                // PostDetailHandler.this is needed because the anonymous parser callback has its
                // own onError. The parser message serves as the server text and, prefixed with the
                // handler name, as errMsg.
                PostDetailHandler.this.onError(2012, "PostDetailServiceHandler >> " +  msg, msg);
            }
        });
    }

    @Override
    public void onError(int errCode, String errMsg, String serverMsg) {
        callback.onPostDetailError(errCode, errMsg, serverMsg);
    }
}
