/*
 * Wraps a result with a LOADING, SUCCESS or FAILURE state plus a status code and message. The
 * constructor is private, so each instance comes from one of the three factories, which differ
 * only in the state they fix. The fields stay public and can be changed afterwards.
 */
package com.braralor.marketyard.communication.responseModel;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class ApiResponseModel<ResponseType> {

    public ResponseState status;
    public ResponseType data;
    public int statusCode;
    public String statusMessage;

    private ApiResponseModel(ResponseState status, ResponseType data, int statusCode, String statusMessage) {
        this.status = status;
        this.data = data;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * No argument is checked here or in the other factories, so data and message pass through as
     * given.
     */
    public static <T> ApiResponseModel<T> loading(T data,int statusCode, String statusMessage) {

        return new ApiResponseModel<T>(ResponseState.LOADING, data,statusCode, statusMessage);
    }

    public static <T> ApiResponseModel<T> success(T data,int statusCode, String statusMessage) {

        return new ApiResponseModel<T>(ResponseState.SUCCESS, data,statusCode, statusMessage);
    }

    public static <T> ApiResponseModel<T> failure(T data,int statusCode,String statusMessage) {
        return new ApiResponseModel<T>(ResponseState.FAILURE, data,statusCode, statusMessage);
    }

    @NonNull
    @Override
    public String toString() {
        // The message is quoted, and the data is printed through its own toString.
        return "ApiResponseModel{" +
                "status=" + status +
                ", data=" + data +
                ", statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                '}';
    }

    public enum ResponseState {
        LOADING,
        SUCCESS,
        FAILURE
    }
}
