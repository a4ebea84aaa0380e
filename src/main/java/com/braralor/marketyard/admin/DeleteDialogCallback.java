/*
 * Reports the state of a post delete request started from ItemMenuItemListener. Progress is shown
 * and hidden on the context, which must be a BaseActivity. Any message triggers the admin
 * callback, and errors go to CommonUtils as a dialog. Both the context and the callback are
 * reached through the item listener's click listener.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.utils.CommonUtils;

class DeleteDialogCallback implements DpRequestHandler.DpCallback {
    final ItemMenuItemListener itemListener;

    DeleteDialogCallback(ItemMenuItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onStart() {
        ((BaseActivity) itemListener.clickListener.context).showProgress();
    }

    @Override
    public void onComplete() {
        ((BaseActivity) itemListener.clickListener.context).hideProgress();
    }

    /**
     * The message text is ignored, and any message counts as completion.
     */
    @Override
    public void onMessage(String message) {
        itemListener.clickListener.callback.onAction();
    }

    @Override
    public void onError(int errorCode, String errorMsg, String errorDetail) {
        CommonUtils.handleRequestFailure(new ErrorModel("AdminUtils", "onDTHandlerFailure", errorCode,
                errorMsg, errorDetail, ErrorModel.ErrorAction.SHOW_DIALOG,
                itemListener.clickListener.context));
    }
}
