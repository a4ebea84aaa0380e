/*
 * Performs one HTTP request on a background thread and turns the outcome into ServiceCallback
 * calls on the UI thread. If a JSON body is given to the constructor, it is written out and the
 * request becomes a POST; without one, the connection uses its default method. In raw mode the
 * response text goes straight to onSuccess. Otherwise it is parsed as an object with a "status"
 * value and a "data" array, and the status decides between onArray and onError. The listener sees
 * onStart, then onFinish, then at most one result callback.
 */
package com.braralor.marketyard.request;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;

public class HttpServiceTask extends AsyncTask<Void, Void, String>
{
	/**
	 * For a status of -1, these server codes are passed to onError unchanged; any other code
	 * parsed from the message becomes 2015.
	 */
	public static final List<Integer> errorCodes = Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006, 1009, 1011, 1012);

	private String tag = "";
	private String url = "";

	private String cookie;
	private boolean returnCookie;

	private JSONObject postParams = null;

	private boolean rawResponse = false;

	private ServiceCallback listener;

	public HttpServiceTask(boolean rawResponseString, String url, JSONObject postParams, String tag, ServiceCallback listener)
	{
		this.rawResponse = rawResponseString;
		this.url = url;
		this.postParams = postParams;
		this.listener = listener;
		// A null or blank tag keeps the empty default, which only affects log and error text.
		if(tag != null && tag.trim().length() > 0)this.tag = tag;
	}

	public void setReturnCookie(boolean returnCookie)
	{
		this.returnCookie = returnCookie;
	}

	public void setCookie(String cookie)
	{
		// When non-blank, the cookie is sent as a Cookie header together with a fixed Referer.
		// setReturnCookie makes the task return the Set-Cookie header instead of the body. Both
		// must be set before execute.
		this.cookie = cookie;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		Logger.logDebug("ServiceHandler", tag + "");

		listener.onStart();
	}

	@Override
	protected String doInBackground(Void... arg0)
	{
		Logger.logDebug("ServiceHandler", tag + ": doInBackground");
		Logger.logDebug("ServiceHandler", tag + ": Url: " + url);
		Logger.logDebug("ServiceHandler", tag + ": postParams: " + postParams);

		try
		{
			URL urlObj = new URL(url.trim());

			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			// The limits are 10 s to connect and 30 s to read. A timeout surfaces as an
			// IOException and ends in an empty result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);

			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			if(cookie != null && cookie.trim().length() > 0)
			{
				conn.setRequestProperty("Cookie", cookie);
				conn.setRequestProperty("Referer", "https://www.msamb.com/ApmcDetail/ArrivalPriceInfo");
			}

			if(postParams != null)
			{
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(postParams.toString().getBytes());
				os.close();
			}

			Logger.logDebug("ServiceHandler", tag + ": Request Method Type: " + conn.getRequestMethod());
			Logger.logDebug("ServiceHandler", tag + ": Response Cookie: " + (conn.getHeaderField("Set-Cookie") != null ? "<received>" : null));

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String readLine;

				StringBuilder response = new StringBuilder();
				// Lines are joined with no separator, so line breaks in the body are lost; JSON
				// parsing does not depend on them.
				while((readLine = br.readLine()) != null)
				{
					response.append(readLine);
				}
				br.close();

				conn.disconnect();

				// The header is read after the body is consumed and after disconnect. It may be
				// null, which onPostExecute treats like an empty response (2006).
				if(returnCookie)return conn.getHeaderField("Set-Cookie");

				return response.toString().trim();
			}else
			{
				Logger.logError("ServiceHandler", tag + ": Response Code: " + conn.getResponseCode() + " >> Response Message: " + conn.getResponseMessage());
			}

			conn.disconnect();

			// A non-200 status is signalled with the string "2001", which onPostExecute maps to
			// error 2001. Exceptions fall through to "", which maps to 2006.
			return "2001";

		}catch(MalformedURLException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return "";

	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		Logger.logDebug("ServiceHandler", tag + ": onPostExecute >> responseAsString: " + rawResponse);
		Logger.logDebug("ServiceHandler", tag + ": onPostExecute >> Response String: " + result);

		// onFinish is called before any result callback, so a listener's onFinish runs before its
		// onArray, onSuccess or onError.
		listener.onFinish();

		if(result == null || result.trim().length() == 0)
		{
			listener.onError(2006, tag + " >> Response is null or blank: " + result, "Please Try Again");
		}else if(result.trim().equalsIgnoreCase("2001"))
		{
			listener.onError(2001, tag + " >> Response is null or blank: " + result, "Server is busy please try after some time !");
		}else
		{
			// In raw mode, a body of exactly "2001" is still reported as an error rather than
			// passed to onSuccess.
			if(rawResponse)
			{
				listener.onSuccess(result);
			}else
			{
				try
				{
					JSONObject job = new JSONObject(result);

					JSONObject statusJOB = job.optJSONObject("status");

					JSONArray dataJar = job.optJSONArray("data");

					// A missing "status" object makes this line throw, and the generic catch
					// reports it as 2014.
					String statusValueString = statusJOB.optString("value", "").trim();
					int statusValue = CommonUtils.parseStringToInt(statusValueString);

					String errString;
					switch(statusValue)
					{
						// A status of -1 with an empty message reports nothing after onFinish.
						// Statuses other than -1, 0 and 1 also produce no result callback.
						case -1:
							errString = extractMessage(dataJar);

							if(errString.trim().length() > 0)
							{
								// Characters at index 1 to 4 are taken as the code; for example,
								// "[1003] Invalid" yields "1003". A message shorter than five
								// characters throws here and ends in error 2014.
								String errStr = errString.trim().substring(1, 5);
								Logger.logDebug("ServiceHandler", "onPostExecute >> errStr: " + errStr);

								int valueInt = CommonUtils.parseStringToInt(errStr);

								Logger.logDebug("ServiceHandler", "onPostExecute >> valueInt: " + valueInt);
								Logger.logDebug("ServiceHandler", "onPostExecute >> errorCodeArray.contains(valueInt): " + errorCodes.contains(valueInt));

								if(!errorCodes.contains(valueInt))valueInt = 2015;

								listener.onError(valueInt, errString, errString);
							}

							break;
						case 0:
							errString = extractMessage(dataJar);

							if(errString.trim().length() == 0)
							{
								errString = "No results found !";
							}

							// Status 0 always reports 2008, with the server text or a default
							// message.
							listener.onError(2008, errString, errString);

							break;
						case 1:
							if(dataJar != null)
							{
								listener.onArray(dataJar);
							}else
							{
								listener.onError(2009, "Data Array is Null", "Please try again later !");
							}

							break;
					}

				}catch(JSONException e)
				{
					e.printStackTrace();

					listener.onError(2005, tag + " >> Json Exception in response", "Please Try Again");
				}catch(Exception e)
				{
					e.printStackTrace();

					listener.onError(2014, tag + " >> Exception in response", "Please Try Again");
				}
			}
		}
	}

	private String extractMessage(JSONArray dataJar)
	{
		String firstRow = "";
		if(dataJar != null)
		{
			JSONObject dataRowJob = dataJar.optJSONObject(0);
			if(dataRowJob != null)
			{
				firstRow = dataRowJob.optString("@", "").trim();
			}
		}

		return firstRow;
	}

	public interface ServiceCallback
	{
		void onStart();
		void onSuccess(String response);
		void onArray(JSONArray array);
		void onError(int errorCode, String errorMessage, String errorInMsgBox);
		void onFinish();
	}
}
