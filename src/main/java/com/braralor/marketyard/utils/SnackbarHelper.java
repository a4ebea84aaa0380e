/*
 * Thin layer over DialogUtils and the Material Snackbar for the newer screens. Most methods
 * forward their arguments unchanged. showLocationChangeDialog adapts the DialogUtils callback to
 * this class's own DialogCallback2, and only showErrorSnackbar builds a snackbar itself.
 */
package com.braralor.marketyard.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages, the progress spinner and the login and location prompts of the newer screens.
 * The spinner and the dialogs are those of DialogUtils.
 */
public class SnackbarHelper {

    /**
     * Separate from DialogUtils.DialogCallback2, whose method is onStateSelected; the adapter in
     * showLocationChangeDialog forwards the chosen value to this interface.
     */
    public interface DialogCallback2 {
        void onLidSelected(String selectedLid);
    }

    public static void showProgress(Context context) {
        DialogUtils.showProgress(context);
    }

    public static void hideProgress() {
        DialogUtils.hideProgress();
    }

    /**
     * promptLogin and showLoginDialog make the same call, so a change to one should also be made
     * to the other.
     */
    public static void promptLogin(AppCompatActivity activity, int requestCode, String requestTag, boolean withCancel) {
        DialogUtils.showLoginRequiredDialog(activity, requestCode, requestTag, withCancel);
    }

    public static void showLoginDialog(AppCompatActivity activity, int requestCode, String requestTag, boolean withCancel) {
        DialogUtils.showLoginRequiredDialog(activity, requestCode, requestTag, withCancel);
    }

    /**
     * Lets the user choose between their own location and the current one; the callback gets the
     * chosen location id.
     */
    public static void showLocationChangeDialog(Context context, String guestText, String guestLid, String userText, String userLid,
                                                String requestTag, final DialogCallback2 callback) {
        DialogUtils.showStateSelectionDialog(context, guestText, guestLid, userText, userLid, requestTag, new DialogUtils.DialogCallback2() {
            @Override
            public void onStateSelected(String state) {
                // A null callback is allowed; the choice is then ignored.
                if (callback != null) {
                    callback.onLidSelected(state);
                }
            }
        });
    }

    /**
     * The message for a user without crops: the add-crops prompt.
     */
    public static void showSnackbar(Context context, String requestTag) {
        DialogUtils.showAddCropsDialog(context, requestTag);
    }

    public static void showErrorSnackbar(AppCompatActivity activity, String message, String requestTag) {
        // Logs under requestTag before showing, so the message reaches the log even if the
        // snackbar does not appear. The snackbar attaches to the activity's root content view and
        // stays for Snackbar.LENGTH_LONG.
        Logger.error(requestTag, "showErrorSnackbar >> " + message);
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
