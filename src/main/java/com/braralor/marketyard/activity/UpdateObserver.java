package com.braralor.marketyard.activity;

import androidx.lifecycle.Observer;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.utils.ApiResponseHandler;

/**
 * Observes the result of updating an existing entry and hands it to an
 * {@link UpdateCallback}, which finishes the host activity with the new
 * amount and remarks.
 */
class UpdateObserver implements Observer<ApiResponseModel<BaseResponse<ResponseTag>>> {
    /**
     * Keeps the submitted amount and remarks so the totals and the result use the values that were
     * sent.
     */
    final AddEditExpenseActivity activity;
    final double amount;
    final String remarks;

    UpdateObserver(AddEditExpenseActivity activity, double amount, String remarks) {
        this.activity = activity;
        this.amount = amount;
        this.remarks = remarks;
    }

    @Override
    public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> data) {
        // Each emitted response gets its own callback, which reads the activity through this
        // observer.
        ApiResponseHandler.handleResponse(data, new UpdateCallback(this));
    }
}
