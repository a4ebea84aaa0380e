/*
 * Retrofit callback that sends a rejected or failed call again up to maxRetries times, then passes
 * the final outcome to handleResponse or handleFailure. Subclasses override those two methods,
 * which do nothing here. One retryCount serves both onResponse and onFailure, so HTTP errors and
 * transport failures share the same budget.
 */
package app.network.webservice;

import android.os.Looper;

import com.braralor.marketyard.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetryableCallback<T> implements Callback<T> {

  private final Call<T> call;
  private int retryCount = 0;
  private int maxRetries = 3;

  public RetryableCallback(Call<T> call, int maxRetries) {
    this.call = call;
    this.maxRetries = maxRetries;
  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    Logger.verbose("RetryableCallback", "On UI Thread: " + (Looper.myLooper() == Looper.getMainLooper())
        + " : URL : " + call.clone().request().url());

    try {
      if (isSuccessful(response)) {
        handleResponse(call, response);
      } else {
        // Post-increment: with maxRetries 3, the counts 0, 1 and 2 retry and 3 does not, so the
        // request goes out at most four times.
        if (retryCount++ < maxRetries) {
          Logger.debug("RetryableCallback", "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")");
          retry();
        } else {
          handleResponse(call, response);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      handleResponse(call, response);
    }
  }

  public boolean isSuccessful(Response<T> response) {

    int statuscode = response.code();
    /**
     * Any code of 400 and above is considered as error response,
     * unless the response carries an error body.
     */
    if (statuscode >= 200 && statuscode < 400) {
      return true;
    } else {
      if (response.errorBody() != null) {
        return true;
      }
    }
    return false;
  }

  private void retry() {
    // Each retry enqueues a clone of the call given to the constructor, since a Retrofit call can
    // be sent only once; this same object receives the new result.
    call.clone().enqueue(this);
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    Logger.verbose("RetryableCallback", "On UI Thread: " + (Looper.myLooper() == Looper.getMainLooper())
        + " : URL : " + call.clone().request().url());

    try {
      if (retryCount++ < maxRetries) {
        Logger.debug("RetryableCallback", "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")");
        retry();
      } else {
        Logger.debug("RetryableCallback", "onFailure else");
        handleFailure(call, t);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      handleFailure(call, t);
    }
  }

  public void handleFailure(Call<T> call, Throwable t) {
  }

  public void handleResponse(Call<T> call, Response<T> response) {
  }
}
