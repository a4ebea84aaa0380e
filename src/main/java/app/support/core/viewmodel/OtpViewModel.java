/*
 * Routes the three activation steps to one AccountApi instance owned by this ViewModel: requesting
 * an OTP for a number, activating with number, PIN and OTP, then logging in with number and PIN.
 * Each returns a new LiveData to observe.
 */
package app.support.core.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.UserDetailsModel;

import app.data.call.AccountApi;

/**
 * Hands the activation screen's OTP request, OTP check and login on to {@link AccountApi}.
 */
public class OtpViewModel extends ViewModel {

    private final AccountApi accountApi = new AccountApi();

    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> requestOtp(String mobileNo) {
        return accountApi.requestOtp(mobileNo);
    }

    /**
     * verifyOtp goes through activate, which needs the PIN as well as the OTP.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> verifyOtp(String mobileNo, String pinNumber, String otp) {
        return accountApi.activate(mobileNo, pinNumber, otp);
    }

    /**
     * getUserDetails goes through login, so the user details arrive as the login response.
     */
    public LiveData<ApiResponseModel<BaseResponse<UserDetailsModel>>> getUserDetails(String mobileNo, String pinNumber) {
        return accountApi.login(mobileNo, pinNumber);
    }
}
