/*
 * Deletes a topic for the saved user as soon as the handler is constructed, sending the user's uid
 * and pin with the topic id, and relays HttpServiceTask callbacks to a listener. The task runs in
 * raw mode, so the server's reply reaches onSuccess unparsed and no status check is made. Any
 * non-blank 200 body other than "2001" counts as success.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.utils.SavedUserDetails;

public class TopicDeleteHandler implements HttpServiceTask.ServiceCallback
{
	private TopicDeleteListener listener;

	private final String url = ApiUrls.getTopicDelUrl();

	public TopicDeleteHandler(TopicDeleteListener listener, String topicId)
	{
		this.listener = listener;

		deleteTopic(topicId);
	}

	private void deleteTopic(String topicId)
	{
		JSONObject postParams = RequestParams.buildTidParams(SavedUserDetails.getInstance().getUid(), SavedUserDetails.getInstance().getPinNo(), topicId);
		if(postParams != null)
		{
			new HttpServiceTask(true, url, postParams, "TopicDeleteHandler", this).execute();
		}else
		{
			onError(2011, "TopicDeleteHandler has null post params.", null);
		}
	}
	@Override
	public void onStart()
	{
		listener.onStart();
	}
	@Override
	public void onArray(JSONArray array)
	{
		// Reports success with an empty string. Raw-mode tasks deliver their result through
		// onSuccess instead.
		listener.onSuccess("");
	}
	@Override
	public void onSuccess(String response)
	{
		listener.onSuccess(response);
	}
	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox)
	{
		listener.onError(errorCode, errorMessage, errorInMsgBox);
	}
	@Override
	public void onFinish()
	{
		listener.onFinish();
	}

	public interface TopicDeleteListener
	{
		void onStart();
		void onSuccess(String response);
		void onError(int code, String errorMessage, String errorInMsgBox);
		void onFinish();
	}
}
