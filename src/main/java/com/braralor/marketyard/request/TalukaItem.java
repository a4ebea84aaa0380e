/*
 * Holds a taluka code and a district name, filled by Gson from the JSON keys "talukacode" and
 * "dtname". The no-argument constructor lets Gson create instances.
 */
package com.braralor.marketyard.request;

import com.google.gson.annotations.SerializedName;

public class TalukaItem
{
	@SerializedName("talukacode")
	private int talukaCode;
	@SerializedName("dtname")
	private String districtName;

	public TalukaItem()
	{

	}

	public void setTalukaCode(int talukaCode)
	{
		this.talukaCode = talukaCode;
	}

	public int getTalukaCode()
	{
		return talukaCode;
	}

	public String getDistrictName()
	{
		return districtName;
	}

	public void setDistrictName(String districtName)
	{
		this.districtName = districtName;
	}
}
