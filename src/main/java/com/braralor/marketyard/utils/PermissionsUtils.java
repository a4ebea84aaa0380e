/*
 * Runs a runtime permission request in two stages. askForPermissions sorts the requested
 * permissions into already granted and still missing, stores the caller's activity, callback,
 * request code and dialog text in fields, and asks the system for the missing ones. The activity
 * must then pass its permission result to onPermissionsResult, which checks the request code and
 * sorts each answer into granted, denied but askable again, or denied. When some can be asked
 * again and showDialog is set, a yes/no dialog lets the user retry with the same code, and that
 * second result comes back through onPermissionsResult into the same stored lists. Each
 * askForPermissions call replaces the stored state, so one instance tracks one request at a time.
 */
package com.braralor.marketyard.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.DialogModel;

import java.util.ArrayList;

/**
 * Help to access permission at runtime.
 */
public class PermissionsUtils {

    // Variable
    private Activity activity;
    /**
     * Set by askForPermissions and used by onPermissionsResult, so a result must not be forwarded
     * here before a request was started.
     */
    private PermissionCallback callback;

    /**
     * Only askForPermissions recreates these lists, so they keep growing across the first answer
     * and any retry from the dialog; the granted list also holds permissions that were granted
     * before asking.
     */
    private ArrayList<String> grantedPermissions;
    private ArrayList<String> deniedPermissions;

    /**
     * onPermissionsResult handles only results that carry this code and ignores all others.
     */
    private int requestCode = 0;
    private boolean showDialog;
    private String dialogMessage = "";
    private String dialogTitle = "";

    /**
     * The request counts as fully granted when the granted list reaches this size, e.g. asking for
     * three with one already granted and two granted in the result gives 3 == 3.
     */
    private int permissionCount = 0;

    // Function

    /**
     * Check access permission granted or not.
     */
    public boolean isPermissionGranted(Activity activity, String dangerousPermission) {
        // Compares the app's current grant state via ContextCompat; the result is only logged on
        // the way out.
        if (ContextCompat.checkSelfPermission(activity, dangerousPermission) == PackageManager.PERMISSION_GRANTED) {
            Logger.debug("PermissionsUtils", "isPermissionGranted for " + dangerousPermission + " true");
            return true;
        } else {
            Logger.debug("PermissionsUtils", "isPermissionGranted for " + dangerousPermission + " false");
            return false;
        }
    }

