/*
 * Takes a mobile number and routes the user by whether that number is registered. The login button
 * and the keyboard's done action both go through validation, then a network check, then a
 * registration check. A registered number is passed to AskOtpHandler, whose progress, success and
 * error callbacks this activity implements, and a requested OTP opens the activation screen. The
 * screen stays open until a login-success broadcast reaches the receiver that init registers and
 * onDestroy releases.
 */
package com.braralor.marketyard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.braralor.marketyard.request.MobileRegistrationServiceHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.ValidationUtils;

/**
 * Log in with the mobile number: the number is checked with user/isreg (error 1006 means not
 * registered). A registered number gets an OTP and goes on to ActivateUserActivity (mode 1); an
 * unknown one goes on to RegisterActivity. The screen closes when ActivateUserActivity broadcasts
 * "broadcast_login_success", with result 102 when that broadcast asks for a result.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        AskOtpHandler.AskOtpListener {

    private static final String TAG = "LoginActivity";

    /**
     * When true, the skip link is visible; it defaults to false, so the skip link stays hidden
     * unless a caller asks for it.
     */
    public static final String EXTRA_SHOW_SKIP = "show_skip";
    /**
     * This flag is read into isLanguageChanged and is only passed on to the feed when the user
     * skips.
     */
    public static final String EXTRA_LANG_CHANGED = "lang_changed";

    private EditText etMobileNo;
    private TextView tvErrorMobileNo;
    private boolean isLanguageChanged = false;
    /**
     * One handler serves every OTP request from this screen. It is created in init, before any
     * click can reach validateAndLogin.
     */
    private AskOtpHandler askOtpHandler;
    private LoginSuccessReceiver loginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideToolbarButtons();
        setToolbarTitle(R.string.login);
        init();
    }

    private void init() {
        boolean showSkip = getIntent().getBooleanExtra(EXTRA_SHOW_SKIP, false);
        isLanguageChanged = getIntent().getBooleanExtra(EXTRA_LANG_CHANGED, false);

        etMobileNo = findViewById(R.id.etMobileNo);
        tvErrorMobileNo = findViewById(R.id.tvErrorMobileNo);
        Button btnLogin = findViewById(R.id.btnLogin);
        TextView tvSkip = findViewById(R.id.tvSkip);
        TextView tvChangeLanguage = findViewById(R.id.tvChangeLanguage);

        tvSkip.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        tvSkip.setText(CommonUtils.underlineText(getString(R.string.skip)));
        tvChangeLanguage.setText(CommonUtils.underlineText(getString(R.string.change_language)));

        etMobileNo.setOnEditorActionListener(this);
        btnLogin.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        tvChangeLanguage.setOnClickListener(this);

        askOtpHandler = new AskOtpHandler();

        loginSuccessReceiver = new LoginSuccessReceiver();
        // The receiver lives as long as this activity, so a success broadcast closes it even while
        // another screen is on top.
        registerReceiver(loginSuccessReceiver, new IntentFilter("broadcast_login_success"));
    }

    private void validateAndLogin() {
        String mobileNo = etMobileNo.getText().toString().trim();
        if (!ValidationUtils.isValidPhone(mobileNo)) {
            // An invalid number gets one of two messages: an empty field asks for a number, and
            // anything else that fails validation asks for a valid one.
            if (mobileNo.length() == 0) {
                tvErrorMobileNo.setText(R.string.please_enter_your_mobile_no);
            } else {
                tvErrorMobileNo.setText(R.string.please_enter_a_valid_mobile_no);
            }
            tvErrorMobileNo.setVisibility(View.VISIBLE);
            return;
        }
        // The error is hidden with INVISIBLE, not GONE, so it keeps its space in the layout.
        tvErrorMobileNo.setVisibility(View.INVISIBLE);
        CommonUtils.hideKeyboard(this);
        // The network is checked only after validation, so a bad number shows its error even when
        // offline.
        if (!CommonUtils.isConnectedToNetwork(this)) {
            DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(), TAG, 0);
            return;
        }
        checkRegistration(mobileNo);
    }

    private void checkRegistration(final String mobileNo) {
        // Each check uses a new handler, and that handler's start and finish callbacks drive the
        // progress indicator.
        new MobileRegistrationServiceHandler(new MobileRegistrationServiceHandler.MobileRegistrationListener() {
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
                if (isRegistered) {
                    // This activity is passed as the listener, so its own onStarted, onFinished,
                    // onOtpRequested and onOtpError receive this request's callbacks.
                    askOtpHandler.start(mobileNo, LoginActivity.this);
                } else {
                    // An unknown number goes to registration carrying the number just typed; the
                    // login screen stays open beneath it.
                    IntentUtils.goToRegisterActivity(LoginActivity.this, null, mobileNo);
                }
            }

            @Override
            public void onError(int errorCode, String msg, String details) {
                // No error is reported on a closing screen, because the error handler is given
                // this activity as its context.
                if (isFinishing()) {
                    return;
                }
                CommonUtils.handleRequestFailure(new ErrorModel(TAG, "onMobileNoRegisteredFailure", errorCode, msg, details, null, LoginActivity.this));
            }
        }).requestMobileCheck(mobileNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                validateAndLogin();
                break;
            case R.id.tvSkip:
                // Guests go on to the feed; after a language change it is rebuilt.
                IntentUtils.goToMixFeedActivity(null, this, false, isLanguageChanged);
                // Finishing here means back from the feed does not return to the login screen.
                finish();
                break;
            case R.id.tvChangeLanguage:
                DialogUtils.showChangeLanguageDialog(this, TAG, null);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndLogin();
            // Returning true marks the done action as handled; other editor actions fall through
            // to the default handling.
            return true;
        }
        return false;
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
    public void onOtpRequested(String mobileNo, String message) {
        Logger.log(TAG, "onOtpRequested >> " + message);
        // The login screen is not finished here; only the success broadcast closes it.
        IntentUtils.goToActivateUserActivity(this, null, mobileNo, 1, null, 0);
    }

    @Override
    public void onOtpError(int errorCode, String errorTitle, String errorMessage) {
        if (isFinishing()) {
            return;
        }
        CommonUtils.handleRequestFailure(new ErrorModel(TAG, "onAskOtpFailure", errorCode, errorTitle, errorMessage, null, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
        // the exception only printed.
        try {
            if (loginSuccessReceiver != null) {
                unregisterReceiver(loginSuccessReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContent() {
    }

    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The login finished in ActivateUserActivity: callers waiting on request 101 get 102.
            if (intent.getBooleanExtra("setResult", false)) {
                // The result is set before finish, so the caller receives it.
                LoginActivity.this.setResult(102);
            }
            finish();
        }
    }
}
