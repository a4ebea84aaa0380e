/*
 * Lets the user pick, crop and preview an image, add a message, and post it to a product's chat.
 * onCreate reads the product extras and the draft text, fills the message box and opens the image
 * picker at once, asking for camera permission first on Android 6 and later. The picker result
 * goes to the cropper, and the crop result sets imagePath and the preview. Sending posts the
 * comment; when an image is present it is then uploaded against the returned discussion id. The
 * filled TopicModel is returned to the caller with result code 111 and the screen finishes.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ImageUploadServiceHandler;
import com.braralor.marketyard.request.RetrofitRequestManager;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatImageActivity extends BaseActivity {

    private static final String TAG = ChatImageActivity.class.getSimpleName();
    private String productId;
    private ImageView previewImage;
    /**
     * comment holds the draft passed in from the chat screen; imagePath is set only after a crop
     * succeeds.
     */
    private String imagePath, productName, comment = "", fromSource = "";
    /**
     * Built from the post response and returned to the caller by returnResult.
     */
    private TopicModel sentComment;
    private EditText messageInput;

    @Override
    public void refreshContent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image);
        readIntentExtras();
        bindViews();
        // The picker opens as soon as the screen is created, so the user starts with image
        // selection.
        startImagePicker();
    }

    private void bindViews() {
        previewImage = findViewById(R.id.imgSelected);
        messageInput = findViewById(R.id.edtMessage);

        messageInput.setText(comment);
        // Puts the cursor after the pre-filled draft.
        messageInput.setSelection(comment.length());
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ChatUserObject", sentComment);
        // Result code 111 and the "ChatUserObject" key are what ChatActivity checks in its
        // onActivityResult.
        setResult(111, intent);
        finish();
    }

    private void showSelectedImage() {
        Logger.debug(TAG, "showImage >> " + imagePath);
        ImageUtils.setPictureToView(previewImage, imagePath);
    }

    private void validateAndSend() {
        Logger.debug(TAG, "validateFields");
        String message = messageInput.getText().toString().trim();

        // With an image, a blank message is still sent; without one, text is required.
        if(imagePath != null && imagePath.trim().length() >0) {
            showProgress();
            postComment(message);
        } else {
            if(message.trim().length() > 0) {
                showProgress();
                postComment(message);
            } else {
                showToast(getString(R.string.please_enter_some_text));
            }
        }
    }

    private void uploadImage(String discussionId) {
        Logger.debug(TAG, "sendImage >> " + discussionId);

        ImageUploadServiceHandler.ImageUploadListener listener = new ImageUploadServiceHandler.ImageUploadListener() {
            @Override
            public void onUploadMessage(String serverResponse) {
                hideProgress();
                returnResult();
            }

            @Override
            public void onUploadFailed(String error, String serverResponse) {
                Logger.error(TAG, "ImageUploadServiceHandler >> onRequestFailure: " + error);
                hideProgress();
                DialogUtils.showFinishDialog(ChatImageActivity.this, getString(R.string.not_able_to_load_image), TAG);
            }
        };

        // Uploads the image file at imagePath with the discussion id of the posted comment and the
        // saved user's pin and uid; "5" is passed as given.
        new ImageUploadServiceHandler().requestUpload(listener, imagePath,
                "5",
                discussionId,
                SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid());
    }

    private void startImagePicker() {
        // Runtime permission checks apply only from Android 6 (M); on older versions the picker
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only CAMERA is checked; when it is granted the picker opens without asking for the
            // storage permissions.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            } else {
                com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(this);
            }
        } else {
            com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(this);
        }
    }

    private void readIntentExtras() {
        productId = getIntent().getStringExtra("ProductId");
        productName =  getIntent().getExtras().getString("user_selected_p_name", "");
        comment =  getIntent().getExtras().getString("comment", "");
        fromSource = getIntent().getExtras().getString("from", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Steps run in order: the chooser result starts the crop, and the crop result sets
        // imagePath and the preview.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imagePath = result.getUri().getPath();
                showSelectedImage();
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            ImageUtils.startRectangleCrop(this, com.theartofdev.edmodo.cropper.CropImage.getPickImageResultUri(this, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 101) {
            return;
        }

        // Only the first result, CAMERA, is checked; on denial no picker opens, and sending then
        // needs text.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            com.theartofdev.edmodo.cropper.CropImage.startPickImageActivity(this);
        }
    }

    public void onSendClick(View view) {
        validateAndSend();
    }

    public void postComment(final String comment) {
        CommonUtils.hideKeyboard(this);

        String notificationBody = "";

        // A blank message builds no notification, so an image-only post sends an empty
        // notification body.
        if(comment != null && comment.trim().length() > 0) {
            String product = "";
            String seller = "";
            if (productName != null) {
                product = productName;
                seller = productName;
                if (productName.contains("###")) {
                    product = productName.split("###", -1)[0];
                    seller = productName.split("###", -1)[1];
                }
            }

            String notificationMessage = LangUtils.buildGroupPostMessage(product, seller);

            if (comment != null) {
                int length = comment.length();
                // A 450-character message puts only its first 300 characters in the notification
                // body.
                if (length > 300) {
                    notificationBody = comment.substring(0, 300);
                } else {
                    notificationBody = comment;
                }
            }

            ActivityLauncherModel model = new ActivityLauncherModel();
            model.setScreenAndProduct("chat", productId);
            if (imagePath != null) {
                imagePath.trim().length();
            }
            // notificationBody is replaced by the complete notification message, and that is what
            // gets sent with the comment.
            notificationBody = CommonUtils.createNotificationMessage(notificationMessage,
                    notificationBody,
                    "",
                    "",
                    "",
                    SavedUserDetails.getInstance().getUid(),
                    "",
                    CommonUtils.createDeepLink(model));
        }

        UserEngagementParam param = new UserEngagementParam();
        param.addChatParams(productId, comment, notificationBody);
        Call<TopicListResponse> call = RetrofitRequestManager.getRequestMarketyardClient().create(ApiInterface.class)
                .addComment(param);

        call.enqueue(new Callback<TopicListResponse>() {
            @Override
            public void onResponse(Call<TopicListResponse> call, Response<TopicListResponse> response) {
                if (response.code() == 200) {

                    Logger.debug(TAG, "Comment: " + response.body().getTopics().toString());
                    // Unlike the text post, this requires return code 1. Any other response
                    // hides the progress without posting.
                    if (response.body().getStatus().getReturnCode() == 1 && response.body().getTopics().size() > 0) {
                        // The server's topic is filled with the local user's details and the
                        // current time so the chat screen can show it as the user's own message.
                        sentComment = response.body().getTopics().get(0);
                        sentComment.setUserId(Long.parseLong(SavedUserDetails.getInstance().getUid()));
                        sentComment.setUserName(SavedUserDetails.getInstance().getUserName());
                        sentComment.setLastName(SavedUserDetails.getInstance().getLastName());
                        sentComment.setMobileNumber(SavedUserDetails.getInstance().getMobileNo());
                        sentComment.setLatestComment(messageInput.getText().toString());
                        sentComment.setCommentTime(DateUtils.getCurrentTimestamp());
                        sentComment.setTopicId(CommonUtils.parseStringToLong(productId));
                        // The discussion id comes from extraInfo, the same value the upload below
                        // uses.
                        sentComment.setDiscussionId(CommonUtils.parseStringToLong(sentComment.getExtraInfo()));
                        boolean hasImage = imagePath != null && imagePath.trim().length() > 0;
                        sentComment.setHasPicture(hasImage);

                        Logger.debug(TAG, "sendImage >> " + sentComment.toString());
                        // The upload uses the discussion id from extra info. With an image the screen
                        // closes from the upload callback; without one it closes here.
                        if (hasImage) {
                            uploadImage(sentComment.getExtraInfo());
                        } else {
                            hideProgress();
                            returnResult();
                        }

                        // For example, "Onion###Yard" logs "Onion" as the product.
                        String productname = "";
                        if (productName != null) {
                            productname = productName;
                            if (productName.contains("###")) {
                                productname = productName.split("###")[0];
                            }
                        }

                        AnalyticsTracker.logChatEvent("post",
                                productId + "|" + productname + "|img-yes" + "|" + "from=" + fromSource);
                    } else {
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<TopicListResponse> call, Throwable t) {
                Logger.debug(TAG, "onFailure:  " + t.getMessage());
                hideProgress();
            }
        });

    }
}
