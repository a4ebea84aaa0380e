/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap to a listener
 * on the UI thread. The listener receives null when the URL is malformed, when the connection or
 * read fails, or when the bytes cannot be decoded.
 */
package com.braralor.marketyard.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.braralor.marketyard.utils.Logger;

public class BitmapDownloadTask extends AsyncTask<Void,Void,Bitmap>
{
	private String url;
	private String tag = "TaskBitmapDownload";
	private BitmapListener listener;

	public BitmapDownloadTask(String url, BitmapListener listener)
	{
		this.url = url;
		this.listener = listener;
	}
	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Logger.logDebug(tag, "doInBackground");
		try
		{
			// This local URL shadows the field of the same name. A malformed string throws
			// MalformedURLException, and the task then yields null.
			URL url = new URL(this.url);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			// decodeStream returns null for data it cannot decode, so a successful download can
			// still produce a null result.
			return BitmapFactory.decodeStream(input);

		}catch(MalformedURLException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		Logger.logDebug(tag, "");

	}
	@Override
	protected void onPostExecute(Bitmap resultBitmap)
	{
		super.onPostExecute(resultBitmap);

		Logger.logDebug(tag, "onPostExecute");

		// This runs on the UI thread. The listener must be non-null and must handle a null bitmap
		// from any failure in doInBackground.
		listener.onBitmapLoaded(resultBitmap);
	}
	public interface BitmapListener
	{
		void onBitmapLoaded(Bitmap resultBitmap);
	}
}
