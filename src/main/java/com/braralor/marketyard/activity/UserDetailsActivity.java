/*
 * Shows and edits the signed-in user's profile (name, birth date, location and picture), seeded
 * from the SavedUserDetails singleton. onCreate runs init to bind views and helpers, then fillForm
 * copies session values into the form. saveProfileDetails either skips the server, when only the
 * picture may have changed, or sends a USER_DETAILS request. That request's callbacks
 * (onRequestStarted, onDetailsUpdated, onError, onFinish) update the session and may chain
 * uploadProfileImage. Picture choice flows from pick, through an optional storage permission and a
 * square crop, to applySelectedImage, and the imageChanged flag carries that choice into the save.
 * Every successful path ends in onProfileSaved, which broadcasts the change and shows a dialog
 * whose OK button finishes the screen.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.ChangeUserDetailsHandler;
import com.braralor.marketyard.request.ImageUploadServiceHandler;
import com.braralor.marketyard.request.RequestParams;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.LocationSelectionHelper;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Serves as click listener for its own views and as the ChangeUserDetailsHandler callback, so
 * server results for a save arrive on the callback methods at the end of the class.
 */
public class UserDetailsActivity extends BaseActivity implements View.OnClickListener, ChangeUserDetailsHandler.ChangeUserDetailsCallback {

    private static final String TAG = "UserDetailsActivity";

    /**
     * Form fields; init binds them and fillForm and saveProfileDetails read and write their text.
     */
    private EditText etFirstName, etLastName, etMobileNo, etvDob, etvState, etvDistrict, etvTaluka, etvPlace;

    /**
     * Error holders for the form fields; saveProfileDetails sets or clears each one, and the date
     * wrapper's error also gates the save.
     */
    private TextInputLayout etFirstNameWrapper, etLastNameWrapper, etvDobWrapper, etvStateWrapper, etvDistrictWrapper, etvTalukaWrapper;

    /**
     * File path of the cropped image; it stays empty until a crop succeeds and is then passed
     * as-is to the preview and the upload request.
     */
    private String selectedImagePath = "";
    /**
     * Picked image URI held while the storage permission request with code 201 is pending; it is
     * cleared once the crop starts.
     */
    private Uri pendingCropUri;

    private TextView tvSave, ftvProfile, ftvEdtImg, ftvChangeMobileNo, ftvBack, user_name, user_mobile_no, tvRatingBar;

    private ImageView profile_picture_drawer, ivProfilePicturePreview;

    private RatingBar ratingBar;

    private DatePickerDialog datePicker;

    private LocationSelectionHelper locationHelper;

    private ChangeUserDetailsHandler userDetailsRequester;

    /**
     * Set when a crop result is applied and reset on a crop error; it decides whether a save
     * uploads the picture and whether onFinish hides the progress indicator.
     */
    private boolean imageChanged = false;

    /**
     * selectedLocationId is the id sent by the last save, and oldLocationId is the session
     * location when the screen opened; onProfileSaved compares the two.
     */
    private String selectedLocationId = "", oldLocationId = "";

    private PermissionsUtils permissionHelper;

