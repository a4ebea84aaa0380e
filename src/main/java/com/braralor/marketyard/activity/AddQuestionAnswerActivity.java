/*
 * Lets a user post a question about a product, or, in filter mode, only pick a product and hand it
 * back to the caller. onCreate reads the launching intent and then wires the views. Picking a
 * category (request 9) turns on the product picker (request 10). Both share categoryTile, and the
 * chosen product is kept in selectedProduct. Submitting goes through validateFields and
 * submitQuestion to AddQuestionAnswerHandler. Its onSuccess uploads imagePath if one was cropped,
 * then returns a TopicModel with result code 3. If the user is not logged in, a login dialog
 * (request 101) runs first, and the pre-login location in userDetails decides which location the
 * question is posted to.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.TilesModel;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.AddQuestionAnswerHandler;
import com.braralor.marketyard.request.ImageUploadServiceHandler;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.SnackbarHelper;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Acts as the click listener for the image and picker views and as the callback target of the
 * add-question request, so onStarted, onSuccess and onError drive the progress indicator and the
 * closing of the screen.
 */
public class AddQuestionAnswerActivity extends BaseActivity implements  View.OnClickListener , AddQuestionAnswerHandler.AddQuestionAnswerListener {

    private EditText descriptionEditText;
    private ImageView questionImageView;
    private TextView charCountView, categoryTextView,subCategoryTextView;
    private LinearLayout addImageLayout;
    private PermissionsUtils permissionHelper;
    /**
     * Request model sent to the tiles screen for both the category and the product pick; after a
     * category result it is replaced by the returned model, so the later product pick is scoped to
     * that category.
     */
    private TilesModel categoryTile;
    private String TAG = "AddQuestionAnswerActivity";
    /**
     * Holds the location from the session before login; it is filled only when the user is not
     * logged in at creation, and request 101 compares it against the post-login session.
     */
    private UserDetailsModel userDetails;
    private SubBusinessTypeModel subscriptionModel;
    private boolean isFilterMode=false;
    /**
     * The product the question is about; null means nothing is chosen yet, and both Submit and
     * Apply refuse to proceed in that case.
     */
    private TilesModel selectedProduct;
    /**
     * Path of the cropped image file; the empty string means no image, which onSuccess uses to
     * skip the upload.
     */
    private String imagePath = "";
    /**
     * Image URI kept while the READ_EXTERNAL_STORAGE request 201 is pending, so
     * onRequestPermissionsResult can resume cropping.
     */
    private Uri pendingCropUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer_layout);
        context = this;
        // Records the current location before login because logging in may change the session
        // location, and request 101 needs the old value to compare.
        if (!session.isLoggedIn()) {
            userDetails = new UserDetailsModel();
            userDetails.setLid(session.getLid());
            userDetails.setLocationEnglishName(session.getLocationName());
            userDetails.setLocationNativeName(session.getLocationNativeName());
        }
        loadIntentData(getIntent());
        init();
    }

    private void loadIntentData(Intent intent) {
        isFilterMode = intent.getBooleanExtra("filter",false);
        subscriptionModel = (SubBusinessTypeModel) intent.getSerializableExtra("subscription_model");
        // With no subscription passed in, the tile model is set up for a top-level category pick
        // (request type 1) that only returns a result.
        if(subscriptionModel==null){
            categoryTile = new TilesModel();
            categoryTile.setActivityTitle(context.getResources().getString(R.string.question_and_answer));
            categoryTile.setPageType(2);
            categoryTile.setTileType(1);
            categoryTile.setRequestType(1);
            categoryTile.setForResultOnly(true);
        }else{
            categoryTile = new TilesModel();
            // The parent category id is the first two characters of the sub-business id padded
            // with "0000", e.g. "123456" becomes "120000"; the id must have at least two
            // characters or substring throws.
            categoryTile.setSelectedProductId(subscriptionModel.getSubBusinessTypeId().substring(0, 2) + "0000");
            categoryTile.setSelectedProductName("");
            categoryTile.setSelectedNativeProductName("");
            // Presetting the product lets a subscribed user skip both pickers, which init hides
            // when selectedProduct is non-null.
            selectedProduct = new TilesModel();
            selectedProduct.setSelectedProductId(subscriptionModel.getSubBusinessTypeId());
            selectedProduct.setSelectedProductName(subscriptionModel.getEnglishName());
            selectedProduct.setSelectedNativeProductName(subscriptionModel.getLocalName());
        }

    }

    private void init() {
        descriptionEditText = findViewById(R.id.edt_ques_desc);
        questionImageView = findViewById(R.id.question_img);
        charCountView = findViewById(R.id.char_count);
        categoryTextView=findViewById(R.id.tvSelectCategory);
        subCategoryTextView=findViewById(R.id.tvSelectSubCategory);
        LinearLayout llImage = findViewById(R.id.llImg);
        addImageLayout = findViewById(R.id.llAddImg);

        // Filter mode hides the image and description sections, and Apply returns the chosen
        // product under "tiles_model" with result code 2 instead of posting anything.
        if(isFilterMode){
            llImage.setVisibility(View.GONE);
            findViewById(R.id.llDescription).setVisibility(View.GONE);
            setBottomButton(getString(R.string.apply), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedProduct == null) {
                        Toast.makeText(context, getString(R.string.please_select_a_product), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("tiles_model",selectedProduct);
                    setResult(2,intent);
                    finish();
                }
            });
        }else {
            // Builds a hint that highlights the business name in the accent colour. In the
            // non-English case the native name comes first and the span covers 0 to its length. In
            // English the name is appended after the suffix and a space, and the span runs from
            // suffixStr.length() to the end, e.g. a 9-character suffix plus " Rice" colours
            // characters 9 to 14.
            if (subscriptionModel != null) {
                int color = CommonUtils.getColorCompat(context, R.color.accent);
                int delimiterIndex;
                String suffixStr = getString(R.string.question_desc_new);
                String hintText;
                SpannableString spannableHintText;
                if (LangUtils.isNonEnglish) {
                    String businessTypeEname = subscriptionModel.getLocalName();
                    hintText = businessTypeEname + " " + suffixStr;
                    spannableHintText = new SpannableString(hintText);
                    spannableHintText.setSpan(new ForegroundColorSpan(color), 0, businessTypeEname.length(), 0);
                }else {
                    String businessTypeEname = subscriptionModel.getEnglishName();
                    hintText = suffixStr + " " + businessTypeEname;
                    delimiterIndex = suffixStr.length();
                    spannableHintText = new SpannableString(hintText);
                    spannableHintText.setSpan(new ForegroundColorSpan(color), delimiterIndex, hintText.length(), 0);
                }

                descriptionEditText.setHint(spannableHintText);
            }

            setBottomButton(getString(R.string.submit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateFields();
                }
            });
        }
        // A preset product makes the pickers pointless, so they are hidden and get no listeners.
        if(selectedProduct!=null){
            categoryTextView.setVisibility(View.GONE);
            subCategoryTextView.setVisibility(View.GONE);
        }else {
            categoryTextView.setOnClickListener(this);
            subCategoryTextView.setOnClickListener(this);
        }
        questionImageView.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
        // The product picker stays disabled until a category result arrives in onActivityResult,
        // because the product list depends on the category.
        setViewEnabled(subCategoryTextView,false);
        permissionHelper = new PermissionsUtils();
        // Gives the image and its placeholder the same 1 : 1.3333334 ratio, so swapping one for
        // the other does not shift the layout.
        CommonUtils.resizeViewByRatio(context, questionImageView, 1.0f, 1.3333334f);
        CommonUtils.resizeViewByRatio(context, addImageLayout, 1.0f, 1.3333334f);

        /* Updating char count while entering description */
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 500, e.g. 120 typed characters display
                // "380/500"; the value is computed without clamping.
                int count = 500 - s.toString().length();
                charCountView.setText(String.valueOf(count) + "/" + "500");
            }
        });
    }

    private void showLongToast(String msg) {


        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the question under the given location id. The topic name is "English#Native" and the
     * trimmed description has its newlines escaped. Results come back through onStarted, onSuccess
     * and onError. A user who is not logged in gets the login dialog instead, and its result
     * returns as request 101.
     */
    private void submitQuestion(String lid){
        if (session.isLoggedIn()) {
            showProgress();
            new AddQuestionAnswerHandler(this, lid,
                    SavedUserDetails.getInstance().getUid(),
                    SavedUserDetails.getInstance().getPinNo(),
                    "2",
                    selectedProduct.getSelectedProductName() + "#" + selectedProduct.getSelectedNativeProductName(),
                    CommonUtils.escapeNewlines(descriptionEditText.getText().toString().trim()),
                    selectedProduct.getSelectedProductId());


        } else {
            SnackbarHelper.showLoginDialog(this, 101, TAG, false);
        }
    }

    /**
     * Offers the pre-login location (userDetails) and the current session location in a dialog,
     * then submits under whichever lid the user selects.
     */
    private void chooseLocationAndSubmit(){
        UserDetailsModel currentUser = new UserDetailsModel();
        currentUser.setLid(session.getLid());
        currentUser.setLocationEnglishName(session.getLocationName());
        currentUser.setLocationNativeName(session.getLocationNativeName());

        String usersLocationName = userDetails.getStateEnglishName() + "/" + userDetails.getStateNativeName();
        String currentSelectedLocationName = currentUser.getStateEnglishName()+"/"+currentUser.getStateNativeName();

        SnackbarHelper.showLocationChangeDialog(context, usersLocationName, userDetails.getLid(), currentSelectedLocationName, session.getLid(), TAG, new SnackbarHelper.DialogCallback2() {
            @Override
            public void onLidSelected(String selectedLid) {
                submitQuestion(selectedLid);

            }
        });
    }

    /**
     * Swaps the "add image" placeholder for the actual image once a crop has produced imagePath.
     */
    private void showSelectedImage() {
        questionImageView.setVisibility(View.VISIBLE);
        addImageLayout.setVisibility(View.GONE);
        ImageUtils.setPictureToView(questionImageView, imagePath);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new category invalidates any chosen product, so selectedProduct and the product label
        // are cleared before the picker is enabled.
        if (requestCode == 9) { // category details
            if (resultCode == RESULT_OK) {
                categoryTile = (TilesModel) data.getSerializableExtra("tiles_model");
                String selectedName=categoryTile.getSelectedProductName();
                if (LangUtils.isNonEnglish) {
                    selectedName = categoryTile.getSelectedNativeProductName();

                }
                categoryTextView.setText(selectedName);

                this.selectedProduct = null;
                subCategoryTextView.setText("");
                setViewEnabled(subCategoryTextView,true);

            }
        }
        else if (requestCode == 10) { // product details
            if (resultCode == RESULT_OK) {
                selectedProduct = (TilesModel) data.getSerializableExtra("tiles_model");
                String selectedName=selectedProduct.getSelectedProductName();
                if (LangUtils.isNonEnglish) {
                    selectedName=selectedProduct.getSelectedNativeProductName();
                }
                subCategoryTextView.setText(selectedName);
                selectedProduct.setSelectedProductId(selectedProduct.getSelectedProductId());
            }
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // cropped image
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imagePath = cropResult.getUri().getPath();
                showSelectedImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showImageIfNeeded(false);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) { // picked image
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                //If permission not granted, Request permission.
                pendingCropUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                ImageUtils.startRectangleCrop(this, imageUri);
                showImageIfNeeded(false);
            }
        } else if (requestCode == 101) { // login dialog
            if (session.isLoggedIn()) {
                if (userDetails.getLid().trim().length() > 1 && session.getLid().trim()
                        .length() > 1 && userDetails.getLid().substring(0, 2).equalsIgnoreCase
                        (session.getLid().substring(0, 2))) {
                    submitQuestion(session.getLid());
                } else {
                    chooseLocationAndSubmit();
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes cropping only when request 201 was granted and a URI is waiting; a denial leaves
        // the pick abandoned.
        if (requestCode == 201 && pendingCropUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageUtils.startRectangleCrop(this, pendingCropUri);
            showImageIfNeeded(false);
        }
    }

    @Override
    public void onClick(View v) {
        // These tile settings are reapplied on every click because a category result replaces
        // categoryTile with the model the tiles screen returned.
        categoryTile.setPageType(2);
        categoryTile.setTileType(1);
        categoryTile.setForResultOnly(true);

        switch (v.getId()) {
            case R.id.question_img:
            case R.id.llAddImg:
                // If askForPermissions returns false the picker opens at once; otherwise the
                // callback opens it only when every permission is granted. A permanent denial
                // shows the settings dialog with code 213.
                if (!permissionHelper.askForPermissions(this, new PermissionsUtils.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(boolean allGranted, String[] permission) {
                                if (allGranted) {
                                    CropImage.startPickImageActivity(AddQuestionAnswerActivity.this);
                                }
                            }

                            @Override
                            public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                                if (permanentlyDeniedPermissions.length > 0) { // check contain any one of the denied permissions
                                    permissionHelper.showPermissionSettingsDialog(AddQuestionAnswerActivity.this, 213);
                                }
                            }
                        },
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        100, false, "", "")) {
                    CropImage.startPickImageActivity(this);
                }
                break;

            // Clears any previous selection so the tiles screen starts at the category level; its
            // result returns as request 9.
            case R.id.tvSelectCategory:
                categoryTile.setSelectedProductId("");
                categoryTile.setSelectedProductName("");
                categoryTile.setSelectedNativeProductName("");
                categoryTile.setRequestType(1);
                IntentUtils.goToTilesActivity(this, null, categoryTile, 9);
                break;

            // Request type 2 asks the tiles screen for products under the category held in
            // categoryTile; its result returns as request 10.
            case R.id.tvSelectSubCategory:
                categoryTile.setRequestType(2);
                IntentUtils.goToTilesActivity(this,null, categoryTile,10);
                break;

        }
    }

    /**
     * Validate form fields i.e. Customer should not left them empty
     */

    private void validateFields() {
        // Checks the product before the description, so a user missing both sees only the product
        // message.
        AppLogger.debug(TAG, "validateFields");

        String description = descriptionEditText.getText().toString().trim();
        if(selectedProduct==null){
            Toast.makeText(context, getString(R.string.please_select_a_product), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtils.isBlankOrNull(description)) {
            submitQuestion(session.getLid());
        } else {
            showLongToast(getString(R.string.please_enter_your_question));
        }
    }

    /**
     * Builds the posted topic locally from the new id and the session so the caller can show it
     * without reloading, then finishes with the given result code. The uid, the session uid and
     * the rating must parse as numbers or the parse calls throw. The picture flag ends up as
     * hasPost, since that later call overwrites the earlier false.
     */
    private void sendEngagementResult(String uid, boolean hasPost, int resultCode) {
        TopicModel topicModel = new TopicModel();
        topicModel.setTopicId(Long.parseLong(uid));

        topicModel.setPostId(selectedProduct.getSelectedProductId());
        topicModel.setTopicTime(DateUtils.getCurrentTimestamp());
        topicModel.setLocationName(session.getLocationName());
        topicModel.setLocationLocalName(session.getLocationNativeName());
        topicModel.setTopicName(selectedProduct.getSelectedProductName() + "#" + selectedProduct.getSelectedNativeProductName());
        topicModel.setTopicDesc(CommonUtils.escapeNewlines(descriptionEditText.getText().toString().trim()));
        topicModel.setHasPicture(false);
        topicModel.setUserId(Long.parseLong(session.getUid()));
        topicModel.setUserName(session.getUserName());
        topicModel.setLastName(session.getLastName());
        topicModel.setRating(Float.parseFloat(session.getRating()));
        topicModel.setMobileNumber(session.getMobileNo());
        topicModel.setHasPicture(hasPost);

        Intent resultData = new Intent();
        resultData.putExtra("engagement_model", topicModel);
        setResult(resultCode, resultData);
        finish();
    }

    /**
     * A disabled view is dimmed to 60% opacity, so it looks inactive as well as ignoring clicks.
     */
    private void setViewEnabled(TextView textView, boolean isEnable){
        if(isEnable){
            textView.setEnabled(true);
            textView.setAlpha(1);
        }else{
            textView.setEnabled(false);
            textView.setAlpha(0.6f);
        }
    }
    /**
     * Only ever makes the image visible; false leaves its visibility as it is.
     */
    private void showImageIfNeeded(boolean show) {
        if (show) {

            questionImageView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * On successful adding of question answer
     *
     * @param uid unique id
     */
    @Override
    public void onSuccess(final String uid) {
        // When an image was cropped, the toast and the result are held back until the upload,
        // keyed by the new question id with type "4", succeeds. On upload failure only an error
        // snackbar appears and the screen stays open, although the question was already added.
        if (!imagePath.equalsIgnoreCase("")) {
            ImageUploadServiceHandler imageUploadServiceHandler = new ImageUploadServiceHandler();
            imageUploadServiceHandler.requestUpload(new ImageUploadServiceHandler.ImageUploadListener() {
                @Override
                public void onUploadMessage(String msg) {

                    hideProgress();
                    Toast.makeText(context, R.string.qus_add, Toast.LENGTH_LONG).show();
                    sendEngagementResult(uid, true, 3);
                }

                @Override
                public void onUploadFailed(String errorMessageToShow, String msg) {
                    AppLogger.error(TAG, "ImageUploadServiceHandler >> onRequestFailure: " + errorMessageToShow);
                    hideProgress();
                    SnackbarHelper.showErrorSnackbar(AddQuestionAnswerActivity.this,
                            getString(R.string.not_able_to_load_image), TAG);
                }
            }, imagePath, "4", uid, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
        } else {
            hideProgress();
            Toast.makeText(context, R.string.qus_add, Toast.LENGTH_LONG).show();
            sendEngagementResult(uid, false, 3);
        }
    }

    /**
     * On add question show failure
     */

    @Override
    public void onError(int errorCode, String errorMessageToLog, String errorMessageToShow) {
        // Wraps the failure details with this activity and hands them to the shared
        // request-failure handling.
        ErrorModel errorModel = new ErrorModel(TAG, "onAddQuesFailure", errorCode, errorMessageToLog, errorMessageToShow, null, this);
        CommonUtils.handleRequestFailure(errorModel);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onStarted() {
        // Shows the progress indicator when the add-question request starts; onSuccess and the
        // upload callbacks hide it again.
        showProgress();
    }

    @Override
    public void onFinished() {

    }
}
