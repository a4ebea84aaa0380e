/*
 * Fetches a user's business-type rows from the user/business endpoint and passes each row to a
 * listener, split on '#'. The request fires inside the constructor, so callbacks can arrive before
 * the caller has stored the handler. HttpServiceTask calls onStart, then onFinish, then either
 * onArray or onError. onSuccess is empty because the task runs in JSON mode, which sends data to
 * onArray.
 */
package com.braralor.marketyard.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.utils.Logger;

public class BusinessTypeHandler implements HttpServiceTask.ServiceCallback
{
	private String tag = "GetBusinessTypeServiceHandler";
	private final String url = ApiUrls.getUserBizUrl();

	private BusinessTypeListener listener;

	private String filterValue = "";

	public BusinessTypeHandler(String pinNo, String uid, String lid, String bizType, BusinessTypeListener listener)
	{
		this.listener = listener;

		request(pinNo, uid, lid, bizType);
	}

	private void request(String pinNo, String uid, String lid, String bizType)
	{
		this.filterValue = filterValue;

		JSONObject postParams = RequestParams.buildUserLookupParams(pinNo, uid, lid, bizType);
		if(postParams != null)
		{
			new HttpServiceTask(false, url, postParams, tag, this).execute();
		}else
		{
			// This is called synchronously from the constructor, so the listener sees onError
			// without any onStart or onFinish.
			onError(2011, tag + " has null post params.", null);
		}
	}
	@Override
	public void onFinish()
	{
		listener.onFinish();
	}
	@Override
	public void onStart()
	{
		listener.onStart();
	}
	@Override
	public void onArray(JSONArray dataJar)
	{
		int count = dataJar.length();
		JSONObject dataRowJOB;
		String bizTypeStr;
		String[] pattArr;

		ArrayList<String[]> listArray = new ArrayList<>();

		for(int i = 0; i < count; i++)
		{
			dataRowJOB = (JSONObject)dataJar.opt(i);
			if(dataRowJOB != null)
			{
				bizTypeStr = dataRowJOB.optString("@", "");
				// Only non-blank "@" values that contain '#' are kept. The split arrays are passed
				// on unchecked, so their length varies; for example, "a#b#c" gives three parts.
				if(bizTypeStr.trim().length() > 0 && bizTypeStr.contains("#"))
				{
					pattArr = bizTypeStr.split("#");
					Logger.logInfo(tag, pattArr.length + "");
					listArray.add(pattArr);
				}
			}
		}

		listener.onBusinessTypes(listArray);
	}
	@Override
	public void onSuccess(String result)
	{

	}
	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox)
	{
		listener.onError(errorCode, errorMessage, errorInMsgBox);
	}

	public interface BusinessTypeListener
	{
		void onStart();
		void onBusinessTypes(ArrayList<String[]> listArray);
		void onError(int errorCode, String errorMessage, String errorInMsgBox);
		void onFinish();
	}
}
