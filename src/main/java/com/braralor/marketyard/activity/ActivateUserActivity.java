/*
 * Verifies a one-time code for a phone number, then logs the user in, registers them, or hands the
 * code back to the caller, depending on the "key_from_screen" extra. onCreate reads the extras and
 * binds the views. It then shows either a waiting spinner (SMS permission granted) or the manual
 * entry form, and arms a 20-second timeout that switches to manual entry. A code can arrive by
 * typing, from the SMS Retriever receiver, or from the delayed auto-fill runnable; each path calls
 * submitOtp and is guarded by the shared verifying flag. Once verification or registration
 * succeeds, fetchUserDetails stores the user, broadcasts the change, navigates and finishes the
 * activity.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.braralor.marketyard.R;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.RegistrationFormModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.AskOtpHandler;
import com.braralor.marketyard.request.HttpServiceTask;
import com.braralor.marketyard.request.RegisterHandler;
import com.braralor.marketyard.utils.AppConstants;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.ValidationUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import app.support.core.viewmodel.OtpViewModel;

/**
 * Handles clicks on the activate button, the resend link and the manual-entry link, plus the
 * keyboard Done action on the code field; the button and the Done action both end in
 * validateAndSubmitOtp.
 */
public class ActivateUserActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "ActivateUserActivity";

    public interface OtpListener {
        void onOtpReceived(String otp);
    }

    /**
     * Read from the "key_mobile_no" extra and defaults to empty; it is shown in the prompts and
     * sent with every request made here.
     */
    private String mobileNumber = "";
    /**
     * Posted by startTimeout to run after 20 s. submitOtp removes it, so the screen does not
     * switch to manual entry while a code is already being checked.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showManualOtpEntry();
        }
    };
    /**
     * Set by submitOtp before any request is sent; fetchUserDetails reuses it, so fetchUserDetails
     * only makes sense after submitOtp has run.
     */
    private String encryptedOtp = "";
    /**
     * Counts successful resends; after the second one the resend link is disabled, and onClick
     * ignores taps while the count is 2 or more.
     */
    private int resendCount = 0;
    /**
     * True while a submission is in flight, so a typed code, an SMS code and an auto-filled code
     * never trigger two requests; each failure or finish callback sets it back to false.
     */
    private boolean verifying = false;
    private Context context;
    /**
     * 1 verifies and logs in, 2 registers using registrationForm, 3 returns the code to the
     * caller; 0 is the default when the extra is absent.
     */
    private int fromScreen = 0;
    /**
     * Chooses between the auto-verify spinner and the manual entry form in init and
     * setupAutoOtpView, and gates scheduleAutoOtp.
     */
    private boolean hasSmsPermission = false;
    private EditText otpEditText;
    private Button activateButton;
    private TextView resendOtpView;
    private TextView otpErrorView;
    private TextView manualEntryView;
    private TextView otpPhoneView;
    private ProgressBar otpProgressBar;
    private RegistrationFormModel registrationForm;
    private Handler timeoutHandler;
    private ProgressDialog progressDialog;
    /**
     * Stays null until registerSmsReceiver runs; a non-null value tells onDestroy there is a
     * registration to undo.
     */
    private SmsRetrieverReceiver smsReceiver = null;
    OtpViewModel otpViewModel;

    /**
     * The null check makes repeated calls register at most one receiver. Passing
     * SmsRetriever.SEND_PERMISSION limits delivery to senders that hold that permission.
     */
    private void registerSmsReceiver() {
        Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> register BroadCastRegister ");
        if (smsReceiver == null) {
            Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> register BroadCastRegister ");
            smsReceiver = new SmsRetrieverReceiver();
            IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            this.registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, here the main thread from
     * onCreate; 20000 ms is 20 seconds.
     */
    private void startTimeout() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutRunnable, 20000L);
    }

    private void fetchUserDetails() {
        // Observes the LiveData returned by the view model: LOADING shows the shared progress,
        // FAILURE hides it and reports the error, SUCCESS with return code 1 completes the login.
        otpViewModel.getUserDetails(mobileNumber, encryptedOtp).observe(this, new Observer<ApiResponseModel<BaseResponse<UserDetailsModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<UserDetailsModel>> baseResponseResource) {
                if (baseResponseResource != null) {
                    Logger.log(TAG, "baseResponseResource: " + baseResponseResource.toString());
                    if (baseResponseResource.status == ApiResponseModel.ResponseState.SUCCESS) {
                        DialogUtils.hideProgress();
                        // Any return code other than 1 is passed to handleApiFailure, and the
                        // activity stays open so the user can retry.
                        if (baseResponseResource.data.getReturnCode() == 1) {
                            // Only the first element of the returned list is used; the list must
                            // have at least one entry.
                            UserDetailsModel userDetailsModel = baseResponseResource.data.getData().get(0);
                            if (userDetailsModel != null) {
                                // The previous lid is read before saveUserDetails and setLid
                                // overwrite it, so the two can be compared below.
                                String oldLid = SavedUserDetails.getInstance().getLid();
                                SavedUserDetails.getInstance().isLoggedIn();
                                SavedUserDetails.getInstance().saveUserDetails(userDetailsModel, true);
                                SavedUserDetails.getInstance().markLoggedIn();
                                SavedUserDetails.getInstance().setLid(userDetailsModel.getLid());
                                String newLid = userDetailsModel.getLid();
                                // Listeners learn about the new user details before navigation
                                // starts and before the activity finishes.
                                sendBroadcast(new Intent("broadcast_user_details_changed"));

                                resetBannerDay();

                                if (fromScreen == 1) {
                                    AnalyticsTracker.logLoginEvent("success", mobileNumber);
                                } else if (fromScreen == 2) {
                                    String regName = registrationForm.getFirstName() + " " + registrationForm.getLastName() + "|" + registrationForm.getMobileNo();
                                    AnalyticsTracker.logRegisterEvent("success", regName);
                                }
                                AnalyticsTracker.setUserIdentity(userDetailsModel);

                                // Articles are fetched on the next screen only for logins;
                                // registration (fromScreen 2) also sets the post validity to 500
                                // and turns the fetch off.
                                boolean callGetNewArticles = true;
                                if (fromScreen == 2) {
                                    SavedUserDetails.getInstance().setUserValidityForPost(500);
                                    callGetNewArticles = false;
                                }
                                Intent intent = new Intent("broadcast_login_success");
                                Logger.log(TAG, "issuee >> oldLid: " + oldLid + " >> newLid: " + newLid +
                                        " >> HomeActivity.activityCreated: " + HomeActivity.mActivityCreated);
                                Logger.log(TAG, "issuee >> oldLid: " + oldLid.substring(0, 2).equals(newLid.substring(0, 2)));
                                // Compares the first two characters of the old and new lid. For
                                // example, "ab12" against "ab99" matches and takes the else
                                // branch, while "ab12" against "cd12" reloads language and
                                // configuration. Both lids must be at least two characters long.
                                if (!oldLid.substring(0, 2).equals(newLid.substring(0, 2))) {
                                    Logger.log(TAG, "issuee >> if condition");
                                    if (LangUtils.isNonEnglish) {
                                        Logger.log(TAG, "issuee >> if condition native language");
                                        // In a non-English setup, the language code comes from the
                                        // change-language model's image field, and the locale is
                                        // switched only when it differs from the current language
                                        // name, ignoring case.
                                        String languague_code = LangUtils.getChangeLangModel("", "ActivateUserActivity").getImage();
                                        String currentLangCode = LangUtils.getLanguageName();
                                        if (!currentLangCode.equalsIgnoreCase(languague_code)) {
                                            Logger.log(TAG, "issuee >> if condition native language different");
                                            LangUtils.setLocale(ActivateUserActivity.this, languague_code, "LanguageDialog");
                                        }
                                    }
                                    // Clears the cached configuration so the feed screen opened
                                    // next builds it again for the new lid prefix.
                                    ConfigModel.getInstance("ActivateUserActivity").clearInstance("ActivateUserActivity");
                                    IntentUtils.goToMixFeedActivity(null, context, callGetNewArticles, HomeActivity.mActivityCreated);
                                } else {
                                    Logger.log(TAG, "issuee >> else condition");
                                    // With the same prefix the feed is opened only when the home
                                    // activity has not been created yet; otherwise the "setResult"
                                    // extra on the login broadcast lets the existing screen react.
                                    if (HomeActivity.mActivityCreated == false) {
                                        IntentUtils.goToMixFeedActivity(null, context, callGetNewArticles, HomeActivity.mActivityCreated);
                                    }
                                    intent.putExtra("setResult", true);
                                }

                                // Admins get 999 subscriptions and everyone else 9; the value is
                                // written to a static field on ArticlesActivity.
                                if (AdminUtils.isAdmin()) {
                                    ArticlesActivity.maxSubscriptions = 999;
                                } else {
                                    ArticlesActivity.maxSubscriptions = 9;
                                }
                                // Sent last, after the "setResult" extra may have been added, then
                                // the dialog is cancelled and the activity closes.
                                sendBroadcast(intent);
                                cancelProgress();
                                finish();
                            }
                        } else {
                            CommonUtils.handleApiFailure(baseResponseResource, context, null);
                        }
                    } else if (baseResponseResource.status == ApiResponseModel.ResponseState.LOADING) {
                        DialogUtils.showProgress(ActivateUserActivity.this);
                    } else if (baseResponseResource.status == ApiResponseModel.ResponseState.FAILURE) {
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(baseResponseResource, context, null);
                    }
                }
            }
        });
    }

    /**
     * With SMS permission, only the spinner is shown while the resend link, code field and button
     * are hidden, and the timeout or an incoming SMS later reveals them; without permission, the
     * manual form is shown at once.
     */
    private void setupAutoOtpView() {
        Logger.log(TAG, "setAutoOTPView >> isReadSmsPermissionGranted: " + hasSmsPermission);
        if (hasSmsPermission) {
            if (otpProgressBar != null) {
                otpProgressBar.setVisibility(View.VISIBLE);
            }
            resendOtpView.setVisibility(View.GONE);
            otpEditText.setVisibility(View.GONE);
            activateButton.setVisibility(View.GONE);
        } else {
            showManualOtpEntry();
        }
    }


    /**
     * The blue clickable span runs from the first occurrence of the contact number to the end of
     * the text, so the contact_us string must contain that number. Tapping it opens WhatsApp with
     * the number and a prefilled message.
     */
    private void setupContactUsLink() {
        TextView contactView = findViewById(R.id.contact_us);
        String contactTxt = getResources().getString(R.string.contact_us);
        int startIndex = contactTxt.indexOf(AppConstants.contactNumber);
        int endIndex = contactTxt.length();
        int color = CommonUtils.getColorCompat(context, R.color.blue);
        SpannableString spannableStringBuilder = new SpannableString(contactTxt);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                IntentUtils.openWhatsApp(null, ActivateUserActivity.this, AppConstants.contactNumber, ActivateUserActivity.this.getString(R.string.wa_msg_otp), "ActivateUserActivity");

            }
        }, startIndex, endIndex, 0);
        contactView.setText(spannableStringBuilder);
        contactView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showProgressDialog() {
        // Shows the dialog only when the activity is not finishing and the dialog exists and is
        // not already visible, so repeated onStart calls do not stack.
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Hides the manual-entry link, then shows the resend link, the prompt with the number, the
     * button and the focused code field, and hides the spinner. The result is the same however
     * many times it is called from the timeout, the receiver, the auto-fill or a click.
     */
    private void showManualOtpEntry() {
        if (manualEntryView != null) {
            manualEntryView.setVisibility(View.GONE);
        }
        if (resendOtpView != null) {
            resendOtpView.setVisibility(View.VISIBLE);
        }
        if (otpPhoneView != null) {
            otpPhoneView.setText(getResources().getString(R.string.please_enter_otp_sent_to_you) + "\n" + mobileNumber);
        }
        if (activateButton != null) {
            activateButton.setVisibility(View.VISIBLE);
        }
        if (otpEditText != null) {
            otpEditText.setVisibility(View.VISIBLE);
            otpEditText.requestFocus();
        }
        if (otpProgressBar != null) {
            otpProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * An empty code shows the "enter the OTP" message and a code that fails the length check
     * against 4 shows the "valid OTP" message. A valid code hides the keyboard and is submitted
     * only if no submission is in flight.
     */
    private void validateAndSubmitOtp() {
        String userEnteredOtp = otpEditText.getText().toString().trim();
        if (CommonUtils.isBlankOrNull(userEnteredOtp) || !ValidationUtils.hasLength(userEnteredOtp, 4)) {
            if (CommonUtils.isBlankOrNull(userEnteredOtp) || !ValidationUtils.hasLength(userEnteredOtp, 4)) {
                if (CommonUtils.isBlankOrNull(userEnteredOtp)) {
                    otpErrorView.setText(getResources().getString(R.string.pleas_enter_the_otp_received));
                } else if (!ValidationUtils.hasLength(userEnteredOtp, 4)) {
                    otpErrorView.setText(getResources().getString(R.string.please_enter_a_valid_otp));
                }
                otpErrorView.setVisibility(View.VISIBLE);
            } else {
                otpErrorView.setVisibility(View.INVISIBLE);
            }
        } else {
            CommonUtils.hideKeyboard(this);
            if (!verifying) {
                verifying = true;
                submitOtp(userEnteredOtp);
            }
        }
    }

    /**
     * Must run after readIntentExtras because the prompt text uses hasSmsPermission and
     * mobileNumber. It also sets the context field that onCreate needs for the progress dialog.
     */
    private void init() {
        context = this;
        otpEditText = findViewById(R.id.etOtp);
        activateButton = findViewById(R.id.btnActivate);
        resendOtpView = findViewById(R.id.tvResendOtp);
        otpErrorView = findViewById(R.id.tvErrorOtp);

        manualEntryView = findViewById(R.id.txt_activate_manual_enter);
        otpPhoneView = findViewById(R.id.txt_otp_phone_number);
        otpProgressBar = findViewById(R.id.progressBar_onetime_password);

        // With permission the prompt says auto-verification is in progress; otherwise it asks for
        // the code, with the number on a new line.
        if (hasSmsPermission) {
            otpPhoneView.setText(getResources().getString(R.string.we_are_trying_to_auto_verify_your_number) + " " + mobileNumber);
        } else {
            otpPhoneView.setText(getResources().getString(R.string.please_enter_otp_sent_to_you) + "\n" + mobileNumber);
        }

        resendOtpView.setText(CommonUtils.underlineText(getResources().getString(R.string.resend_otp)));
        manualEntryView.setText(CommonUtils.underlineText(getResources().getString(R.string.manually_enter_otp)));

        otpEditText.setOnEditorActionListener(this);
        activateButton.setOnClickListener(this);
        resendOtpView.setOnClickListener(this);
        manualEntryView.setOnClickListener(this);
    }

    /**
     * Like dismissProgress but calls cancel; both skip a finishing activity and a missing dialog.
     */
    private void cancelProgress() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Runs only when SMS permission is granted and AskOtpHandler.smsAutoFill is set. After 7 s it
     * hides the dialog, fills the field with a fixed code, shows the manual form and submits that
     * code unless a submission is already running.
     */
    private void scheduleAutoOtp() {
        if (hasSmsPermission && AskOtpHandler.smsAutoFill) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    otpEditText.setText("7531");
                    showManualOtpEntry();
                    if (!verifying) {
                        verifying = true;
                        submitOtp("7531");
                    }
                }
            };
            Handler autoOtpHandler = new Handler();
            autoOtpHandler.postDelayed(runnable, 7000L);
        }
    }

    /**
     * Called from the registration onFinish callback and from the auto-fill runnable; it is
     * skipped while the activity is finishing.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnActivate:
                // Both network actions check connectivity first and show the network error dialog
                // instead of sending a request.
                if (!CommonUtils.isConnectedToNetwork(context)) {
                    DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(), "ActivateUserActivity", 0);
                    return;
                }
                validateAndSubmitOtp();
                break;
            case R.id.tvResendOtp:
                if (!CommonUtils.isConnectedToNetwork(context)) {
                    DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(), "ActivateUserActivity", 0);
                    return;
                } else if (resendCount < 2) {
                    otpErrorView.setVisibility(View.INVISIBLE);
                    resendOtp(mobileNumber);
                }
                break;
            case R.id.txt_activate_manual_enter:
                showManualOtpEntry();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below API 26; from API 26 onward the orientation is left as
        // declared elsewhere.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_activate_user);
        hideToolbarButtons();
        setMainBackgroundWhite();
        // The view model must exist before any request method runs, so it is created before the
        // views are bound.
        otpViewModel = ViewModelProviders.of(this).get(OtpViewModel.class);
        // Extras are read before init because init builds the prompt from them.
        readIntentExtras(getIntent());
        init();
        // The receiver is registered only when auto-fill is off, so the SMS path and the
        // fixed-code path are not both armed at startup.
        if (!AskOtpHandler.smsAutoFill) {
            registerSmsReceiver();
        }
        // The dialog cannot be dismissed by the user; only the registration callbacks and the
        // auto-fill runnable close it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        // The view mode, timeout and auto-fill run after init because they touch the bound views.
        setupAutoOtpView();
        startTimeout();
        scheduleAutoOtp();
        setupContactUsLink();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Only a receiver that was registered is removed; any exception from unregistering is
            // caught and its stack trace printed, so destruction carries on.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.log(TAG, "onEditorAction");
        Logger.log(TAG, "actionId: " + actionId + " >> EditorInfo.IME_ACTION_DONE: " + EditorInfo.IME_ACTION_DONE);
        // Returning true consumes the Done action; any other action returns false and keeps its
        // default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Logger.log(TAG, "Action Down Click");
            validateAndSubmitOtp();
            return true;
        }
        return false;
    }

    /**
     * Inner class, so it can read and update the activity's views and the verifying flag directly.
     */
    public class SmsRetrieverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> onReceive >> ");
            Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> onReceive >> " + intent.getAction());
            CommonUtils.logIntent(intent, false, "smsretriever >> MySMSBroadcastReceiver");
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> onReceive >> ");
                Bundle extras = intent.getExtras();
                // The status object decides the branch: SUCCESS carries the message text, and
                // TIMEOUT has no message.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> " + status.getStatusCode());
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // the OTP sits at a fixed position in the SMS text
                        int from_index = 20;
                        int length = 4;
                        // Takes the four characters at indices 20 to 23; for example, a
                        // 30-character message yields the characters at positions 20, 21, 22 and
                        // 23. The message must be at least 24 characters long.
                        final String otp = message.substring(from_index, from_index + length);
                        Logger.log(TAG, "smsretriever >> otp received");

                        // The code is filled in and the manual form shown at once; submission
                        // follows after the delay below.
                        if (otpEditText != null) {

                            otpEditText.setText(otp);
                            showManualOtpEntry();
                            // Runs 2 s after filling the field, and the verifying check drops it
                            // if the user or the auto-fill has already started a submission.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log(TAG, "smsretriver >> verifyOtp");
                                    if (!verifying) {
                                        verifying = true;
                                        submitOtp(otp);
                                    }
                                }
                            };
                            Handler verifyOtpHandler = new Handler();
                            verifyOtpHandler.postDelayed(runnable, 2000L);
                        }
                        break;
                    // A timeout is only logged; the switch to manual entry still comes from
                    // timeoutRunnable.
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Logger.log(TAG, "smsretriever >> MySMSBroadcastReceiver >> onReceive >> TIMEOUT");
                        break;
                }
            }
        }
    }

    /**
     * Requests a new code and shows or hides the shared progress as the LiveData moves through
     * LOADING, FAILURE and SUCCESS.
     */
    private void resendOtp(final String mobile_number) {
        otpViewModel.requestOtp(mobile_number).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> baseResponseResource) {
              if (baseResponseResource.status == ApiResponseModel.ResponseState.LOADING) {
                    DialogUtils.showProgress(context);
                } else if (baseResponseResource.status == ApiResponseModel.ResponseState.FAILURE) {
                    DialogUtils.hideProgress();
                    CommonUtils.handleApiFailure(baseResponseResource, context, null);
                } else if (baseResponseResource.status == ApiResponseModel.ResponseState.SUCCESS) {
                    DialogUtils.hideProgress();
                    if (baseResponseResource.data != null) {
                        Logger.log(TAG, "smsRetriever >> " + baseResponseResource.data.getReturnCode() + " >> " + (baseResponseResource.data.getReturnCode() == 1));
                        // Return codes listed in HttpServiceTask.errorCodes are treated as
                        // failures; any other code counts as a successful resend.
                        if (!HttpServiceTask.errorCodes.contains(baseResponseResource.data.getReturnCode())) {
                            // Return code 1 turns auto-fill off and any other accepted code turns
                            // it on; scheduleAutoOtp below reads this flag.
                            if (baseResponseResource.data.getReturnCode() == 1) {
                                AskOtpHandler.smsAutoFill = false;
                            } else {
                                AskOtpHandler.smsAutoFill = true;
                            }
                            // The second successful resend brings the count to 2, which disables
                            // the link and dims it to half opacity.
                            resendCount++;
                            if (resendCount >= 2) {
                                resendOtpView.setEnabled(false);
                                resendOtpView.setAlpha(0.5f);
                            }

                            scheduleAutoOtp();
                        } else {
                            CommonUtils.handleApiFailure(baseResponseResource, context, null);

                        }
                    } else {
                        // A SUCCESS state with no data is logged as a failed login attempt and
                        // reported like an API failure.
                        AnalyticsTracker.logLoginEvent("attempt fail due to Ask otp failure", mobile_number);
                        CommonUtils.handleApiFailure(baseResponseResource, context, null);
                    }
                }
            }
        });
    }

    /**
     * Cancels the pending timeout, clears the error, derives encryptedOtp, and then branches on
     * fromScreen.
     */
    private void submitOtp(final String otp) {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        otpErrorView.setVisibility(View.INVISIBLE);
        // Derived from the code by CommonUtils; the same value goes to the verify or register
        // request and later to fetchUserDetails.
        this.encryptedOtp = CommonUtils.generateUniqueRandomNo(otp);
        // Login path: the server checks the code, and only return code 1 moves on to
        // fetchUserDetails; every other outcome shows the error text under the field and allows a
        // retry.
        if (fromScreen == 1) {
            // Verify OTP through server
            otpViewModel.verifyOtp(mobileNumber, encryptedOtp, otp).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                @Override
                public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> baseResponseResource) {
                 if (baseResponseResource.status == ApiResponseModel.ResponseState.LOADING) {
                        DialogUtils.showProgress(context);
                    } else if (baseResponseResource.status == ApiResponseModel.ResponseState.FAILURE) {
                        DialogUtils.hideProgress();
                        String error = CommonUtils.handleApiFailure(baseResponseResource, context, ErrorModel.ErrorAction.SHOW_NOTHING);
                        otpErrorView.setText(error);
                        otpErrorView.setVisibility(View.VISIBLE);
                        verifying = false;
                    } else if (baseResponseResource.status == ApiResponseModel.ResponseState.SUCCESS) {
                        DialogUtils.hideProgress();
                        verifying = false;
                        if (baseResponseResource.data.getReturnCode() == 1) {
                            fetchUserDetails();
                        } else {
                            String error = CommonUtils.handleApiFailure(baseResponseResource, context, ErrorModel.ErrorAction.SHOW_NOTHING);
                            otpErrorView.setText(error);
                            otpErrorView.setVisibility(View.VISIBLE);
                            verifying = false;
                        }
                    }
                }
            });
        } else if (fromScreen == 2) {
            // Register the user with the entered OTP
            if (registrationForm != null) {
                // Registration path: every field comes from the form passed in the intent,
                // together with the plain code and the derived value. Progress is driven by
                // onStart and onFinish.
                new RegisterHandler().requestRegistration(registrationForm.getSelectedLocationId(), registrationForm.getMobileNo(),
                        registrationForm.getFirstName(), registrationForm.getLastName(), registrationForm.getIsBusiness(),
                        registrationForm.getSelectedBusinessTypeNo(), registrationForm.getBusinessName(),
                        otp, encryptedOtp, registrationForm.getPromoCode(), new RegisterHandler.RegisterCallback() {
                            @Override
                            public void onStart() {
                                showProgressDialog();
                            }

                            @Override
                            public void onFinish() {
                                // Clears the flag and hides the dialog whether the request
                                // succeeded or failed.
                                verifying = false;
                                dismissProgress();
                            }

                            @Override
                            public void onRegistered(String mobileNumber, String message) {
                                // A successful registration loads and stores the new user just
                                // like a successful login.
                                fetchUserDetails();
                            }

                            @Override
                            public void onServiceError(int errorCode, String errorMessage, String errorTitle) {
                                // Errors are reported only while the activity is not finishing,
                                // because the handler is given this activity as its context.
                                verifying = false;
                                if (!isFinishing()) {
                                    CommonUtils.handleRequestFailure(new ErrorModel(TAG, "onRegisterServiceRequestFailure",
                                            errorCode, errorMessage, errorTitle, null, ActivateUserActivity.this));
                                }
                            }
                        });
            } else {
                // Without a form model nothing is sent, the flag is cleared so the user can retry,
                // and a "try again" dialog with a no-op click handler is shown.
                verifying = false;
                DialogUtils.showMessageDialog(this, getString(R.string.please_try_again), "registration_model_null", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        } else if (fromScreen == 3) {
            // Caller path: no request is made; the code and the number go back to the caller in a
            // RESULT_OK intent, and the activity closes.
            Intent intent = new Intent();
            intent.putExtra("key_otp", otp);
            intent.putExtra("key_mobile_no", mobileNumber);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Requires the launching intent to carry an extras bundle; the number, screen and permission
     * fall back to empty, 0 and false, and the form model is read from the activity's own intent.
     */
    private void readIntentExtras(Intent intent) {
        mobileNumber = intent.getExtras().getString("key_mobile_no", "");
        fromScreen = intent.getExtras().getInt("key_from_screen", 0);
        hasSmsPermission = intent.getExtras().getBoolean("Has_Permission_Granted", false);
        registrationForm = (RegistrationFormModel) getIntent().getSerializableExtra("key_registration_form_model");
    }


}
