/*
 * Sends an admin broadcast. The admin picks a target type from a spinner, types a message and the
 * password, and the bottom button sends them through UserBlockHandler. The password field starts
 * from AdminUtils.defaultAdminPassword and is written back on each send, so it stays in step with
 * AActivity's password dialog. The screen closes itself once the broadcast is reported sent, and
 * stays open with a toast on error.
 */
package com.braralor.marketyard.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.utils.CommonUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ABActivity extends BaseActivity {

    private TextInputEditText etPassword;
    /**
     * Assigned in onCreate before init, so the handler callbacks created in init have an activity
     * context for their toasts.
     */
    private ABActivity abActivity;

    private TextView tvSpinnerType;
    private Spinner spinnerType;

    private TextInputEditText et1,et2;

    /**
     * Defaults to the first spinner value, so a send before any selection event still carries
     * "home".
     */
    private String type = "home";

    private TextInputLayout et1Wrapper;


    private void init() {
        tvSpinnerType = findViewById(R.id.tvSpinnerType);
        spinnerType = findViewById(R.id.spinnerType);
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        etPassword  = findViewById(R.id.etPassword);
        et1Wrapper = findViewById(R.id.et1Wrapper);
        TextInputLayout et2Wrapper = findViewById(R.id.et2Wrapper);
        TextInputLayout etPasswordWrapper = findViewById(R.id.etPasswordWrapper);
        et1Wrapper.setVisibility(View.GONE);

        etPassword.setText(AdminUtils.defaultAdminPassword);

        // The password is saved before the request so it is kept even if the send fails. The
        // message from et2 has its newlines escaped, the chosen type is sent with it, and the last
        // argument is passed empty.
        setBottomButton("Send Broadcast", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdminUtils.defaultAdminPassword = etPassword.getText().toString();
                UserBlockHandler userBlockHandler = new UserBlockHandler(new UserBlockHandler.UserBlockCallback() {
                    @Override
                    public void onRequestStart() {
                        showProgress();
                    }

                    @Override
                    public void onRequestFinish() {
                        hideProgress();
                    }

                    @Override
                    public void onBroadcastError(int responseCode, String responseMessage, String errorMsg) {
                        Toast.makeText(abActivity, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBroadcastSent(String message) {
                        Toast.makeText(abActivity, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, etPassword.getText().toString(), CommonUtils.escapeNewlines(et2.getText().toString()),type, "");

            }
        });
        // The label forwards taps to the spinner, so tapping the text opens the dropdown.
        tvSpinnerType.setOnClickListener(v -> spinnerType.performClick());

        // onItemSelected maps the position straight into this array, so the order here must match
        // the adapter. For example, position 3 sends "news".
        final String[] spinnerValues = { "home", "qna", "successStories", "news", "subsidy", "landRecords", "jobs", "weather" };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type = spinnerValues[position];
                tvSpinnerType.setText(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity);
        abActivity = this;
        init();
    }

    @Override
    public void refreshContent() {

    }
}
