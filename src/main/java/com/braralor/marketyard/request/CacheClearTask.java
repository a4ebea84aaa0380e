/*
 * Clears the app cache on a background thread, either fully or only the expired entries depending
 * on the constructor flag. It then calls the listener's onDone on the UI thread.
 */
package com.braralor.marketyard.request;

import android.os.AsyncTask;

import app.contacts.CacheManager;
import app.ui.callback.DoneCallback;

public class CacheClearTask extends AsyncTask
{
	private DoneCallback listener;
	private boolean clearCache = false;

	public CacheClearTask(boolean clearCache, DoneCallback listener)
	{
		this.clearCache = clearCache;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		if(clearCache)
		{
			CacheManager.getInstance().clearAll();
		}else
		{
			CacheManager.getInstance().clearExpired();
		}

		return null;
	}
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		listener.onDone();
	}
}
