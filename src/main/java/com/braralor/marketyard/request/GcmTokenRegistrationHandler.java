/*
 * Registers a push token for a user with the server as soon as the handler is constructed, and
 * reports the outcome through a single onResult callback. The request runs in JSON mode, so a
 * status of 1 arrives in onArray and counts as success. Every HttpServiceTask error, and a null
 * parameter set, reports failure.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GcmTokenRegistrationHandler implements HttpServiceTask.ServiceCallback
{
	private String url;

	private GcmRegistrationListener listener;

	public GcmTokenRegistrationHandler(String uid, String pinNo, String mobileNo, String token, int clientVersion, GcmRegistrationListener listener)
	{
		this.url = ApiUrls.getGoogleIdRegisterUrl();
		this.listener = listener;

		register(uid, pinNo, mobileNo, token, clientVersion);
	}


	private void register(String uid, String pinNo, String mobileNo, String token, int clientVersion)
	{
		JSONObject postParams = RequestParams.buildClientParams(uid, pinNo, mobileNo, token, clientVersion);
		if(postParams != null)
		{
			new HttpServiceTask(false, url, postParams, "GcmTokenRegistrationServiceHandler", this).execute();
		}else
		{
			// Unlike the other handlers, this passes an empty string rather than null as the
			// message-box text.
			onError(2011, "GcmTokenRegistrationServiceHandler Post Params are null", "");
		}
	}
	@Override
	public void onStart()
	{

	}
	@Override
	public void onSuccess(String response)
	{

	}
	@Override
	public void onArray(JSONArray array)
	{
		JSONObject dataRowJOB = array.optJSONObject(0);
		if(dataRowJOB != null)
		{
			// The first row's "@" text becomes the success message, with a default used when the
			// key is absent.
			String serverMessage = dataRowJOB.optString("@", "GCM token registered successfully !");
			listener.onResult(true, serverMessage, serverMessage);
		}else
		{
			listener.onResult(true, "GCM token registered successfully.", "GCM token registered successfully.");
		}

	}
	@Override
	public void onFinish()
	{

	}
	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox)
	{
		listener.onResult(false, errorMessage, errorInMsgBox);
	}

	public interface GcmRegistrationListener
	{
		void onResult(boolean success, String serverMessage, String errorMessage);
	}
}
