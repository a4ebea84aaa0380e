/*
 * Runs an admin screen that switches between three panels: reload and analytics messages, a news
 * form and an event form. It checks the form fields and sends them through handler objects that
 * call back into this activity. The activity implements five handler callback interfaces, so one
 * instance receives the progress, message and error callbacks, and onRequestStart/onRequestFinish
 * drive the progress indicator. Images go through the cropper library: the chooser result starts a
 * crop, the crop result stores imagePath, and a successful news or event post then uploads that
 * image before the form panel is hidden. newsMode and imagePath carry state across these steps,
 * and the password from the dialog is written back to AdminUtils.defaultAdminPassword.
 */
package com.braralor.marketyard.admin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.request.ImageUploadServiceHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.ResultDelegate;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * The handler callbacks land on this one activity, so hideProgress and the panel switches in each
 * callback act on the same views that init bound.
 */
public class AActivity extends BaseActivity implements AdReloadHandler.AdReloadCallback, ServerAnalyticsHandler.AnalyticsCallback, UserBlockHandler.UserBlockCallback, AddNewsHandler.AddNewsCallback, AddEventHandler.AddEventCallback {
    private static final String TAG = "AActivity";
    private PermissionsUtils permissionHelper;

    /**
     * Path of the last cropped image. Empty means no image was picked; onSuccess and onNewsAdded
     * then skip the upload. It is cleared once an upload is requested, so a later news or event
     * post carries no image unless a new one is cropped.
     */
    private String imagePath = "";
    /**
     * Holds an image picked while read permission was still needed, until
     * onRequestPermissionsResult sees code 201 granted; it is set to null once the crop starts.
     */
    private Uri pendingCropUri;
    private Context appContext;

    private TextView reload_msg_text;
    private LinearLayout news_panel, reload_panel, event_panel;
    private EditText source_link_text, desc_text, etAdminName, etAdminType, etAdminDate, etAdminTime, etAdminAddress, etAdminPrice, etAdminContact,
            etAdminLongitude, etAdminLatitude, etAdminWebsite;
    private Button btn_news_done, ad_news_toggle, ad_event_toggle, btn_topic_done, btn_Article_done, btn_sync_call_log, btnAddEvent;
    private ImageView news_image, image_admin_event_upload;
    /**
     * Set true by the news toggle and false by the event toggle, it picks a rectangle crop for
     * news or a square crop for events. It starts false, so a crop made before either toggle is
     * square.
     */
    private boolean newsMode = false;
    /**
     * When set, it gets every activity result and permission result before this class handles
     * them; both call sites check it for null first.
     */
    private ResultDelegate resultDelegate;

    @Override
    public void refreshContent() {

    }

    /**
     * Both description and link must be non-blank after trimming. Otherwise one toast is shown per
     * missing field, so two empty fields give two toasts. On success the description's newlines
     * are escaped and it is posted with the saved user's uid and pin. The handler object is not
     * kept, and this activity is passed as its callback, which is how onNewsAdded and the progress
     * callbacks are reached.
     */
    private void validateNewsFields() {

        Logger.debug(TAG, "validateFields");
        String newsDesc = desc_text.getText().toString().trim();
        String sourceLink = source_link_text.getText().toString().trim();
        if (!CommonUtils.isBlankOrNull(newsDesc) && !CommonUtils.isBlankOrNull(sourceLink)) {
            showToast("All Done");

            SavedUserDetails details = SavedUserDetails.getInstance();
            AddNewsHandler aAddNewsHandler = new AddNewsHandler(this, details.getUid(), details.getPinNo(), CommonUtils.escapeNewlines(newsDesc), sourceLink);
        } else {
            if (CommonUtils.isBlankOrNull(newsDesc)) {
                showToast("Please add news Description");
            }
            if (CommonUtils.isBlankOrNull(sourceLink)) {
                showToast("Please add news Link");
            }
        }
    }

