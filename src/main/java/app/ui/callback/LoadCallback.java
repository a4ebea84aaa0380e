/*
 * Load callback with start, finish, success and failure hooks.
 */
package app.ui.callback;

public interface LoadCallback<T> {
	void onSuccess(T result);

	void onFailure(T result);

	void onStart();

	void onFinish();
}