    /**
     * Check to show rational dialog
     */
    public boolean shouldShowRationale(Activity activity, String dangerousPermission) {
        // onPermissionsResult calls this right after a denial: true puts the permission in the
        // askable-again list, false puts it in the denied list.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, dangerousPermission)) {
            Logger.debug("PermissionsUtils", "showExplanationForPermission for " + dangerousPermission + " true");
            return true;
        } else {
            Logger.debug("PermissionsUtils", "showExplanationForPermission for " + dangerousPermission + " false");
            return false;
        }
    }

    /**
     * Check permission required and call for that permission.
     */
    public boolean askForPermissions(final Activity activity, final PermissionCallback callback, String[] dangerousPermissions, final int requestCode, final boolean showDialog, String dialogTitle, String dialogMessage) {
        // Returns false without touching the stored state, and no system prompt is started, so no
        // callback will follow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || dangerousPermissions == null || dangerousPermissions.length == 0) {
            Logger.debug("PermissionsUtils", "askForSystemPermission >>  OS is below version 23 so return");
            return false;
        }
        Logger.debug("PermissionsUtils", "askForSystemPermission");

        // Kept for the later onPermissionsResult call; this replaces the state of any request
        // still in flight.
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.showDialog = showDialog;
        this.grantedPermissions = new ArrayList<>();
        this.deniedPermissions = new ArrayList<>();

        this.permissionCount = dangerousPermissions.length;

        ArrayList<String> requiredSystemPermissions = new ArrayList<>();

        // E.g. CAMERA granted and LOCATION not gives granted [CAMERA] and required [LOCATION], so
        // only LOCATION is shown to the user.
        for (int i = 0; i < dangerousPermissions.length; i++) {
            if (!isPermissionGranted(activity, dangerousPermissions[i])) {
                requiredSystemPermissions.add(dangerousPermissions[i]);
            } else {
                this.grantedPermissions.add(dangerousPermissions[i]);
            }
        }

        if (!requiredSystemPermissions.isEmpty()) {
            String[] systemPermissions = new String[requiredSystemPermissions.size()];
            for (int i = 0; i < requiredSystemPermissions.size(); i++) {
                systemPermissions[i] = requiredSystemPermissions.get(i);

            }
            // Null title or message becomes empty so the retry dialog gets strings.
            if (this.dialogMessage == null) {
                this.dialogMessage = "";
            }
            if (this.dialogTitle == null) {
                this.dialogTitle = "";
            }
            // True means the answer will arrive through onPermissionsResult.
            requestPermissions(activity, systemPermissions, requestCode);
            return true;
        }

        // Every permission was already granted; the callback is not called in this case, so the
        // caller acts on the false return itself.
        return false;
    }

    /**
     * Permission result of all required permissions.
     */
    public void onPermissionsResult(int requestCode, String[] dangerousPermissions, int[] grantResults) {

        Logger.debug("PermissionsUtils", "onRequestPermissionsResult >> requestCode: " + requestCode);
        for (int i = 0; i < dangerousPermissions.length; i++) {
            Logger.debug("PermissionsUtils", "onRequestPermissionsResult >> permissions: " + dangerousPermissions[i]);
            Logger.debug("PermissionsUtils", "onRequestPermissionsResult >> grantResults: " + grantResults[i]);
        }

        // Lets the activity forward every permission result here; results with other codes have no
        // effect.
        if (requestCode == this.requestCode) {
            String[] finalDangerousPermissions = null;
            String[] finalDeniedPermissions = null;
            String[] finalGrantedPermissions = null;

            ArrayList<String> dangerousPermissionsList = new ArrayList<>();
            for (int i = 0; i < dangerousPermissions.length; i++) {
                String permission = dangerousPermissions[i];
                // Each denied permission goes to a local askable-again list if a rationale may be
                // shown, otherwise to the stored denied list.
                boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    grantedPermissions.add(permission);
                } else {
                    boolean shouldShowRationale = shouldShowRationale(activity, permission);
                    if (shouldShowRationale) {
                        dangerousPermissionsList.add(permission);
                    } else {
                        deniedPermissions.add(permission);
                    }
                }
            }

            finalGrantedPermissions = grantedPermissions.toArray(new String[grantedPermissions.size()]);
            finalDangerousPermissions = dangerousPermissionsList.toArray(new String[dangerousPermissionsList.size()]);
            finalDeniedPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);

            // The granted count includes permissions held before asking and those granted on a
            // retry, so a retry that grants the rest reaches permissionCount.
            if (finalGrantedPermissions.length == permissionCount) {
                Logger.debug("PermissionsUtils", "All Permissions Granted = " + dangerousPermissions.length);
                callback.onPermissionsGranted(true, finalGrantedPermissions);
            } else {
                if (finalDangerousPermissions.length > 0) {
                    // Copied into final locals so the anonymous listener can capture them.
                    final String finalDeniedPermissionsConst[] = finalDeniedPermissions;
                    final String finalGrantedPermissionsConst[] = finalGrantedPermissions;
                    final String finalDangerousPermissionsConst[] = finalDangerousPermissions;
                    if (showDialog) {
                        DialogModel dialogModel =
                                new DialogModel(dialogTitle,
                                        dialogMessage, activity.getString(R.string.yes),
                                        activity.getString(R.string.no));
                        // Not cancellable, so the user has to answer yes or no.
                        dialogModel.setCancellable(false);

                        CommonDialogFragment.showDialog(dialogModel,
                                new CommonDialogFragment.DialogListener() {

                                    @Override
                                    public void onPositiveClick() {
                                        // Asks again only for the askable-again permissions with
                                        // the stored code, so the answer comes back to
                                        // onPermissionsResult and adds to the same lists.
                                        requestPermissions(activity, finalDangerousPermissionsConst, PermissionsUtils.this.requestCode);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // Denied is reported before granted, the same order as the
                                        // paths without a dialog.
                                        callback.onPermissionsDenied(finalDangerousPermissionsConst, finalDeniedPermissionsConst);
                                        callback.onPermissionsGranted(false, finalGrantedPermissionsConst);

                                    }

                                    // DialogListener requires the Parcelable methods; this
                                    // listener writes nothing into a parcel.
                                    @Override
                                    public int describeContents() {
                                        return 0;
                                    }

                                    @Override
                                    public void writeToParcel(Parcel dest, int flags) {

                                    }
                                }, ((BaseActivity) (PermissionsUtils.this.activity)).getSupportFragmentManager(), "PermissionsUtils", PermissionsUtils.this.activity);

                    } else {
                        callback.onPermissionsDenied(finalDangerousPermissions, finalDeniedPermissions);
                        callback.onPermissionsGranted(false, finalGrantedPermissions);
                    }
                } else {
                    // No permission can be asked again, so both lists are reported straight away.
                    callback.onPermissionsDenied(finalDangerousPermissions, finalDeniedPermissions);
                    callback.onPermissionsGranted(false, finalGrantedPermissions);
                }
            }
        }
    }

    /**
     * Navigate to setting screen after permission access is denied.
     */
    public void showPermissionSettingsDialog(final Activity activity, final int requestCode) {
        // Builds the dialog from the activity stored by askForPermissions, not from the parameter,
        // so a request must have been started first; the parameter is only used when opening
        // settings.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PermissionsUtils.this.activity);
        alertDialogBuilder.setMessage(PermissionsUtils.this.activity.getString(R.string.grant_permission));
        alertDialogBuilder.setPositiveButton(AppController.getInstance().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The activity parameter is cast here, so it must be an AppCompatActivity.
                IntentUtils.goToApplicationSettings((AppCompatActivity) activity, null, requestCode);
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Request required permissions.
     */
    public void requestPermissions(Activity activity, String[] dangerousPermissions, int requestCode) {
        for (int i = 0; i < dangerousPermissions.length; i++) {
            Logger.debug("PermissionsUtils", "requestPermission >> dangerousPermission: " + dangerousPermissions[i]);
        }

        // The system answers later through the activity's result callback, which has to forward it
        // to onPermissionsResult.
        ActivityCompat.requestPermissions(activity, dangerousPermissions, requestCode);
    }

    // Interface
    public interface PermissionCallback {
        /**
         * granted is true only when every requested permission ended up granted; the array lists
         * all granted so far, including ones held before asking.
         */
        void onPermissionsGranted(boolean granted, String[] grantedPermissions);

        /**
         * The first array holds permissions denied but still askable, the second those denied with
         * no rationale allowed.
         */
        void onPermissionsDenied(String[] dangerousPermissions, String[] deniedPermissions);
    }
}
