/*
 * Admin screen that collects a topic's type, name, description, link, pid and password and passes
 * them, with the session's uid and pin, to a new ThreadPostHandler. The password field is
 * pre-filled from the static AdminUtils.defaultAdminPassword, and every submit that gets past the
 * checks writes the entered password back there. It therefore carries over to the next screen that
 * reads it in the same process. On success the callback shows the server message in a toast and
 * closes the screen. On an error it shows the detail or message in a toast and leaves the form
 * open for another try.
 */
package com.braralor.marketyard.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Admin: adds a topic (news, QNA, video, job, scheme or event) through ThreadPostHandler, with the
 * shared admin password sent as xpin. The screen closes once the topic is added.
 */
public class ATActivity extends BaseActivity {

    private TextInputEditText etType, etName, etDesc, etLink, etPid, etPassword;

    private void init() {
        etType = findViewById(R.id.etTopicType);
        etName = findViewById(R.id.etTopicName);
        etDesc = findViewById(R.id.etTopicDesc);
        etLink = findViewById(R.id.etTopicLink);
        etPid = findViewById(R.id.etTopicPid);
        etPassword = findViewById(R.id.etPassword);

        etPassword.setText(AdminUtils.defaultAdminPassword);

        setBottomButton(getString(R.string.admin_add_topic), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = etType.getText().toString().trim();
                String name = etName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Only type and name are required; description, link and pid may be empty.
                if (CommonUtils.isBlankOrNull(type) || CommonUtils.isBlankOrNull(name)) {
                    Toast.makeText(context, getString(R.string.please_enter_some_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CommonUtils.isBlankOrNull(password)) {
                    Toast.makeText(context, getString(R.string.admin_password_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before the handler is created, so even a password the server rejects is
                // what gets pre-filled next time.
                AdminUtils.defaultAdminPassword = password;
                SavedUserDetails details = SavedUserDetails.getInstance();
                // The description has its newlines escaped before it is passed; the link and pid
                // go trimmed but otherwise as typed.
                ThreadPostHandler threadPostHandler = new ThreadPostHandler(new ThreadPostHandler.ThreadPostCallback() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, String errorDetail) {
                        // Progress is hidden here as well as in onFinish before the error toast.
                        hideProgress();
                        // errorDetail is shown when present; a null detail falls back to
                        // errorMessage.
                        Toast.makeText(context, errorDetail != null ? errorDetail : errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }, details.getUid(), details.getPinNo(), type, name,
                        CommonUtils.escapeNewlines(etDesc.getText().toString().trim()),
                        etLink.getText().toString().trim(), password, etPid.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_activity);
        // init runs after setContentView, since it looks up views from that layout.
        init();
    }

    @Override
    public void refreshContent() {

    }
}
