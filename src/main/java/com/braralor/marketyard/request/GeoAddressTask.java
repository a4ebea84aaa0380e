/*
 * Reverse-geocodes one latitude/longitude pair on a background thread and returns a short place
 * label to a listener. The label uses only the first address: sub-locality plus locality when a
 * sub-locality exists, otherwise locality alone. An IOException from the Geocoder is stored in a
 * field so that onPostExecute, on the UI thread, can report it through onError with code 101.
 */
package com.braralor.marketyard.request;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.braralor.marketyard.utils.Logger;

public class GeoAddressTask extends AsyncTask<String,String,String>
{
	private double latitude, longitude;
	private Context context;

	private GeoAddressListener listener;
	/**
	 * This field is set only in the background catch block and read afterwards in onPostExecute.
	 * While it stays null, the result goes to onSuccess.
	 */
	private IOException error;

	public GeoAddressTask(GeoAddressListener listener, Context context, double latitude, double longitude)
	{
		this.listener = listener;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected String doInBackground(String... params)
	{
		return fetchAddress();
	}

	private String fetchAddress()
	{
		try
		{
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

			if(addresses == null || addresses.isEmpty())
			{
				// An empty result is not treated as an error: onSuccess receives null. Locality
				// alone may also be null.
				return null;
			}

			Logger.logDebug("GeoAddressServiceHandler", "getLocationAddress >> " + addresses.get(0).getSubLocality());
			Logger.logDebug("GeoAddressServiceHandler", "getLocationAddress >> " + addresses.get(0).getLocality());

			String locationAddress;
			if(addresses.get(0).getSubLocality() != null && !"".equals(addresses.get(0).getSubLocality()))
			{
				locationAddress = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
			}else
			{
				locationAddress = addresses.get(0).getLocality();
			}

			return locationAddress;

		}catch(IOException e)
		{
			Logger.logError("GeoAddressServiceHandler", e.getMessage());
			error = e;
		}
		return null;
	}
	@Override
	protected void onPostExecute(String locationAddress)
	{
		if(error != null)
		{
			listener.onError(101, error.getMessage(), "GeoAddressServiceHandler");
		}else
		{
			listener.onSuccess(locationAddress);
		}
	}
	public interface GeoAddressListener
	{
		void onSuccess(String locationAddress);
		void onError(int code, String locationAddress, String errorInMsgBox);
	}
}
