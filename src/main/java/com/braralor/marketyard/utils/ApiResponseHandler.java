/*
 * Turns the state of an ApiResponseModel into at most one LoadCallback call, so callers react to
 * loading, failure and success in one place.
 */
package com.braralor.marketyard.utils;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.request.HttpServiceTask;

import app.ui.callback.LoadCallback;

public class ApiResponseHandler {
    /**
     * LOADING calls onStart. FAILURE calls onFailure, except that statusCode -2 calls onFinish
     * instead. SUCCESS with null data calls onFailure. A BaseResponse whose return code is in
     * HttpServiceTask.errorCodes also becomes onFailure even though the state is SUCCESS; any
     * other data calls onSuccess. response must not be null, and any other state triggers no
     * callback.
     */
    public static <T> void handleResponse(ApiResponseModel<T> response, LoadCallback<ApiResponseModel<T>> callback) {

        ApiResponseModel.ResponseState status = response.status;
        if (status == ApiResponseModel.ResponseState.LOADING) {
            callback.onStart();
            return;
        } else {
            if (status == ApiResponseModel.ResponseState.FAILURE) {
                if (response.statusCode != -2) {
                    callback.onFailure(response);
                } else {
                    callback.onFinish();
                }
                return;
            }
            if (status == ApiResponseModel.ResponseState.SUCCESS) {
                if (response.data != null) {
                    T data = response.data;
                    if (data instanceof BaseResponse) {
                        BaseResponse baseResponse = (BaseResponse) data;
                        if (HttpServiceTask.errorCodes.contains(baseResponse.getReturnCode())) {
                            callback.onFailure(response);
                            return;
                        } else {
                            callback.onSuccess(response);
                            return;
                        }
                    } else {
                        callback.onSuccess(response);
                    }
                } else {
                    callback.onFailure(response);
                }
            }
        }
    }

}
