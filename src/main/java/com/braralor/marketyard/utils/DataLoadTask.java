/*
 * Runs a LoadCallback's runInBackground on an AsyncTask worker thread, then calls its onFinished
 * on the main thread after that returns.
 */
package com.braralor.marketyard.utils;

import android.os.AsyncTask;

public class DataLoadTask extends AsyncTask<Void, Void, Void> {
	private DataLoadTask.LoadCallback listener;

	public DataLoadTask(DataLoadTask.LoadCallback callback) {
		listener = callback;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// A null callback fails here, on the worker thread.
		listener.runInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		listener.onFinished();
	}

	public interface LoadCallback {
		void runInBackground();
		void onFinished();
	}
}
