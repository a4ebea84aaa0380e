/*
 * Receives the result of an API call, success or failure alike.
 */
package app.network.webservice;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;

public interface ApiCallback {

  void onResponse(ApiResponseModel wsResponse);
}
