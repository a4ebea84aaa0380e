/*
 * Shows a full-width, title-less dialog in which the user picks a state, district, taluka and
 * village, and reports the result to a listener. newInstance stores the arguments, and
 * onCreateView reads them and passes them to a LocationSelectionHelper, which owns the picking and
 * fetching for the four value views. Save checks the visible texts and, if they pass, hands the
 * helper's selected location to the listener and dismisses the dialog. Cancel notifies the
 * listener and dismisses. Both buttons first require a network connection.
 */
package com.braralor.marketyard.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.LocationModel;

public class LocationSelectionDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = LocationSelectionDialog.class.getSimpleName();
    /**
     * Filled from the arguments in readArguments; each falls back to an empty string when its key
     * is missing. postType decides whether a taluka is required.
     */
    private String postType = "";
    private String pin = "";
    private String uid = "";
    private String lid = "";
    private String defaultLocation = "";
    private String nativeLocation = "";

    private Spinner mStateSpinner, mDistrictSpinner, mTalukaSpinner, mVillageSpinner;
    private TextView mStateVal, mDistrictVal, mTalukaVal, mVillageVal;
    private TextView mStateError, mDistrictError, mTalukaError;
    private Button mLocationCancelActionBtn,mLocationSaveActionBtn;
    /**
     * Must be assigned by the caller before either button is pressed; cancelSelection and
     * confirmSelection call it without a null check.
     */
    public LocationSelectionListener listener;
    /**
     * Captured in onCreateDialog, which runs before onCreateView, so bindViews and onClick can use
     * it.
     */
    private FragmentActivity activity;

    private LocationSelectionHelper locationHelper;
    public RelativeLayout dialogLayout;

    /**
     * Creates a new dialog with the given post type and location values as arguments.
     */
    public static LocationSelectionDialog newInstance(
            String postType,
            String pin,
            String uid,
            String lid,
            String defaultLocation,
            String nativeLocation) {

        LocationSelectionDialog f = new LocationSelectionDialog();

        // The keys written here must match the ones read in readArguments; a mismatch silently
        // yields empty strings there.
        Bundle args = new Bundle();
        args.putString("POST_TYPE", postType);
        args.putString("PIN", pin);
        args.putString("UID", uid);
        args.putString("LID", lid);
        args.putString("DEFAULT", defaultLocation);
        args.putString("NATIVE", nativeLocation);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done here rather than in onCreateView.
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_location_selection, container, false);
        getDialog().setTitle("");

        // Arguments must be read before bindViews, because the helper is built there from pin,
        // uid, lid and the two location names. Click listeners come last because the buttons are
        // only found in bindViews.
        readArguments();
        bindViews(root);
        setClickListeners();

        return root;
    }

    @Override
    public void onResume() {
        // Widens the window to the screen width each time the dialog resumes; the height follows
        // the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    private void readArguments() {
        postType = getArguments().getString("POST_TYPE", "");
        pin = getArguments().getString("PIN", "");
        uid = getArguments().getString("UID", "");
        lid = getArguments().getString("LID", "");
        defaultLocation = getArguments().getString("DEFAULT", "");
        nativeLocation = getArguments().getString("NATIVE", "");
    }

    public void bindViews(View view) {
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        mStateVal = view.findViewById(R.id.tvSpinnerState);
        mDistrictVal = view.findViewById(R.id.tvSpinnerDistinct);
        mTalukaVal = view.findViewById(R.id.tvSpinnerTaluka);
        mVillageVal = view.findViewById(R.id.tvSpinnerVillage);

        mStateError = view.findViewById(R.id.tvErrorSelectState);
        mDistrictError = view.findViewById(R.id.tvErrorSelectDistrict);
        mTalukaError = view.findViewById(R.id.tvErrorSelectTaluka);

        mStateSpinner  = view.findViewById(R.id.spinner_state);
        mDistrictSpinner  = view.findViewById(R.id.spinner_distinct);
        mTalukaSpinner  = view.findViewById(R.id.spinner_taluka);
        mVillageSpinner  = view.findViewById(R.id.spinner_village);

        mLocationCancelActionBtn = view.findViewById(R.id.btn_location_cancel);
        mLocationSaveActionBtn = view.findViewById(R.id.btn_location_save);

        // The cast requires the host activity to be an AppCompatActivity. The helper handles
        // clicks on the four value views and fills them as the user picks; the dialog only reads
        // their text back in validateSelection.
        locationHelper = new LocationSelectionHelper((AppCompatActivity) activity,
                mStateVal, mDistrictVal, mTalukaVal, mVillageVal,
                pin, uid, lid, defaultLocation, nativeLocation,
                new LocationSelectionHelper.PopupCallback() {

                },
                true, mStateSpinner, mDistrictSpinner, mTalukaSpinner, mVillageSpinner);
    }

    private void setClickListeners() {
        mLocationCancelActionBtn.setOnClickListener(this);
        mLocationSaveActionBtn.setOnClickListener(this);
    }

    private void cancelSelection() {
        listener.onSelectionCancelled();
        dismiss();
    }

    private boolean validateSelection() {
        String state = mStateVal.getText().toString().trim();
        String district = mDistrictVal.getText().toString().trim();
        String taluka = mTalukaVal.getText().toString().trim();

        // State and district are both required. Each error label is set on its own, so both can
        // show at once. With state "X" and district blank, the state error is hidden, the district
        // error is shown, and false is returned.
        if(CommonUtils.isBlankOrNull(state) || CommonUtils.isBlankOrNull(district)) {
            if(CommonUtils.isBlankOrNull(state)) {
                mStateError.setText(R.string.please_select_a_state);
                mStateError.setVisibility(View.VISIBLE);
            } else {
                mStateError.setVisibility(View.INVISIBLE);
            }
            if(CommonUtils.isBlankOrNull(district)) {
                mDistrictError.setText(R.string.please_select_a_district);
                mDistrictError.setVisibility(View.VISIBLE);
            } else {
                mDistrictError.setVisibility(View.INVISIBLE);
            }
            return false;
        } else {
            mStateError.setVisibility(View.INVISIBLE);
            mDistrictError.setVisibility(View.INVISIBLE);

            // Taluka is required for post types "2" and "3"
            if(postType.equals("2") || postType.equals("3")) {
                // Only reached once state and district pass; for other post types the taluka may
                // stay blank, and the village is never checked.
                if(CommonUtils.isBlankOrNull(taluka)) {
                    mTalukaError.setText(R.string.please_select_a_taluka);
                    mTalukaError.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    mTalukaError.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        }
    }

    private void confirmSelection() {
        if(validateSelection()) {
            // The helper's selection is the item from the most recent pick at any level, or the
            // lid and names passed in when nothing was picked. Its English and native full names
            // go to the listener as defaultLocation and nativeLocation.
            LocationModel selectedLocation = locationHelper.getSelectedLocation();
            listener.onLocationSelected(
                    selectedLocation.getLid(),
                    selectedLocation.getLeFullName(),
                    selectedLocation.getLlFullName());
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideKeyboard(activity);

        // The network check runs before the button is identified, so while offline even Cancel
        // shows the error dialog instead of closing.
        if (!CommonUtils.isConnectedToNetwork(activity)) {
            DialogUtils.showNetworkErrorDialog(activity,
                    activity.getSupportFragmentManager(), TAG, 0);
            return;
        }

        if (v.getId() == mLocationCancelActionBtn.getId()) {
            cancelSelection();
        } else if (v.getId() == mLocationSaveActionBtn.getId()) {
            confirmSelection();
        }
    }

    /**
     * Implemented by the caller and set on the listener field; exactly one of the two methods is
     * called just before a button dismisses the dialog.
     */
    public interface LocationSelectionListener {
        void onLocationSelected(String lid, String defaultLocation, String nativeLocation);
        void onSelectionCancelled();
    }
}
