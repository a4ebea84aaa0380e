package com.braralor.marketyard.activity;

import android.text.TextUtils;

import app.ui.callback.LoadCallback;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.utils.CommonUtils;

/**
 * Callback for saving a new entry. On success takes the transaction id
 * returned by the server and hands it back to the activity together with
 * the amount and remarks entered by the user.
 */
class SaveCallback implements LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>> {
    /**
     * Reads the activity and the submitted values through the observer that created it.
     */
    final SaveObserver observer;

    SaveCallback(SaveObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStart() {
        observer.activity.showProgress();
    }

    @Override
    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> result) {
        observer.activity.hideProgress();
        // Only return code 1 counts as success. On any other code the progress indicator is hidden
        // and the screen stays open with no message.
        if (result.data.getReturnCode() == 1) {
            // The new id is taken from the first data element. If the id is empty, the save is not
            // finished.
            String transactionId = result.data.getData().get(0).getValue();
            if (!TextUtils.isEmpty(transactionId)) {
                observer.activity.finishWithExpense(transactionId, observer.amount,
                        observer.remarks);
            }
        }
    }

    @Override
    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
        observer.activity.hideProgress();
        // On an API failure the screen stays open, so the user can retry.
        CommonUtils.handleApiFailure(error, observer.activity.context, null);
    }

    @Override
    public void onFinish() {}
}
