/*
 * Loads the states into a two-column grid through LocationViewModel. On a tap it stores the
 * state's lid in the session and opens the language dialog, and confirming there finishes the
 * screen. states is the list the adapter was built on, so a load changes it in place and notifies
 * the adapter rather than replacing it. Back either leaves at once or, when the confirm_on_back
 * extra is true, first asks through an exit dialog.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.os.Parcel;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import java.util.ArrayList;

import app.adapter.LocationAdapter;
import app.core.base.viewmodel.LocationViewModel;
import app.ui.callback.LoadCallback;

/**
 * First screen of a new or logged-out user: the states as tiles (loc/getloc at country level).
 * The chosen state becomes the session's lid, which picks the language offered in the language
 * dialog; confirming it goes on to login with skip allowed.
 */
public class StateActivity extends BaseActivity implements LocationAdapter.LocationClickListener {

    private static final String TAG = "StateActivity";

    /**
     * Intent extra key; when the extra is absent, the default false makes back behave normally.
     */
    public static final String EXTRA_CONFIRM_ON_BACK = "confirm_on_back";

    /**
     * Handed to the language dialog; this screen finishes in its onConfirmed.
     */
    public interface ConfirmCallback {
        void onConfirmed();
    }

    /**
     * Shared with the adapter by reference; assigning a new list would leave the adapter showing
     * the old one.
     */
    private ArrayList<LocationModel> states = new ArrayList<>();
    private LocationAdapter adapter;
    private boolean confirmOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);
        hideToolbarButtons();
        setToolbarTitle(R.string.select_State);
        confirmOnBack = getIntent().getBooleanExtra(EXTRA_CONFIRM_ON_BACK, false);

        RecyclerView rvStates = findViewById(R.id.rvStates);
        rvStates.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new LocationAdapter(this, states, this);
        rvStates.setAdapter(adapter);

        loadStates();
    }

    private void loadStates() {
        LocationViewModel viewModel = ViewModelProviders.of(this).get(LocationViewModel.class);
        // Observing with this activity as owner ties updates to its lifecycle, so none arrive
        // after it is destroyed.
        viewModel.fetchLocations(null).observe(this, new Observer<ApiResponseModel<BaseResponse<LocationModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<LocationModel>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<LocationModel>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(StateActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtils.hideProgress();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<LocationModel>> errorModel) {
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(errorModel, StateActivity.this, null);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<LocationModel>> response) {
                        DialogUtils.hideProgress();
                        // Only return code 1 counts as success; any other code goes to the same
                        // failure handler as a failed request.
                        if (response.data.getReturnCode() == 1) {
                            // Clearing first keeps a repeated delivery from adding the states
                            // twice.
                            states.clear();
                            states.addAll(response.data.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            CommonUtils.handleApiFailure(response, StateActivity.this, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLocationClick(int position) {
        // The position comes from the adapter and indexes the same list it shows.
        String lid = states.get(position).getLid();
        Logger.log(TAG, "onLocationClick >> lid: " + lid);
        // The state's lid picks the language that the dialog offers (LangUtils.getChangeLangModel).
        SavedUserDetails.getInstance().setLid(lid);
        DialogUtils.showChangeLanguageDialog(this, TAG, new ConfirmCallback() {
            @Override
            public void onConfirmed() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!confirmOnBack) {
            super.onBackPressed();
            return;
        }
        // DialogListener also requires describeContents and writeToParcel; nothing is written to
        // the parcel here.
        DialogUtils.showExitDialog(this, TAG, new CommonDialogFragment.DialogListener() {
            @Override
            public void onPositiveClick() {
                // Runs the default back handling, skipping this override so the exit dialog does
                // not open again.
                StateActivity.super.onBackPressed();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
            }
        });
    }

    @Override
    public void refreshContent() {
    }
}
