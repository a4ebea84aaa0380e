/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
 * Player API), which no registry serves. Only the members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why a player could not be made.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_APPLICATION_SIGNATURE,
    INTERNAL_ERROR;

    /**
     * None of these reasons can be mended by the user here.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The video player could not be started (" + name() + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
