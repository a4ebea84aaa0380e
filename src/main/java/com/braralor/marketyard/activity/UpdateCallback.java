/*
 * Handles the update request's lifecycle: it shows progress on start and hides it on success or
 * failure. On return code 1 it finishes the activity with the transaction id already held in the
 * activity's expenseModel, because no id is read from the update response. Failures are passed to
 * CommonUtils.handleApiFailure with the activity's context.
 */
package com.braralor.marketyard.activity;

import app.ui.callback.LoadCallback;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.utils.CommonUtils;

/**
 * Callback for updating an existing entry. On success finishes the activity
 * with the existing transaction id.
 */
class UpdateCallback implements LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>> {
    final UpdateObserver observer;

    UpdateCallback(UpdateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onStart() {
        observer.activity.showProgress();
    }

    @Override
    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> result) {
        observer.activity.hideProgress();
        // Any other return code hides the progress and leaves the screen open without finishing.
        if (result.data.getReturnCode() == 1) {
            observer.activity.finishWithExpense(observer.activity.expenseModel.getTransactionId(),
                    observer.amount, observer.remarks);
        }
    }

    @Override
    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
        observer.activity.hideProgress();
        CommonUtils.handleApiFailure(error, observer.activity.context, null);
    }

    @Override
    public void onFinish() {}
}
