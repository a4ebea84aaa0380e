/*
 * Builds a dialog from a DialogModel through DialogUtils and forwards its positive and negative
 * callbacks to a DialogListener. The fragment form reads its model and listener from arguments in
 * onCreate, so onCreateDialog depends on onCreate having filled dialogModel. The static showDialog
 * builds the same kind of dialog straight from a Context, without a fragment.
 */
package com.braralor.marketyard.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.braralor.marketyard.model.DialogModel;

import java.io.Serializable;

public class CommonDialogFragment extends androidx.fragment.app.DialogFragment {

    private DialogModel dialogModel;
    private DialogListener listener;

    /**
     * Extending Parcelable lets a listener travel in the fragment's arguments Bundle and be read
     * back with getParcelable.
     */
    public interface DialogListener extends Serializable, Parcelable {
        void onPositiveClick();
        void onNegativeClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present in the arguments; a missing "dialog_data" leaves dialogModel
        // null and onCreateDialog then fails.
        dialogModel = getArguments().getParcelable("dialog_data");
        listener = getArguments().getParcelable("dialog_listner");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The model's cancellable flag is applied before the dialog is built, and its show flag is
        // cleared.
        setCancelable(dialogModel.isCancellable());
        dialogModel.setShowDialog(false);
        return new DialogUtils().createDialog(getActivity(), dialogModel, null, new DialogUtils.DialogCallback() {

            @Override
            public void onPositive() {
                if(listener != null)
                    listener.onPositiveClick();
            }

            @Override
            public void onNegative() {
                if(listener != null)
                    listener.onNegativeClick();
            }
        });
    }

    /**
     * The listener may be null, and then button presses are simply ignored.
     */
    public static androidx.appcompat.app.AlertDialog showDialog(DialogModel dialogModel, final DialogListener listener, androidx.fragment.app.FragmentManager manager, String tag, Context context) {
        Logger.info("CommonDialogFragment", "showDialog >> dialogModel: " + dialogModel.toString());
        return new DialogUtils().createDialog(context, dialogModel, null, new DialogUtils.DialogCallback() {

            @Override
            public void onPositive() {
                if(listener != null)
                    listener.onPositiveClick();
            }

            @Override
            public void onNegative() {
                if(listener != null)
                    listener.onNegativeClick();
            }
        });
    }
}
