/*
 * Requests business-type rows for a user and turns each '#'-separated "@" value into a
 * BusinessTypeModel. The list goes to the listener together with the businessType string given to
 * the constructor. The request is sent from the constructor, and HttpServiceTask then calls
 * onStart, onFinish, and onArray or onError. onTypesLoaded receives an empty list when no row
 * qualifies.
 */
package com.braralor.marketyard.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.braralor.marketyard.model.BusinessTypeModel;
import com.braralor.marketyard.utils.Logger;

public class BusinessTypeWiseHandler implements HttpServiceTask.ServiceCallback
{
	private String tag = "GetBusinessTypeWiseHandler";
	private final String url = ApiUrls.getUserBizUrl();

	private BusinessTypeWiseListener listener;

	/**
	 * This value is returned unchanged in onTypesLoaded so the caller can tell which type the list
	 * belongs to. It is not part of the request.
	 */
	private String businessType = "";

	public BusinessTypeWiseHandler(String businessType, String pinNo, String uid, String lid, String bizType, BusinessTypeWiseListener listener)
	{
		this.businessType = businessType;
		this.listener = listener;

		request(pinNo, uid, lid, bizType);
	}

	private void request(String pinNo, String uid, String lid, String bizType)
	{
		JSONObject postParams = RequestParams.buildUserLookupParams(pinNo, uid, lid, bizType);
		if(postParams != null)
		{
			new HttpServiceTask(false, url, postParams, tag, this).execute();
		}else
		{
			// This runs synchronously inside the constructor, before any onStart, when the params
			// builder returns null.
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

		ArrayList<BusinessTypeModel> businessTypeList = new ArrayList<>();

		for(int i = 0; i < count; i++)
		{
			dataRowJOB = (JSONObject)dataJar.opt(i);
			if(dataRowJOB != null)
			{
				bizTypeStr = dataRowJOB.optString("@", "");
				if(bizTypeStr.trim().length() > 0 && bizTypeStr.contains("#"))
				{
					pattArr = bizTypeStr.split("#");
					Logger.logInfo(tag, pattArr.length + "");
					// Rows with fewer than four parts are skipped, and parts beyond the fourth are
					// ignored. Because split drops trailing empty strings, "a#b#c#" gives three
					// parts and is skipped.
					if(pattArr.length < 4)
					{
						continue;
					}
					BusinessTypeModel businessTypeModel = new BusinessTypeModel();
					businessTypeModel.setBusinessTypeSubLabel(pattArr[0]);
					businessTypeModel.setBusinessTypeEngName(pattArr[1]);
					businessTypeModel.setBusinessTypeNativeName(pattArr[2]);
					businessTypeModel.setBusinessTypeLabel(pattArr[3]);
					businessTypeList.add(businessTypeModel);
				}
			}
		}

		listener.onTypesLoaded(businessType, businessTypeList);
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

	public interface BusinessTypeWiseListener
	{
		void onStart();
		void onTypesLoaded(String businessType, ArrayList<BusinessTypeModel> businessTypeList);
		void onError(int errorCode, String errorMessage, String errorInMsgBox);
		void onFinish();
	}
}
