/*
 * Sends one delete request for a topic, or for a comment on a topic when constructed with isCmt
 * true, and relays HttpServiceTask callbacks to a DtCallback. The request starts inside the
 * constructor, with the user's uid and PIN read from SavedUserDetails. The endpoint is chosen
 * before sending, so the flag is fixed at construction.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.utils.SavedUserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DtRequestHandler implements HttpServiceTask.ServiceCallback {

    private DtCallback listener;
    /**
     * Defaults to the topic-delete URL and is replaced only when isCmt is true.
     */
    private String url = ApiUrls.getTopicDelUrl();

    public DtRequestHandler(DtCallback listener, String topicId, String commentId, String xpin, boolean isCmt) {
        this.listener = listener;
        // The URL switch must happen before sendRequest, which reads url when creating the task.
        if (isCmt)
            url = ApiUrls.getTopicDelCmtUrl();
        sendRequest(topicId, commentId, xpin);
    }

    @Override
    public void onFinish() {
        listener.onComplete();
    }

    private void sendRequest(String topicId, String commentId, String xpin) {
        // A null result means building the JSON threw, and it is reported as local error 2011
        // through the same onError that server errors use.
        JSONObject postParams = buildParams(SavedUserDetails.getInstance().getUid(), SavedUserDetails.getInstance().getPinNo(), topicId, commentId, xpin);
        if (postParams != null) {
            new HttpServiceTask(true, url, postParams, "DTHandler", this).execute();
        } else
            onError(2011, "DTHandler has null post params.", null);
    }

    public static JSONObject buildParams(String uid, String pin, String topicId, String commentId, String xpin) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("pinnumber", pin);
            jsonObject.put("", topicId);
            // "0" or blank means no comment is targeted
            if (commentId != null && !commentId.equals("0") && commentId.trim().length() > 0)
                jsonObject.put("did", commentId);
            jsonObject.put("xpin", xpin);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onArray(JSONArray array) {
        listener.onMessage("");
    }

    @Override
    public void onSuccess(String result) {
        listener.onMessage(result);
    }

    @Override
    public void onError(int code, String message, String appCode) {
        listener.onError(code, message, appCode);
    }

    public interface DtCallback {

        void onStart();

        void onError(int code, String message, String appCode);

        void onMessage(String message);

        void onComplete();
    }
}
