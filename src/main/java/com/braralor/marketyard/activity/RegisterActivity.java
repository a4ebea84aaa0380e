/*
 * Collects a new user's names, location, optional business details and promo code for the mobile
 * number passed in the "number" extra, checks them, and asks for an OTP before handing the form
 * on. onClick sends the register button to validateAndRegister. That method marks every empty
 * field and stops on any error or when there is no network; otherwise it builds registrationForm
 * and calls askOtpHandler.start with this activity as listener. The listener callbacks show and
 * hide progress, open the activation screen with the form, or report the error. A broadcast
 * receiver registered in init and unregistered in onDestroy closes this screen when a login
 * succeeds.
 */
package com.braralor.marketyard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.RegistrationFormModel;
import com.braralor.marketyard.request.AskOtpHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LocationSelectionHelper;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.callback.ViewClickListener;

/**
 * Registration of a number that user/isreg does not know: names, location, business and promo
 * code go into a RegistrationFormModel; after the OTP request, ActivateUserActivity (mode 2)
 * registers it with user/add.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, AskOtpHandler.AskOtpListener {

    private static final String TAG = "RegisterActivity";

    private EditText etFirstName, etLastName, etBusinessName, etPromoCode;
    private EditText etvState, etvDistrict, etvTaluka, etvPlace;
    private TextInputLayout etFirstNameWrapper, etLastNameWrapper, etvStateWrapper, etvDistrictWrapper, etvTalukaWrapper;
    private TextView tvSpinnerSelectBusinessType, tvErrorBusinessName, tvErrorSelectBusinessType;
    private CheckBox cbBusiness;
    private LinearLayout llBusiness;
    /**
     * Overwritten in init by the "number" extra, which is null when the extra is missing; the same
     * value is shown, put into the form and sent with the OTP request.
     */
    private String mobileNo = "";
    private String[] businessTypes;
    /**
     * 0 means no type chosen, and validation treats it as missing; otherwise it holds position +
     * 1, or 99 for the last entry.
     */
    private int selectedTypeId = 0;
    private LocationSelectionHelper locationHelper;
    private AskOtpHandler askOtpHandler;
    /**
     * Built just before the OTP request and read in onOtpRequested, so it holds the values of the
     * latest valid submit.
     */
    private RegistrationFormModel registrationForm;
    private LoginSuccessReceiver loginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        hideToolbarButtons();
        setToolbarTitle(R.string.register);
        init();
    }

    private void init() {
        mobileNo = getIntent().getStringExtra("number");
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etFirstNameWrapper = findViewById(R.id.etFirstNameWrapper);
        etLastNameWrapper = findViewById(R.id.etLastNameWrapper);
        etvState = findViewById(R.id.etvState);
        etvDistrict = findViewById(R.id.etvDistrict);
        etvTaluka = findViewById(R.id.etvTaluka);
        etvPlace = findViewById(R.id.etvPlace);
        etvStateWrapper = findViewById(R.id.etvStateWrapper);
        etvDistrictWrapper = findViewById(R.id.etvDistrictWrapper);
        etvTalukaWrapper = findViewById(R.id.etvTalukaWrapper);
        cbBusiness = findViewById(R.id.cbBusiness);
        llBusiness = findViewById(R.id.llBusiness);
        etBusinessName = findViewById(R.id.etBusinessName);
        tvSpinnerSelectBusinessType = findViewById(R.id.tvSpinnerSelectBusinessType);
        tvErrorBusinessName = findViewById(R.id.tvErrorBusinessName);
        tvErrorSelectBusinessType = findViewById(R.id.tvErrorSelectBusinessType);
        etPromoCode = findViewById(R.id.etPromoCode);
        TextView tvMobileNo = findViewById(R.id.tvMobileNo);
        Button btnRegister = findViewById(R.id.btnRegister);

        tvMobileNo.setText(mobileNo);
        businessTypes = getResources().getStringArray(R.array.business_type);
        // Only toggles visibility; hidden business fields keep their text and type, but
        // validateAndRegister ignores them unless the box is checked.
        cbBusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llBusiness.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        tvSpinnerSelectBusinessType.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        SavedUserDetails session = SavedUserDetails.getInstance();
        // The helper is given the four location fields and the session's pin, uid, lid and
        // location names; its lid is read at submit time as the chosen location.
        locationHelper = new LocationSelectionHelper(this, etvState, etvDistrict, etvTaluka, etvPlace, session.getPinNo(), session.getUid(),
                session.getLid(), session.getLocationName(), session.getLocationNativeName(), new LocationSelectionHelper.PopupCallback() {
        }, false, null, null, null, null);
        askOtpHandler = new AskOtpHandler();

        loginSuccessReceiver = new LoginSuccessReceiver();
        // Paired with the unregister in onDestroy; the receiver stays live for the whole life of
        // this screen.
        registerReceiver(loginSuccessReceiver, new IntentFilter("broadcast_login_success"));
    }

    private void showBusinessTypes() {
        CommonUtils.showStringDialog(this, tvSpinnerSelectBusinessType, getString(R.string.select_business_type), businessTypes,
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View view, int position) {
                        tvSpinnerSelectBusinessType.setText(businessTypes[position]);
                        // the last type is sent with id 99, as in AddBusinessActivity
                        if (position == (businessTypes.length - 1)) {
                            selectedTypeId = 99;
                        } else {
                            // Positions map to ids one higher; with five types, position 0 sends 1
                            // and position 3 sends 4, while position 4, the last, sends 99.
                            selectedTypeId = (position + 1);
                        }
                        tvErrorSelectBusinessType.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Sets or clears the wrapper's error and returns whether the value was non-blank, so one call
     * both updates the UI and feeds the overall result.
     */
    private boolean setError(TextInputLayout wrapper, String value, int errorId) {
        if (CommonUtils.isBlankOrNull(value)) {
            wrapper.setError(getString(errorId));
            return false;
        }
        wrapper.setError(null);
        return true;
    }

    private void validateAndRegister() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String businessName = etBusinessName.getText().toString().trim();
        boolean isBusiness = cbBusiness.isChecked();

        // Each setError call comes before "&& valid", so every field is checked and marked even
        // after an earlier failure; empty first and last names show both errors, not only the
        // first.
        boolean valid = setError(etFirstNameWrapper, firstName, R.string.please_enter_your_first_name);
        valid = setError(etLastNameWrapper, lastName, R.string.please_enter_your_last_name) && valid;
        valid = setError(etvStateWrapper, etvState.getText().toString().trim(), R.string.please_select_a_state) && valid;
        valid = setError(etvDistrictWrapper, etvDistrict.getText().toString().trim(), R.string.please_select_a_district) && valid;
        valid = setError(etvTalukaWrapper, etvTaluka.getText().toString().trim(), R.string.please_select_a_taluka) && valid;
        if (isBusiness) {
            // The two business error labels are set on their own before the combined result; the
            // place field is never required.
            tvErrorBusinessName.setVisibility(CommonUtils.isBlankOrNull(businessName) ? View.VISIBLE : View.INVISIBLE);
            tvErrorSelectBusinessType.setVisibility(selectedTypeId == 0 ? View.VISIBLE : View.INVISIBLE);
            // Here valid is on the left, but the business checks have no side effects, so
            // short-circuiting skips nothing that matters; the labels are already set.
            valid = valid && !CommonUtils.isBlankOrNull(businessName) && selectedTypeId != 0;
        }
        if (!valid) {
            return;
        }
        // The keyboard is hidden and the network checked only after validation, so field errors
        // show even when offline.
        CommonUtils.hideKeyboard(this);
        if (!CommonUtils.isConnectedToNetwork(this)) {
            DialogUtils.showNetworkErrorDialog(this, getSupportFragmentManager(), TAG, 0);
            return;
        }
        // The business flag is "1" or "0"; when it is "0", name and type go as empty strings even
        // if the hidden fields hold values.
        registrationForm = new RegistrationFormModel(firstName, lastName, mobileNo, isBusiness ? "1" : "0",
                isBusiness ? businessName : "", isBusiness ? String.valueOf(selectedTypeId) : "",
                locationHelper.getLid(), etPromoCode.getText().toString().trim());
        // The callbacks of this request arrive on this activity and use registrationForm, which
        // was assigned just above.
        askOtpHandler.start(mobileNo, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                validateAndRegister();
                break;
            case R.id.tvSpinnerSelectBusinessType:
                showBusinessTypes();
                break;
        }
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
        // This screen is not finished here; it stays behind the activation screen until the login
        // broadcast closes it.
        IntentUtils.goToActivateUserActivity(this, null, mobileNo, 2, registrationForm, 0);
    }

    @Override
    public void onOtpError(int errorCode, String errorTitle, String errorMessage) {
        // Skips the error report once the screen is closing, so no dialog is raised on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        CommonUtils.handleRequestFailure(new ErrorModel(TAG, "onAskOtpFailure", errorCode, errorTitle, errorMessage, null, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered; the catch keeps onDestroy
        // from failing and only prints the exception.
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

    /**
     * Closes the registration screen on "broadcast_login_success" whatever the intent carries.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
