/*
 * Changes the user's registered mobile number in three asynchronous steps. The Confirm button (or
 * onEditorAction with Done) runs validateAndSubmit, which checks both fields locally. If they
 * pass, MobileRegistrationServiceHandler checks that the new number is not already registered; if
 * it is free, AskOtpHandler requests an OTP and onOtpRequested opens the activation screen with
 * request code 11. When that screen returns RESULT_OK with the number and OTP, ChangeMobileHandler
 * submits the change, and onMobileChanged saves the new number and shows a finish dialog. The
 * current number is held in the hint of tvCurrentMobileNo and read back from there.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.request.AskOtpHandler;
import com.braralor.marketyard.request.ChangeMobileHandler;
import com.braralor.marketyard.request.MobileRegistrationServiceHandler;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.ValidationUtils;

public class ChangeMobileNoActivity extends BaseActivity implements View.OnClickListener, AskOtpHandler.AskOtpListener, TextView.OnEditorActionListener, ChangeMobileHandler.ChangeMobileCallback {
    private EditText etNewMobileNo;
    private EditText etReEnterMobileNo;
    /**
     * Holds the current number as its hint, not its text; validateAndSubmit and onMobileChanged
     * both read getHint.
     */
    private TextView tvCurrentMobileNo;
    private TextView tvErrorMobileNo;
    private TextView tvErrorReEnterMobileNo;
    private Button btnConfirm;
    /**
     * Both handlers are created once in init and reused for every attempt.
     */
    private AskOtpHandler askOtpHandler;
    private ChangeMobileHandler changeMobileHandler;

    private void init() {
        setToolbarTitle(R.string.title_activity_change_mobile_no);
        tvCurrentMobileNo = findViewById(R.id.tvMobileNo);
        tvErrorMobileNo = findViewById(R.id.tvErrorMobileNo);
        tvErrorReEnterMobileNo = findViewById(R.id.tvErrorReEnterMobileNo);
        etNewMobileNo = findViewById(R.id.etMobileNo);
        etReEnterMobileNo = findViewById(R.id.etReEnterMobileNo);
        btnConfirm = findViewById(R.id.btnConfirm);
        tvCurrentMobileNo.setHint(SavedUserDetails.getInstance().getMobileNo());
        btnConfirm.setOnClickListener(this);
        askOtpHandler = new AskOtpHandler();
        changeMobileHandler = new ChangeMobileHandler(this);
    }

    private void checkNumberAndRequestOtp(final String newMobileNo) {
        MobileRegistrationServiceHandler mobileRegistrationServiceHandler = new MobileRegistrationServiceHandler(new MobileRegistrationServiceHandler.MobileRegistrationListener() {
            @Override
            public void onStarted() {
                showProgress();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onRegistrationChecked(boolean isRegistered, int resId) {
                // An already registered number shows the message for resId and stops there, so no
                // OTP is requested.
                if (isRegistered) {
                    tvErrorMobileNo.setText(getString(resId));
                    tvErrorMobileNo.setVisibility(View.VISIBLE);
                } else {
                    tvErrorMobileNo.setVisibility(View.INVISIBLE);

                    // The result returns through onOtpRequested or onOtpError.
                    askOtpHandler.start(newMobileNo, ChangeMobileNoActivity.this);
                }
            }

            @Override
            public void onError(int errorId, String errorMessage, String errorMessageToShow) {
                if (isFinishing()) {
                    return;
                }
                CommonUtils.handleRequestFailure(new ErrorModel("ChangeMobileNoActivity", "onMobileNoRegisteredFailure", errorId, errorMessage, errorMessageToShow, null, ChangeMobileNoActivity.this));
            }
        });
        mobileRegistrationServiceHandler.requestMobileCheck(newMobileNo);
    }

    private void validateAndSubmit() {
        String oldMobileNo = tvCurrentMobileNo.getHint().toString().trim();
        String newMobileNo = etNewMobileNo.getText().toString().trim();
        String reEnteredMobileNum = etReEnterMobileNo.getText().toString().trim();
        boolean isValidNewNum = ValidationUtils.isValidPhone(newMobileNo);
        boolean isValidReEnteredNum = ValidationUtils.isValidPhone(reEnteredMobileNum);
        AppLogger.debug("ChangeMobileNoActivity", "oldMobileNo: " + oldMobileNo + " >> newMobileNo: " + newMobileNo);
        // All comparisons ignore case. If any of the four checks fails, each field's error is
        // shown or hidden and the method returns without a network call.
        if (oldMobileNo.equalsIgnoreCase(newMobileNo) || !isValidNewNum || !isValidReEnteredNum || !newMobileNo.equalsIgnoreCase(reEnteredMobileNum)) {
            if (!isValidNewNum) {
                if (newMobileNo.length() == 0) {
                    tvErrorMobileNo.setText(R.string.please_enter_your_mobile_no);
                } else {
                    tvErrorMobileNo.setText(R.string.please_enter_a_valid_mobile_no);
                }
                tvErrorMobileNo.setVisibility(View.VISIBLE);
            } else if (oldMobileNo.equalsIgnoreCase(newMobileNo)) {
                tvErrorMobileNo.setText(R.string.New_mobile_no_must_be_different);
                tvErrorMobileNo.setVisibility(View.VISIBLE);
            } else {
                tvErrorMobileNo.setVisibility(View.INVISIBLE);

            }
            if (!isValidReEnteredNum) {
                if (reEnteredMobileNum.length() == 0) {
                    tvErrorReEnterMobileNo.setText(R.string.Please_re_enter_your_mobile_no);
                } else {
                    tvErrorReEnterMobileNo.setText(R.string.please_enter_a_valid_mobile_no);
                }
                tvErrorReEnterMobileNo.setVisibility(View.VISIBLE);


            } else {
                tvErrorReEnterMobileNo.setVisibility(View.INVISIBLE);
            }
            // Runs after the validity check and overrides its text. Example: new "9876543210" is
            // valid and re-entered "98765" is not, so the valid-number text set just above is
            // replaced with the does-not-match text.
            if (!newMobileNo.equalsIgnoreCase(reEnteredMobileNum)) {
                tvErrorReEnterMobileNo.setText(R.string.New_mobile_no_does_not_match);
                tvErrorReEnterMobileNo.setVisibility(View.VISIBLE);
            } else {
                tvErrorReEnterMobileNo.setVisibility(View.INVISIBLE);
            }

            return;
        }

        // Both error labels are hidden before the registration check starts.
        tvErrorMobileNo.setVisibility(View.INVISIBLE);
        tvErrorReEnterMobileNo.setVisibility(View.INVISIBLE);

        checkNumberAndRequestOtp(newMobileNo);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorMessageToShow) {
        if (!isFinishing()) {
            CommonUtils.handleRequestFailure(new ErrorModel("ChangeMobileNoActivity", "onChangeMobileNoFailure", errorCode, errorMessage, errorMessageToShow, null, this));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code passed in onOtpRequested. The returned extras must carry
        // key_mobile_no and key_otp.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            final String mobileNo = bundle.getString("key_mobile_no");
            final String pinNo = SavedUserDetails.getInstance().getPinNo();
            final String uid = SavedUserDetails.getInstance().getUid();
            final String otp = bundle.getString("key_otp");
            changeMobileHandler.requestMobileChange(mobileNo, pinNo, uid, otp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // When offline, a network error dialog is shown and the fields are not validated.
            if (CommonUtils.isConnectedToNetwork(this)) {
                validateAndSubmit();
            } else DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(), "ChangeMobileNoActivity", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_no);
        init();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits; returning true marks the event as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AppLogger.debug("ChangeMobileNoActivity", "Action Down Click");
            validateAndSubmit();
            return true;
        }
        return false;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onStarted() {
        showProgress();
    }

    @Override
    public void onFinished() {
        hideProgress();
    }

    @Override
    public void onMobileChanged(String mobileNo, String message) {
        // Logs the hint, which is still the previous number, together with the new number.
        String oldMobileNoStr = tvCurrentMobileNo.getHint().toString() + "|" + mobileNo;
        AnalyticsTracker.logChangeMobileNoEvent(oldMobileNoStr);
        // Stores the new number as the session number and clears both fields for the next change.
        SavedUserDetails.getInstance().setMobileNo(mobileNo);
        tvCurrentMobileNo.setHint(SavedUserDetails.getInstance().getMobileNo());
        etNewMobileNo.setText("");
        etReEnterMobileNo.setText("");
        // The result is set before the finishing check, so the caller receives RESULT_OK even when
        // the dialog is skipped.
        setResult(Activity.RESULT_OK);
        if (isFinishing()) {
            return;
        }
        DialogUtils.showFinishDialog(this, getString(R.string.mobile_no_changed_successfully), "ChangeMobileNoActivity");
    }

    @Override
    public void onOtpRequested(String mobileNo, String message) {
        AppLogger.debug("ChangeMobileNoActivity", "onAskOtpSuccess >> successMessage: " + message);
        // Passes 3 and request code 11; onActivityResult matches the 11 to submit the change.
        IntentUtils.goToActivateUserActivity(this, null, mobileNo, 3, null, 11);
    }

    @Override
    public void onOtpError(int errorCode, String errorTitle, String errorMessage) {
        if (isFinishing()) {
            return;
        }
        // Failures are reported only while the activity is not finishing.
        CommonUtils.handleRequestFailure(new ErrorModel("ChangeMobileNoActivity", "onAskOtpFailure", errorCode, errorTitle, errorMessage, null, this));

    }
}
