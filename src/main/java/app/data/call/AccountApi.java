/*
 * Wraps five account requests (asking for an OTP, activation, login, a registration check and a
 * subscription toggle). Each one is an anonymous NetworkBoundResource subclass, and its LiveData
 * comes from getAsLiveData. In every one, createCall builds the request, sets the call on the
 * ApiRequestModel and hands both to the ApiClient singleton's execute along with the callback.
 * saveCallResult keeps the body in a per-request field, and loadFromDb pushes that field into the
 * supplied MediatorLiveData, so what gets published is whatever the last save stored.
 */
package app.data.call;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

/**
 * Each call builds a new resource object, so the result field is never shared between two requests
 * or two callers.
 */
public class AccountApi {

    /**
     * Asks the server to send an OTP to the given number. The request waits until the SMS listener
     * task completes.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> requestOtp(String mobileNo) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "askOTP") {

            // The only state linking saveCallResult to loadFromDb for this request; it stays null
            // until a body has been saved.
            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                // Returns true whatever data is passed in, so this request always goes to the
                // server.
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                // Sets the mediator even when result is still null, so observers can receive null
                // before any response is stored.
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                HashMap<Object, Object> requestParams = new HashMap<>();
                requestParams.put("mobilenumber", mobileNo);
                // The version code and debug flag are fixed string literals written into every OTP
                // request, not values read at runtime.
                requestParams.put("appversioncode", "71");
                requestParams.put("debug", "false");
                // Auth params are added to the map before it is handed to sendOTP. activate,
                // login and isMobileNumberRegistered set the call first and add them afterwards.
                apiRequestModel.addAuthParams(requestParams);

                // The call is only prepared here; nothing is sent until one of the retriever
                // listeners below runs execute.
                apiRequestModel.setCall(instance.getApi().sendOTP(requestParams));

                // The OTP request is only sent once the SMS listener task has completed
                Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(AppController.getInstance().getApplicationContext()).startSmsRetriever();
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log("smsRetriever", "onSuccess");
                        // Success path: the prepared OTP request is executed once the retriever
                        // has started.
                        instance.execute(apiRequestModel, callback);

                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Logger.log("smsRetriever", "onFailure >>" + CommonUtils.getExceptionMessage(e));
                        // Failure path executes the same request, so a retriever that cannot start
                        // never blocks the OTP; the error is only logged.
                        instance.execute(apiRequestModel, callback);
                    }
                });

            }
        }.getAsLiveData();
    }

    /**
     * Sends the mobile number, PIN and OTP to the activate endpoint; the ResponseTag body is
     * stored and published unchanged.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> activate(String mobileNo, String pinNumber, String otp) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "activate") {

            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                // A fresh map is built on every createCall, so values from an earlier attempt are
                // never carried over.
                ApiClient instance = ApiClient.getInstance();

                HashMap<Object, Object> requestParams = new HashMap<>();
                requestParams.put("mobilenumber", mobileNo);
                requestParams.put("pinnumber", pinNumber);
                requestParams.put("otp", otp);

                apiRequestModel.setCall(instance.getApi().activate(requestParams));
                apiRequestModel.addAuthParams(requestParams);
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }  public LiveData<ApiResponseModel<BaseResponse<UserDetailsModel>>> login(String mobileNo, String pinNumber) {
        // Login returns a list of UserDetailsModel; saveCallResult edits the first entry in place
        // before it is kept.
        return new NetworkBoundResource<BaseResponse<UserDetailsModel>, Void>(
                "login") {

            BaseResponse<UserDetailsModel> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<UserDetailsModel> body) {
                // Reads only the first user entry, and the PIN passed to login is stored on it,
                // since it is used for this login.
                UserDetailsModel userDetailsModel=body.getData().get(0);
                userDetailsModel.setPinNo(pinNumber);

                // The birth date is converted with toDisplayDate only if it is non-null, non-blank
                // and not the text null in any case; for example " NULL " trims to NULL, matches,
                // and becomes an empty string, and a blank value also becomes an empty string.
                if (userDetailsModel.getBirthDate()!=null&&userDetailsModel.getBirthDate().trim().length()>0&&!userDetailsModel.getBirthDate().trim().equalsIgnoreCase("null")){
                    userDetailsModel.setBirthDate(CommonUtils.toDisplayDate(userDetailsModel.getBirthDate() ));
                }else {
                    userDetailsModel.setBirthDate("");
                }
                // Stored after the first entry was edited in place, so loadFromDb publishes the
                // adjusted record, not the raw one.
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<UserDetailsModel> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<UserDetailsModel>> loadFromDb(MediatorLiveData<BaseResponse<UserDetailsModel>> mutableLiveData) {



                // The guard keeps a null result or an empty data list away from get(0); in either
                // case the mediator still receives result as is.
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    UserDetailsModel userDetailsModel = result.getData().get(0);
                    userDetailsModel.setLid(userDetailsModel.getLid());

                    userDetailsModel.setLocationEnglishName(userDetailsModel.getLocationEnglishName());
                    userDetailsModel.setLocationNativeName(userDetailsModel.getLocationNativeName());
                    userDetailsModel.setUserValidityStr(userDetailsModel.getUserValidityStr());

                }
                // Publishes the same body object that saveCallResult kept, including the converted
                // birth date and the stored PIN.
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<UserDetailsModel>> req, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();

                HashMap<Object, Object> requestParams = new HashMap<>();
                requestParams.put("mobilenumber", mobileNo);
                // Only the number and PIN go into the login map; auth params are added once the
                // call is set.
                requestParams.put("pinnumber", pinNumber);


                req.setCall(instance.getApi().login(requestParams));
                req.addAuthParams(requestParams);
                instance.execute(req, callback);
            }
        }.getAsLiveData();
    }


    /**
     * Asks the server whether this number is already registered; the reply is a ResponseTag body
     * that this class passes on without reading it.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> isMobileNumberRegistered(String mobileNo) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "isMobileNumberRegistered") {

            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                HashMap<Object, Object> requestParams = new HashMap<>();
                requestParams.put("mobilenumber", mobileNo);
                apiRequestModel.setCall(instance.getApi().isMobileRegister(requestParams));
                apiRequestModel.addAuthParams(requestParams);
                instance.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * One entry point for both directions; isSubscribe decides which endpoint is called, and the
     * mobile number and value are the same either way.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> subscribe(String mobileNo, String value, boolean isSubscribe) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "subscribe") {

            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                // One param object, holding the number and the value, is shared by both endpoints
                // below.
                SubscriptionParam param = new SubscriptionParam(mobileNo, value);
                // True selects subscribeNew and false selects unSubscribeNew; unlike the other
                // account calls, no auth params are added here.
                if (isSubscribe) {
                    apiRequestModel.setCall(instance.getApi().subscribeNew(param));

                } else {
                    apiRequestModel.setCall(instance.getApi().unSubscribeNew(param));
                }

                // Runs the chosen call through the shared client with the resource's callback, as
                // in the other methods.
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }

}
