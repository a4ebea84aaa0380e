/*
 * Keeps the activity together with the amount and remarks captured when the save was started. When
 * the LiveData emits, the result goes through ApiResponseHandler to a new SaveCallback, which
 * reads these fields back.
 */
package com.braralor.marketyard.activity;

import androidx.lifecycle.Observer;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.utils.ApiResponseHandler;

/**
 * Observes the result of saving a new entry for {@link AddEditExpenseActivity}
 * and hands it to a {@link SaveCallback}.
 */
class SaveObserver implements Observer<ApiResponseModel<BaseResponse<ResponseTag>>> {
    final AddEditExpenseActivity activity;
    final double amount;
    final String remarks;

    SaveObserver(AddEditExpenseActivity activity, double amount, String remarks) {
        this.activity = activity;
        this.amount = amount;
        this.remarks = remarks;
    }

    @Override
    public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> data) {
        // A new callback is created for each emission, all sharing this observer's captured
        // values.
        ApiResponseHandler.handleResponse(data, new SaveCallback(this));
    }
}
