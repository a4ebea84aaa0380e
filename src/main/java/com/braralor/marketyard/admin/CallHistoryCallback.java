/*
 * Handles loading the call-history list for CallHistoryActivity. It shows the activity's progress
 * indicator when the request starts and hides it on either outcome. On success it installs a new
 * CallHistoryAdapter on the activity's RecyclerView. A return code other than 1 is shown as a
 * toast, and API failures go to the shared error dialog.
 */
package com.braralor.marketyard.admin;

import android.widget.Toast;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.utils.CommonUtils;

import app.ui.callback.LoadCallback;

class CallHistoryCallback implements LoadCallback<ApiResponseModel<BaseResponse<CallHistoryItem>>> {
    final CallHistoryActivity callHistoryActivity;

    CallHistoryCallback(CallHistoryActivity callHistoryActivity) {
        this.callHistoryActivity = callHistoryActivity;
    }

    @Override
    public void onStart() {
        callHistoryActivity.showProgress();
    }

    @Override
    public void onSuccess(ApiResponseModel<BaseResponse<CallHistoryItem>> response) {
        callHistoryActivity.hideProgress();
        // Only return code 1 counts as having data; any other value shows the message and leaves
        // the current adapter in place.
        if (response.data.getReturnCode() == 1) {
            // A fresh adapter is built for each load, so the list shown is exactly the one in this
            // response.
            CallHistoryAdapter adapter =
                    new CallHistoryAdapter(callHistoryActivity.context, response.data.getData());

            callHistoryActivity.recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(callHistoryActivity.context, "No One is Interested in this Post", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(ApiResponseModel<BaseResponse<CallHistoryItem>> response) {
        callHistoryActivity.hideProgress();
        CommonUtils.handleApiFailure(response, callHistoryActivity.context, ErrorModel.ErrorAction.SHOW_DIALOG);
    }

    @Override
    public void onFinish() {

    }
}
