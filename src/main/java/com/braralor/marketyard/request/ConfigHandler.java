/*
 * Downloads the app configuration as a raw string and loads it into the ConfigModel singleton.
 * When the model reports success, it stores the response and the current time in AppPreferences.
 * The listener's onDone is called when the attempt ends, whether it succeeded or failed.
 */
package com.braralor.marketyard.request;

import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;

import app.ui.callback.DoneCallback;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.utils.AppPreferences;

public class ConfigHandler implements HttpServiceTask.ServiceCallback
{
	private DoneCallback listener;
	/**
	 * The URL is mutable because onError switches it to https. That switch persists for later load
	 * calls on the same instance.
	 */
	private String url;

	public ConfigHandler()
	{
		url = ApiUrls.getConfigUrl();
	}

	public void load(DoneCallback listener)
	{
		this.listener = listener;
		new HttpServiceTask(true, url, null, "ConfigServiceHandler", this).execute();
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onSuccess(String response)
	{
		Log.v("", "success");
		ConfigModel.getInstance("ConfigServiceHandler").resetInstance(response);

		if(ConfigModel.getInstance("ConfigServiceHandler").isConfigSuccessful())
		{
			// The response is saved only when the config is successful, so a bad response never
			// replaces the stored copy. The second write records when the config was fetched.
			AppPreferences.getInstance().setString("ConfigServiceHandler", "", response);
			AppPreferences.getInstance().setLong("ConfigServiceHandler", "eriugibviug", Calendar.getInstance().getTimeInMillis());
		}

		if(listener != null)listener.onDone();
	}
	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox)
	{
		Log.e("", "failure >> " + errorCode);
		// retry once over https before giving up
		if(url.contains("http://"))
		{
			url = url.replace("http://", "https://");
			load(listener);
		}else
		{
			if(listener != null)listener.onDone();
		}

	}

	@Override
	public void onArray(JSONArray array)
	{

	}
	@Override
	public void onFinish()
	{

	}
}
