package com.braralor.marketyard.admin;

import android.widget.Toast;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.utils.CommonUtils;

import app.ui.callback.LoadCallback;

class RemarkUpdateCallback implements LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>> {
    final CallHistoryAdapter adapter;
    final CallHistoryItem item;
    final String remark;
    final CallHistoryAdapter.CallHistoryViewHolder holder;

    RemarkUpdateCallback(CallHistoryAdapter callHistoryAdapter, CallHistoryItem item, String remark, CallHistoryAdapter.CallHistoryViewHolder holder) {
        this.adapter = callHistoryAdapter;
        this.item = item;
        this.remark = remark;
        this.holder = holder;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> response) {
        if (response.data.getReturnCode() == 1) {
            item.appendRemarks(remark);
            holder.remarkInput.setText("");
            holder.remarksText.setText(item.getRemarks());
        } else {
            Toast.makeText(adapter.context, "Update Not Done", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> response) {
        CommonUtils.handleApiFailure(response, adapter.context, ErrorModel.ErrorAction.SHOW_DIALOG);
    }

    @Override
    public void onFinish() {

    }
}
