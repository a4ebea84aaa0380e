/*
 * Passes call history reads for a post, and remark updates for a call, to CallRepository's static
 * methods. It holds no state and returns each LiveData unchanged.
 */
package app.support.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.admin.CallHistoryItem;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;

import app.data.call.CallRepository;

/**
 * Hands the admin call history and its remark updates on to {@link CallRepository}.
 */
public class CallHistoryViewModel extends ViewModel {

    /**
     * History is looked up by the post id.
     */
    public LiveData<ApiResponseModel<BaseResponse<CallHistoryItem>>> getCallHistory(String postId) {
        return CallRepository.getCallHistory(postId);
    }

    /**
     * A remark is written against a single call id through callUpdate.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> updateRemark(String callId, String remarks) {
        return CallRepository.callUpdate(callId, remarks);
    }
}
