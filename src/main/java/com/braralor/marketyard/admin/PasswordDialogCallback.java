/*
 * Reports the state of a topic delete request started from ActionMenuItemListener. It shows and
 * hides progress on the context, which must be a BaseActivity. It calls the admin callback on any
 * message and hands errors to CommonUtils to show a dialog.
 */
package com.braralor.marketyard.admin;

import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.utils.CommonUtils;

class PasswordDialogCallback implements DtRequestHandler.DtCallback {
    final ActionMenuItemListener itemListener;

    PasswordDialogCallback(ActionMenuItemListener itemListener) {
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

    @Override
    public void onMessage(String message) {
        // The message text is not used, and the admin callback runs with no arguments.
        itemListener.clickListener.callback.onAction();
    }

    @Override
    public void onError(int errorCode, String errorMsg, String errorDetail) {
        // The same tags as DeleteDialogCallback are used, so the two delete paths report failures
        // identically.
        CommonUtils.handleRequestFailure(new ErrorModel(
                "AdminUtils",
                "onDTHandlerFailure",
                errorCode,
                errorMsg,
                errorDetail,
                ErrorModel.ErrorAction.SHOW_DIALOG,
                itemListener.clickListener.context
        ));
    }
}