    /**
     * Binds every view and helper used by this screen; must run after setContentView and before
     * fillForm, which writes into the EditText fields found here.
     */
    private void init() {
        hideTitle();
        // Assigns the session that later methods such as saveProfileDetails and onActivityResult
        // read, so init must run before any of them.
        session = SavedUserDetails.getInstance();
        Logger.debug(TAG, "SavedUserDetails" + session.getLid());
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etvDob = findViewById(R.id.etvDob);
        etvState = findViewById(R.id.etvState);
        etvDistrict = findViewById(R.id.etvDistrict);
        etvTaluka = findViewById(R.id.etvTaluka);
        etvPlace = findViewById(R.id.etvPlace);
        etFirstNameWrapper = findViewById(R.id.etFirstNameWrapper);
        etLastNameWrapper = findViewById(R.id.etLastNameWrapper);
        etvDobWrapper = findViewById(R.id.etvDobWrapper);
        etvStateWrapper = findViewById(R.id.etvStateWrapper);
        etvDistrictWrapper = findViewById(R.id.etvDistrictWrapper);
        etvTalukaWrapper = findViewById(R.id.etvTalukaWrapper);
        TextInputLayout etvPlaceWrapper = findViewById(R.id.etvPlaceWrapper);
        tvSave = findViewById(R.id.tvSave);
        ftvProfile = findViewById(R.id.ftvProfile);
        profile_picture_drawer = findViewById(R.id.profile_picture_drawer);
        ivProfilePicturePreview = findViewById(R.id.ivProfilePicturePreview);
        ftvEdtImg = findViewById(R.id.ftvEdtImg);
        ftvChangeMobileNo = findViewById(R.id.ftvChangeMobileNo);
        ftvBack = findViewById(R.id.ftvBack);
        user_name = findViewById(R.id.user_name);
        user_mobile_no = findViewById(R.id.user_mobile_no);
        ratingBar = findViewById(R.id.ratingBar);
        tvRatingBar = findViewById(R.id.tvRatingBar);
        ftvEdtImg.setVisibility(View.VISIBLE);
        ftvChangeMobileNo.setVisibility(View.VISIBLE);
        ftvProfile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 165f);
        user_name.setText(session.getUserName() + " " + session.getLastName());
        user_mobile_no.setText(session.getMobileNo());
        // The rating is parsed only when the session has one, so an empty value leaves the bar at
        // its default.
        if (!TextUtils.isEmpty(session.getRating())) {
            ratingBar.setRating(CommonUtils.parseStringToFloat(session.getRating()));
        }
        tvRatingBar.setText(" (" + session.getRatedBy() + ")");
        tvSave.setOnClickListener(this);
        etvDob.setOnClickListener(this);
        ftvEdtImg.setOnClickListener(this);
        ftvChangeMobileNo.setOnClickListener(this);
        ftvBack.setOnClickListener(this);
        // Captures the location before any edit so that onProfileSaved can tell whether the save
        // moved the user.
        oldLocationId = session.getLid();
        // The helper drives the four location fields from the session's current location;
        // saveProfileDetails compares its getters with the session summaries to detect changes,
        // and onDetailsUpdated reads them when isSelectionChanged is true.
        locationHelper = new LocationSelectionHelper(this, etvState, etvDistrict, etvTaluka, etvPlace, session.getPinNo(), session.getUid(), session.getLid(), session.getLocationName(), session.getLocationNativeName(), new LocationSelectionHelper.PopupCallback() {
        }, false, null, null, null, null);
        userDetailsRequester = new ChangeUserDetailsHandler(this);
        permissionHelper = new PermissionsUtils();
        // The remote picture stays hidden and the placeholder stays shown until the load callback
        // reports success.
        profile_picture_drawer.setVisibility(View.GONE);
        ftvProfile.setVisibility(View.VISIBLE);
        ImageUtils.downloadImageWithGlide(this,
                ApiUrls.getDpImageUrl(SavedUserDetails.getInstance().getUid(), true),
                profile_picture_drawer, R.drawable.app_logo_round, false,
                new ImageUtils.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            profile_picture_drawer.setVisibility(View.VISIBLE);
                            ftvProfile.setVisibility(View.GONE);
                        } else {
                            profile_picture_drawer.setVisibility(View.GONE);
                            ftvProfile.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Both outcomes write the date into the field, but a too-young date also leaves an error
        // on the wrapper, and saveProfileDetails treats that error as blocking.
        datePicker = DialogUtils.createDatePickerDialog(this, new DialogUtils.DatePickerListener() {
            @Override
            public void onDateValid(String date) {
                etvDob.setText(date);
                etvDobWrapper.setError(null);
            }

            @Override
            public void onDateTooYoung(String date) {
                etvDob.setText(date);
                etvDobWrapper.setError(getString(R.string.Please_select_date_past_10_years));
            }
        });

        new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = ((EditText) v).getText().toString();
                    Logger.debug(TAG, "onFocusChange >> text: " + text);

                    switch (v.getId()) {
                        case R.id.etFirstName:
                            if (!text.equals(session.getUserName())) {
                                tvSave.setEnabled(true);
                                tvSave.setAlpha(1.0f);
                            }
                            break;

                        case R.id.etLastName:
                            if (!text.equals(session.getLastName())) {
                                tvSave.setEnabled(true);
                                tvSave.setAlpha(1.0f);
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Common end of every save path: it sends the change broadcast and resets the banner day, then
     * shows a non-cancelable dialog, unless the activity is already finishing.
     */
    private void onProfileSaved(String msg) {
        sendBroadcast(new Intent("broadcast_user_details_changed"));
        resetBannerDay();

        if (!isFinishing()) {
            String ok = getResources().getString(R.string.ok);
            DialogModel dialogModel1 = new DialogModel("", msg, ok, "");
            dialogModel1.setCancelable(false);
            CommonDialogFragment.showDialog(dialogModel1, new CommonDialogFragment.DialogListener() {
                @Override
                public void onPositiveClick() {
                    Logger.info(TAG, "onPositiveButtonClick >> oldLocationId: " + oldLocationId);
                    Logger.info(TAG, "onPositiveButtonClick >> selectedLocation: " + selectedLocationId);

                    // Restarts into the feed only when both ids have more than one non-blank
                    // character and their first two characters differ; e.g. old 2713 and new 2904
                    // compare 27 with 29 and restart, while 2713 and 2788 just finish.
                    if (!TextUtils.isEmpty(selectedLocationId) && !TextUtils.isEmpty(oldLocationId) &&
                            oldLocationId.trim().length() > 1 && selectedLocationId.trim().length() > 1 &&
                            !oldLocationId.substring(0, 2).equals(selectedLocationId.substring(0, 2))) {
                        SavedUserDetails.getInstance().setLid(selectedLocationId);
                        // For a non-English user the locale is switched to the value from
                        // getChangeLangModel's getImage, but only when it differs from the current
                        // language name.
                        if (LangUtils.isNonEnglish) {
                            String newLang = LangUtils.getChangeLangModel("", TAG).getImage();
                            if (!LangUtils.getLanguageName().equalsIgnoreCase(newLang)) {
                                LangUtils.setLocale(UserDetailsActivity.this, newLang, TAG);
                            }
                        }
                        // Drops the cached ConfigModel instance before the feed opens with the new
                        // location id.
                        ConfigModel.getInstance(TAG).clearInstance(TAG);
                        IntentUtils.goToMixFeedActivity(null, UserDetailsActivity.this, false, HomeActivity.profileLoaded);
                    }

                    // Runs on every OK press, after any restart into the feed.
                    finish();
                }

                // Parcel methods required by the listener type; nothing is written, so no listener
                // state is parcelled.
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            }, getSupportFragmentManager(), TAG, UserDetailsActivity.this);
        }
    }

    /**
     * Uploads the cropped picture with type "1" and the user's ids. Success and failure both hide
     * the progress indicator, refill the form and end in onProfileSaved. On success that shows the
     * standard success text; on failure it shows msg, which the caller chooses: the server's
     * message, or a could-not-load-image text when only the picture changed.
     */
    private void uploadProfileImage(final String msg) {
        new ImageUploadServiceHandler().requestUpload(new ImageUploadServiceHandler.ImageUploadListener() {
            @Override
            public void onUploadMessage(String message) {
                hideProgress();
                fillForm();

                // Reloads the picture after a successful upload with no callback, so the view
                // visibility set earlier is left as it is.
                ImageUtils.downloadImageWithGlide(UserDetailsActivity.this,
                        ApiUrls.getDpImageUrl(SavedUserDetails.getInstance().getUid(), true),
                        profile_picture_drawer, R.drawable.app_logo_round, false, null);
                String profileUpdated = getResources().getString(R.string.profile_updated_successfully);
                onProfileSaved(profileUpdated);
            }

            @Override
            public void onUploadFailed(String message, String errorMessage) {
                Logger.error(TAG, "ImageUploadServiceHandler >> onRequestFailure: " + message);
                hideProgress();
                fillForm();
                onProfileSaved(msg);
            }
        }, selectedImagePath, "1",
                SavedUserDetails.getInstance().getUid(),
                SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid());
    }

    /**
     * Reads the session afresh, so after a save it shows the values stored by setUpdatedUserData.
     */
    private void fillForm() {
        SavedUserDetails session = SavedUserDetails.getInstance();
        etFirstName.setText(session.getUserName());
        etLastName.setText(session.getLastName());
        etvDob.setText(session.getBirthDate());
        etMobileNo.setText(session.getMobileNo());
        String state = session.getStateName();
        String district = session.getDistrictName();
        String taluka = session.getTalukaName();
        if (LangUtils.isNonEnglish) {
            // Show state, district and taluka in native language if a non-English language is selected.
            state = session.getStateNativeName();
            district = session.getDistrictNativeName();
            taluka = session.getTalukaNativeName();
        }
        etvState.setText(state);
        etvDistrict.setText(district);
        etvTaluka.setText(taluka);
    }

    /**
     * Shows the compressed crop in the preview and marks the picture as changed for the next save.
     */
    private void applySelectedImage() {
        ImageUtils.setCompressedPicture(ivProfilePicturePreview, selectedImagePath);
        imageChanged = true;
        toggleImagePreview(true);
    }

    /**
     * The preview and the remote image swap visibility using INVISIBLE, so the hidden one keeps
     * its layout space; the placeholder is hidden only once an image has been chosen.
     */
    private void toggleImagePreview(boolean showPreview) {
        if (imageChanged) {
            ftvProfile.setVisibility(View.GONE);
        }

        if (showPreview) {
            ivProfilePicturePreview.setVisibility(View.VISIBLE);
            profile_picture_drawer.setVisibility(View.INVISIBLE);
        } else {
            ivProfilePicturePreview.setVisibility(View.INVISIBLE);
            profile_picture_drawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Change the user details
     * displays error message if required
     */

    private void saveProfileDetails() {
        final String fName = etFirstName.getText().toString().trim();
        final String lName = etLastName.getText().toString().trim();
        final String dob = etvDob.getText().toString().trim();
        final String state = etvState.getText().toString().trim();
        final String district = etvDistrict.getText().toString().trim();
        final String taluka = etvTaluka.getText().toString().trim();
        // Converted only for the request; the raw dob text is what is compared with the session
        // and later saved to it.
        final String birthDate = CommonUtils.toDbDate(dob);
        // No request is sent when the name, the date and all four location names match the
        // session; then only a changed picture triggers an upload, and otherwise the success
        // dialog shows at once.
        if (fName.equals(session.getUserName()) && lName.equals(session.getLastName())
                && dob.equals(session.getBirthDate())
                && locationHelper.getStateName().equals(session.getStateSummary())
                && locationHelper.getDistrictName().equals(session.getRatingSummary())
                && locationHelper.getTalukaName().equals(session.getTalukaSummary())
                && locationHelper.getPlaceName().equals(session.getPlaceSummary())
        ) {
            if (imageChanged) {
                showProgress();
                // This fallback text is shown only if the upload fails.
                uploadProfileImage(getString(R.string.not_able_to_load_image));
            } else {
                String profileUpdated = getResources().getString(R.string.profile_updated_successfully);
                onProfileSaved(profileUpdated);
            }
        } else {
            // Sends only when all five text fields are non-blank and the date wrapper has no
            // error; e.g. a too-young date from the picker blocks the save even though the field
            // is filled.
            if (!CommonUtils.isBlankOrNull(fName) && !CommonUtils.isBlankOrNull(lName) && !CommonUtils.isBlankOrNull(state)
                    && !CommonUtils.isBlankOrNull(district) && !CommonUtils.isBlankOrNull(taluka)
                    && etvDobWrapper.getError() == null) {
                etFirstNameWrapper.setError(null);
                etLastNameWrapper.setError(null);
                etvDobWrapper.setError(null);
                etvStateWrapper.setError(null);
                etvDistrictWrapper.setError(null);
                etvTalukaWrapper.setError(null);
                if (CommonUtils.isConnectedToNetwork(this)) {
                    // Falls back to the session location when the helper holds no id, so an
                    // untouched location resends the current one.
                    if (CommonUtils.isBlankOrNull(locationHelper.getLid())) {
                        selectedLocationId = session.getLid();
                    } else {
                        selectedLocationId = locationHelper.getLid();
                    }
                    // Only an exact "1" in the session marks the request as business; any other
                    // value sends "0".
                    String isBusiness = "0";
                    if (session.getIsBusiness().equals("1")) {
                        isBusiness = "1";
                    }

                    userDetailsRequester.requestUserDetailsChange(RequestParams.UserUpdateType.USER_DETAILS, fName, lName, selectedLocationId, birthDate,
                            session.getPinNo(), session.getUid(), isBusiness, session.getBusinessName(), session.getBusinessTypeId());
                } else {
                    DialogUtils.showNetworkErrorDialog(UserDetailsActivity.this, getSupportFragmentManager(),
                            TAG, 0);
                }
            } else {
                // Each field's error is set or cleared on its own, so every problem shows at once,
                // while the date wrapper keeps whatever the picker set.
                if (CommonUtils.isBlankOrNull(fName)) {
                    etFirstNameWrapper.setError(getResources().getString(R.string.please_enter_your_first_name));
                } else {
                    etFirstNameWrapper.setError(null);
                }
                if (CommonUtils.isBlankOrNull(lName)) {
                    etLastNameWrapper.setError(getResources().getString(R.string.please_enter_your_last_name));
                } else {
                    etLastNameWrapper.setError(null);
                }
                if (CommonUtils.isBlankOrNull(state)) {
                    etvStateWrapper.setError(getResources().getString(R.string.please_select_a_state));
                } else {
                    etvStateWrapper.setError(null);
                }
                if (CommonUtils.isBlankOrNull(district)) {
                    etvDistrictWrapper.setError(getResources().getString(R.string.please_select_a_district));
                } else {
                    etvDistrictWrapper.setError(null);
                }
                if (CommonUtils.isBlankOrNull(taluka)) {
                    etvTalukaWrapper.setError(getResources().getString(R.string.please_select_a_taluka));
                } else {
                    etvTalukaWrapper.setError(null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 with RESULT_OK refreshes both mobile-number views from the session.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            etMobileNo.setText(session.getMobileNo());
            user_mobile_no.setText(session.getMobileNo());
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A crop result that is neither OK nor an error leaves the earlier picture choice as
            // it was.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // getPath keeps a plain file path, which both the preview and the upload read.
                selectedImagePath = resultUri.getPath();
                applySelectedImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                imageChanged = false;
                toggleImagePreview(false);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // When the picked URI needs storage permission, the permission is requested instead of
            // cropping, and the crop starts once it is granted.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingCropUri = imageUri;
                // Code 201 is matched in onRequestPermissionsResult, which resumes the crop with
                // pendingCropUri.
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
            } else {
                ImageUtils.startSquareCrop(this, imageUri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                CommonUtils.hideKeyboard(this);
                saveProfileDetails();
                break;

            case R.id.etvDob:
                datePicker.show();
                break;

            case R.id.ftvEdtImg:
                // When askForPermissions returns true the picker opens at once; otherwise the
                // callback opens it on a granted result, or shows the settings dialog with code
                // 213 when any permission is denied.
                if (!permissionHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(boolean isSuccess, final String... permissions) {
                        if (isSuccess) {
                            CropImage.startPickImageActivity(UserDetailsActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(String[] permissions, String[] deniedPermissions) {
                        if (deniedPermissions.length > 0) {
                            permissionHelper.showPermissionSettingsDialog(UserDetailsActivity.this, 213);
                        }
                    }

                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100, false, "", "")) {
                    CropImage.startPickImageActivity(this);
                }
                break;

            case R.id.ftvChangeMobileNo:
                IntentUtils.goToChangeMobileNoActivity(this, null);
                break;

            case R.id.ftvBack:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        hideAds();
        hideToolbarViews();
        init();
        fillForm();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        // The crop resumes only for code 201, with a held URI and a granted first result; a denial
        // leaves pendingCropUri set and starts nothing.
        if (requestCode == 201 && pendingCropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageUtils.startSquareCrop(this, pendingCropUri);
            pendingCropUri = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Hides the progress indicator and, if the screen is still alive, reports the failure as a
     * toast; the form keeps the user's edits.
     */
    @Override
    public void onError(int responseCode, String logMessage, String showMessage) {
        hideProgress();
        if (!isFinishing()) {
            CommonUtils.handleRequestFailure(new ErrorModel(TAG, "onChangeDetailsFailure", responseCode, logMessage, showMessage, ErrorModel.ErrorAction.SHOW_TOAST, this));
        }
    }

    /**
     * While a picture is pending the indicator stays up, because onDetailsUpdated hands over to
     * the upload, whose callbacks hide it.
     */
    @Override
    public void onFinish() {
        if (!imageChanged) {
            hideProgress();
        }
    }

    /**
     * Runs after the server accepts the change. Name and date come from the form, and the four
     * location names come from the helper only if its selection changed; otherwise the session's
     * own summaries are kept.
     */
    @Override
    public void onDetailsUpdated(String message) {
        SavedUserDetails session = SavedUserDetails.getInstance();

        final String fName = etFirstName.getText().toString().trim();
        final String lName = etLastName.getText().toString().trim();
        final String dob = etvDob.getText().toString().trim();
        String state = session.getStateSummary();
        String district = session.getRatingSummary();
        String taluka = session.getTalukaSummary();
        String place = session.getPlaceSummary();

        if (locationHelper.isSelectionChanged()) {
            state = locationHelper.getStateName();
            district = locationHelper.getDistrictName();
            taluka = locationHelper.getTalukaName();
            place = locationHelper.getPlaceName();
        }

        // The session is updated before the upload or the refresh, so fillForm and the
        // success dialog show the new values.
        session.setUpdatedUserData(fName, lName, state, district, taluka, place, dob, selectedLocationId);
        Logger.debug("Image", "" + imageChanged);
        if (imageChanged) {
            uploadProfileImage(message);
        } else {
            fillForm();
            String profileUpdated = getResources().getString(R.string.profile_updated_successfully);
            onProfileSaved(profileUpdated);
        }
    }

    @Override
    public void onRequestStarted() {
        showProgress();
    }
}