    @Override
    public void onRequestStart() {
        showProgress();
    }

    @Override
    public void onRequestFinish() {
        hideProgress();
    }

    @Override
    public void onError(int responseCode, String responseMessage, String errorMsg) {

    }

    /**
     * Hides progress, shows the handler's text in the reload message view and closes the soft
     * keyboard so the text is not covered.
     */
    @Override
    public void onMessage(String message) {
        hideProgress();
        reload_msg_text.setVisibility(View.VISIBLE);
        reload_msg_text.setText(message);
        CommonUtils.hideKeyboard(this);
    }


    /**
     * Handles a successful event post. If a cropped image is waiting, it is uploaded with the
     * argument "4", the returned message and the user's pin and uid. The event panel is swapped
     * for the reload panel only when the upload reports success; a failed upload shows a dialog
     * and leaves the form open. With no image, the swap happens at once.
     */
    @Override
    public void onSuccess(String message) {
        if (!imagePath.equalsIgnoreCase("")) {
            ImageUploadServiceHandler imageUploadServiceHandler = new ImageUploadServiceHandler();
            imageUploadServiceHandler.requestUpload(new ImageUploadServiceHandler.ImageUploadListener() {
                @Override
                public void onUploadMessage(String responseMessage) {
                    hideProgress();
                    Toast.makeText(AActivity.this, "Event Image Added Successfully", Toast.LENGTH_LONG).show();
                    event_panel.setVisibility(View.GONE);
                    reload_panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUploadFailed(String logMessage, String serverMessage) {
                    Logger.error(TAG, "ImageUploadServiceHandler >> onRequestFailure: " + logMessage);
                    hideProgress();
                    DialogUtils.showMessageDialog(AActivity.this, "Failed", "AActivity", v -> { });
                }
            }, imagePath, "4", message, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
            imagePath = "";
        } else {
            Toast.makeText(this, "Event  Added Successfully", Toast.LENGTH_LONG).show();
            event_panel.setVisibility(View.GONE);
            reload_panel.setVisibility(View.VISIBLE);
            hideProgress();
        }
    }

    /**
     * Same flow as onSuccess, but for the news panel, with "5" passed to the upload in place of
     * "4".
     */
    @Override
    public void onNewsAdded(String message) {
        if (!imagePath.equalsIgnoreCase("")) {
            ImageUploadServiceHandler imageUploadServiceHandler = new ImageUploadServiceHandler();
            imageUploadServiceHandler.requestUpload(new ImageUploadServiceHandler.ImageUploadListener() {
                @Override
                public void onUploadMessage(String responseMessage) {
                    hideProgress();
                    Toast.makeText(AActivity.this, "News Image Added Successfully", Toast.LENGTH_LONG).show();
                    news_panel.setVisibility(View.GONE);
                    reload_panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUploadFailed(String logMessage, String serverMessage) {
                    Logger.error(TAG, "ImageUploadServiceHandler >> onRequestFailure: " + logMessage);
                    hideProgress();
                    DialogUtils.showMessageDialog(AActivity.this, "Failed", "AActivity", v -> { });
                }
            }, imagePath, "5", message, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
            imagePath = "";
        } else {
            hideProgress();
            Toast.makeText(this, "News added Successfully", Toast.LENGTH_LONG).show();
            news_panel.setVisibility(View.GONE);
            reload_panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any message containing "Wrong" is shown as a failed reload, and every other message as a
     * successful broadcast. For example, "Wrong password" shows "AD Reload Failed".
     */
    @Override
    public void onBroadcastSent(String message) {
        hideProgress();
        reload_msg_text.setVisibility(View.VISIBLE);
        String msg = message.contains("Wrong") ? "AD Reload Failed" : "Broad Cast Successfully";
        reload_msg_text.setText(msg);
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void onResponse(String message) {
        hideProgress();
        reload_msg_text.setVisibility(View.VISIBLE);
        reload_msg_text.setText(message);
        CommonUtils.hideKeyboard(this);
    }

    /**
     * Like onResponseError and onBroadcastError, this only stops the progress indicator and shows
     * no message to the admin.
     */
    @Override
    public void onRequestError(int responseCode, String responseMessage, String errorMsg) {
        hideProgress();
    }

    @Override
    public void onResponseError(int responseCode, String responseMessage, String errorMsg) {
        hideProgress();
    }

    @Override
    public void onServiceError(int responseCode, String responseMessage, String errorMsg) {
    }

    @Override
    public void onBroadcastError(int responseCode, String responseMessage, String errorMsg) {
        hideProgress();
    }

    /**
     * Binds the views of layout_ad_reload and wires the buttons, so it must run after
     * setContentView; before that, findViewById finds nothing. Each button that needs the server
     * checks connectivity first and shows the network error dialog when offline.
     */
    private void init() {
        hideTitle();

        appContext = this;
        reload_msg_text = findViewById(R.id.ad_reload_msg_success);
        TextView error_msg_text = findViewById(R.id.ad_reload_msg_error);
        Button reload_btn = findViewById(R.id.ad_reload);
        Button broadCast_btn = findViewById(R.id.server_broadcast);
        btn_news_done = findViewById(R.id.btn_Add_News);
        btn_topic_done = findViewById(R.id.btnAddTopic);
        btn_Article_done = findViewById(R.id.btnAddArticle);
        btn_sync_call_log = findViewById(R.id.btnSyncCallLog);
        ad_news_toggle = findViewById(R.id.server_ad_news);
        news_panel = findViewById(R.id.linear_add_news_page);
        reload_panel = findViewById(R.id.ad_reload_linear);
        source_link_text = findViewById(R.id.source_link);
        desc_text = findViewById(R.id.news_desc);
        news_image = findViewById(R.id.image_news_upload);

        ad_event_toggle = findViewById(R.id.server_ad_event);
        event_panel = findViewById(R.id.linear_add_event_page);

        etAdminName = findViewById(R.id.event_admin_name);
        etAdminType = findViewById(R.id.event_admin_type);
        etAdminDate = findViewById(R.id.event_admin_date);
        etAdminTime = findViewById(R.id.event_admin_time);
        etAdminAddress = findViewById(R.id.event_admin_address);
        etAdminContact = findViewById(R.id.event_admin_contact);
        etAdminLongitude = findViewById(R.id.event_admin_longitude);
        etAdminLatitude = findViewById(R.id.event_admin_latitude);
        etAdminWebsite = findViewById(R.id.event_admin_website);
        etAdminPrice = findViewById(R.id.event_admin_price);
        image_admin_event_upload = findViewById(R.id.image_admin_event_upload);
        btnAddEvent = findViewById(R.id.btn_Add_event_admin);

        btn_topic_done.setOnClickListener(v -> {
                AdminUtils.openATActivity(null, appContext);
        });
        btn_Article_done.setOnClickListener(v -> addArticle());

        btn_sync_call_log.setText("Sync Calls Not this build");

        // The event toggle clears newsMode so later crops are square, and it leaves only the event
        // panel visible.
        ad_event_toggle.setOnClickListener(v -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                newsMode = false;
                news_panel.setVisibility(View.GONE);
                reload_panel.setVisibility(View.GONE);
                event_panel.setVisibility(View.VISIBLE);
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });

        permissionHelper = new PermissionsUtils();
        // When askForPermissions returns false the picker opens at once. Otherwise it opens from
        // onPermissionsGranted, but only if isGranted is true. A permanent denial opens the
        // settings dialog with code 213.
        news_image.setOnClickListener(v -> {
            if (!permissionHelper.askForPermissions(AActivity.this, new PermissionsUtils.PermissionCallback() {
                @Override
                public void onPermissionsGranted(boolean isGranted, String[] grantedPermissions) {
                    if (isGranted) {
                        com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(AActivity.this);
                    }
                }

                @Override
                public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                    if (permanentlyDeniedPermissions.length > 0) {
                        permissionHelper.showPermissionSettingsDialog( AActivity.this, 213);
                    }
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100, false, "", "")) {
                com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(AActivity.this);
            }
        });

        // Uses the same permission and picker flow as news_image. The crop shape follows newsMode,
        // not which image was tapped.
        image_admin_event_upload.setOnClickListener(v -> {
            if (!permissionHelper.askForPermissions(AActivity.this, new PermissionsUtils.PermissionCallback() {
                @Override
                public void onPermissionsGranted(boolean isGranted, String[] grantedPermissions) {
                    if (isGranted) {
                        com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(AActivity.this);
                    }
                }

                @Override
                public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                    if (permanentlyDeniedPermissions.length > 0) {
                        permissionHelper.showPermissionSettingsDialog( AActivity.this, 213);
                    }
                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100, false, "", "")) {
                com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(AActivity.this);
            }
        });
        Button btnServerAnalytics = findViewById(R.id.server_analytics);
        // The news toggle sets newsMode so picked images get a rectangle crop, and it leaves only
        // the news panel visible.
        ad_news_toggle.setOnClickListener(v -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                newsMode = true;
                news_panel.setVisibility(View.VISIBLE);
                reload_panel.setVisibility(View.GONE);
                event_panel.setVisibility(View.GONE);
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });
        // Reload first asks for the admin password; the request itself starts from
        // showPasswordDialog in mode 1.
        reload_btn.setOnClickListener(view -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                showPasswordDialog(1);
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });

        btnAddEvent.setOnClickListener(v -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                validateEventFields();
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });

        btn_news_done.setOnClickListener(view -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                validateNewsFields();
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });

        // Broadcast opens ABActivity directly without the password dialog, because that screen has
        // its own password field.
        broadCast_btn.setOnClickListener(view -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                AdminUtils.openABActivity(AActivity.this, appContext);
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });

        // Analytics also goes through the password dialog, in mode 2, which creates
        // ServerAnalyticsHandler.
        btnServerAnalytics.setOnClickListener(view -> {
            if (CommonUtils.isConnectedToNetwork(appContext)) {
                showPasswordDialog(2);
            } else {
                DialogUtils.showNetworkErrorDialog(AActivity.this, getSupportFragmentManager(), "Ad Reload", 0);
            }
        });
    }

    /**
     * Asks for a PID in a dialog and accepts exactly six characters after trimming. For example,
     * "123456" is sent, "12345" shows the correct-PID toast, and an empty entry asks for a PID.
     * The article handler gets its own callback, which forwards start and finish to this
     * activity's progress methods and reports the result in a toast that includes the PID.
     */
    private void addArticle() {
        Logger.debug(TAG, "addArticle");
        EditText pid = new EditText(appContext);
        pid.setHint("PID");
        DialogModel dialogModel = new DialogModel("", "Add Article", "OK", "");
        DialogUtils.buildAlertDialog(appContext, dialogModel, pid, new DialogUtils.DialogCallback() {
            @Override
            public void onPositive() {
                String strPid = pid.getText().toString().trim();
                if (strPid.length() == 6) {
                    AddArticleHandler addArticleHandler = new AddArticleHandler(new AddArticleHandler.AddArticleCallback() {
                        @Override
                        public void onRequestStart() {
                            AActivity.this.onRequestStart();
                        }

                        @Override
                        public void onRequestFinish() {
                            AActivity.this.onRequestFinish();
                        }

                        @Override
                        public void onArticleAdded() {
                            Toast.makeText(appContext, strPid + " Article Added Successfully", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onArticleError(int responseCode, String responseMessage, String errorMsg) {
                            Toast.makeText(appContext, strPid + " Article Not Added", Toast.LENGTH_SHORT).show();
                        }
                    }, strPid);
                } else if (strPid.length() == 0) {
                    Toast.makeText(appContext, "Please enter PID", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(appContext, "Please enter correct PID", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init looks up its views.
        setContentView(R.layout.layout_ad_reload);
        init();
    }

    /**
     * Puts the cropped image into the preview of whichever form panel is visible. The toggles
     * leave at most one form panel visible, so the image shows in the form it was picked for.
     */
    private void refreshImagePreviews() {
        if (news_panel.getVisibility() == View.VISIBLE) ImageUtils.setCompressedPicture(news_image, imagePath);
        if (event_panel.getVisibility() == View.VISIBLE) ImageUtils.setCompressedPicture(image_admin_event_upload, imagePath);
    }

    /**
     * Only ever sets VISIBLE, and only on the image view of a panel that is itself visible.
     */
    private void setImagesVisible(boolean visible) {
        if (visible && news_panel.getVisibility() == View.VISIBLE) news_image.setVisibility(View.VISIBLE);
        if (visible && event_panel.getVisibility() == View.VISIBLE) image_admin_event_upload.setVisibility(View.VISIBLE);
    }

    /**
     * Two results are chained here: the chooser result starts a crop, and the crop result stores
     * the cropped file path. resultDelegate sees each result before these branches run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultDelegate != null) resultDelegate.onActivityResult(requestCode, resultCode, data);
        // Result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // getPath keeps only the path part of the crop URI, and this string is what the
                // later upload receives.
                imagePath = resultUri.getPath();
                refreshImagePreviews();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                setImagesVisible(false);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Get Image Uri.
            Uri imageUri = com.theartofdev.edmodo.cropper.CropImage.getPickImageResultUri(this, data);

            // When this check is true, the picked image needs read permission before it can be
            // cropped. The request is made with code 201, and the crop starts once it is granted.
            if (com.theartofdev.edmodo.cropper.CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // The URI is kept because the crop can only start after the permission result
                // arrives in onRequestPermissionsResult.
                pendingCropUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                // The crop shape comes from newsMode at the time of the result: rectangle for
                // news, square for events.
                if (newsMode) ImageUtils.startRectangleCrop(AActivity.this, imageUri);
                else ImageUtils.startSquareCrop(AActivity.this, imageUri);
                setImagesVisible(false);
            }
        }
    }

    // mode 1 reloads ads, mode 2 loads server analytics, mode 3 shows the broadcast field
    public void showPasswordDialog(final int mode) {
        // Inflates a fresh dialog view on each call, so error text from an earlier attempt is not
        // carried over.
        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_password_dialog, null);
        EditText passwordInput = dialogLayout.findViewById(R.id.txt_confirmation_password_number);
        EditText broadCastMsg = dialogLayout.findViewById(R.id.txt_broadcast);
        TextView passwordErrorText = dialogLayout.findViewById(R.id.error_password);
        passwordErrorText.setVisibility(View.GONE);

        // Prefills the field from AdminUtils.defaultAdminPassword. On OK, a non-empty entry is
        // saved back there, so ABActivity and the next dialog start with it.
        passwordInput.setText(AdminUtils.defaultAdminPassword);

        if (mode == 3) broadCastMsg.setVisibility(View.VISIBLE);
        else broadCastMsg.setVisibility(View.INVISIBLE);

        DialogUtils.showCustomViewDialog(appContext, dialogLayout, new DialogUtils.DialogCallback() {
            @Override
            public void onPositive() {
                // An empty entry only shows the error text. A non-empty one starts AdReloadHandler
                // for mode 1 or ServerAnalyticsHandler for mode 2, each with this activity as
                // callback; no other mode starts a request here.
                if (!"".equalsIgnoreCase(passwordInput.getText().toString())) {
                    AdminUtils.defaultAdminPassword = passwordInput.getText().toString();
                    if (2 == mode) {
                        ServerAnalyticsHandler mServerHandler = new ServerAnalyticsHandler(AActivity.this, passwordInput.getText().toString());
                    } else if (1 == mode) {
                        AdReloadHandler mAdHandler = new AdReloadHandler(AActivity.this, passwordInput.getText().toString());
                    }
                } else {
                    passwordErrorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNegative() {
            }
        });
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (resultDelegate != null) resultDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the crop kept in pendingCropUri once the read permission requested in
        // onActivityResult (code 201) is granted. If it is denied, the URI stays set and no crop
        // starts.
        if (requestCode == 201 && pendingCropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (newsMode) ImageUtils.startRectangleCrop(AActivity.this, pendingCropUri);
            else ImageUtils.startSquareCrop(AActivity.this, pendingCropUri);
            setImagesVisible(false);
            pendingCropUri = null;
        }
    }

    /**
     * All ten fields must be non-blank after trimming, and each blank one gets its own toast. Date
     * and time are joined with "#", so "12/05" and "10:00" become "12/05#10:00", and the address
     * has its newlines escaped. Latitude and longitude are passed as typed text, latitude first.
     * The result arrives through onSuccess.
     */
    private void validateEventFields() {
        Logger.debug(TAG, "validateEventsFields");
        String name = etAdminName.getText().toString().trim();
        String type = etAdminType.getText().toString().trim();
        String date = etAdminDate.getText().toString().trim();
        String time = etAdminTime.getText().toString().trim();
        String address = etAdminAddress.getText().toString().trim();
        String contact = etAdminContact.getText().toString().trim();
        String longitude = etAdminLongitude.getText().toString().trim();
        String latitude = etAdminLatitude.getText().toString().trim();
        String webSite = etAdminWebsite.getText().toString().trim();
        String price = etAdminPrice.getText().toString().trim();
        if (!CommonUtils.isBlankOrNull(name) && !CommonUtils.isBlankOrNull(type) && !CommonUtils.isBlankOrNull(date) && !CommonUtils.isBlankOrNull(time) && !CommonUtils.isBlankOrNull(address) && !CommonUtils.isBlankOrNull(contact) && !CommonUtils.isBlankOrNull(longitude) && !CommonUtils.isBlankOrNull(webSite) && !CommonUtils.isBlankOrNull(
                price) && !CommonUtils.isBlankOrNull(latitude)) {
            showToast("All Done");

            SavedUserDetails details = SavedUserDetails.getInstance();
            AddEventHandler aAddEventHandler = new AddEventHandler(this, details.getUid(), details.getPinNo(), name, type, webSite, (date + "#" + time), CommonUtils.escapeNewlines(address), latitude, longitude, contact, price);
        } else {
            if (CommonUtils.isBlankOrNull(name)) {
                showToast("Please add str_event_admin_name");
            }
            if (CommonUtils.isBlankOrNull(type)) {
                showToast("Please add str_event_admin_type");
            }
            if (CommonUtils.isBlankOrNull(date)) {
                showToast("Please add str_event_admin_date");
            }
            if (CommonUtils.isBlankOrNull(time)) {
                showToast("Please add str_event_admin_time");
            }
            if (CommonUtils.isBlankOrNull(address)) {
                showToast("Please add str_event_admin_address");
            }
            if (CommonUtils.isBlankOrNull(contact)) {
                showToast("Please add str_event_admin_contact");
            }
            if (CommonUtils.isBlankOrNull(longitude)) {
                showToast("Please add str_event_admin_longitude");
            }

            if (CommonUtils.isBlankOrNull(webSite)) {
                showToast("Please add str_event_admin_website");
            }
            if (CommonUtils.isBlankOrNull(latitude)) {
                showToast("Please add str_event_admin_latitude");
            }
            if (CommonUtils.isBlankOrNull(price)) {
                showToast("Please add str_event_admin_price");
            }
        }
    }

}
