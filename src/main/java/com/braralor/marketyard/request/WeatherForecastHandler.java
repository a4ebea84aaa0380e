/*
 * Fetches a weather forecast for a location, region and zone as raw text, parses it with
 * WeatherParser, and passes the resulting model to onForecast. The request is sent only when
 * fetchForecast is called. Because HttpServiceTask calls onFinish before onSuccess, the listener's
 * onFinish runs before parsing and before onForecast or any parse error.
 */
package com.braralor.marketyard.request;

import org.json.JSONArray;

import app.parser.WeatherParser;
import com.braralor.marketyard.model.ForecastWeatherModel;

public class WeatherForecastHandler implements HttpServiceTask.ServiceCallback
{
	private String location, region, zone;
	private WeatherForecastListener listener;

	public WeatherForecastHandler(String location, String region, String zone, WeatherForecastListener listener)
	{
		this.location = location;
		this.region = region;
		this.zone = zone;

		this.listener = listener;
	}

	@Override
	public void onFinish(){listener.onFinish();}

	public void fetchForecast()
	{
		String url = ApiUrls.getForecastUrl(location, region, zone);
		new HttpServiceTask(true, url, null, "ForecastWeatherServiceHandler", this).execute();
	}

	@Override
	public void onStart(){listener.onStart();}

	@Override
	public void onSuccess(String response)
	{
		new WeatherParser().parse(response, new WeatherParser.WeatherParseCallback()
		{
			@Override
			public void onSuccess(ForecastWeatherModel forecast)
			{
				listener.onForecast(forecast);
			}

			@Override
			public void onError(String msg, String errmsg)
			{
				// Parse failures go through the handler's own onError with code 2012, so the
				// listener sees them the same way as network errors.
				WeatherForecastHandler.this.onError(2012, msg, errmsg);
			}
		});
	}

	@Override
	public void onError(int errorCode, String errorMessage, String errorInMsgBox){listener.onError(errorCode, errorMessage, errorInMsgBox);}

	@Override
	public void onArray(JSONArray array)
	{

	}

	public interface WeatherForecastListener
	{
		void onStart();

		void onForecast(ForecastWeatherModel model);

		void onError(int errorCode, String errorMessage, String errorInMsgBox);

		void onFinish();
	}
}
