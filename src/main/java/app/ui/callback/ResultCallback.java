/*
 * Callback that receives a single string result.
 */
package app.ui.callback;

public interface ResultCallback {
	void onResult(String result);
}
