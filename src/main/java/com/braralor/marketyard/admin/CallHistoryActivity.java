/*
 * Shows call history for the post id passed in the "postId" extra. onCreate sets the layout and a
 * vertical list, then loadCallHistory shows progress and observes the view model's data. Each
 * response goes to ApiResponseHandler with a CallHistoryCallback.
 */
package com.braralor.marketyard.admin;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.BaseActivity;
import com.braralor.marketyard.utils.ApiResponseHandler;

import app.support.viewmodel.CallHistoryViewModel;

public class CallHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;

    private void loadCallHistory() {
        // The view model is scoped to this activity through the inherited context field cast back
        // to CallHistoryActivity, so context must be this activity.
        CallHistoryViewModel callHistoryViewModel = ViewModelProviders.of((CallHistoryActivity) context).get(CallHistoryViewModel.class);
        showProgress();
        // With this activity as owner, each emitted response is delivered while the activity is
        // active. A missing extra passes null as the post id.
        callHistoryViewModel.getCallHistory(getIntent().getStringExtra("postId")).observe(this, apiResponseModel ->
                ApiResponseHandler.handleResponse(apiResponseModel, new CallHistoryCallback(CallHistoryActivity.this)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        recyclerView = findViewById(R.id.rvCallHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadCallHistory();
    }


    @Override
    public void refreshContent() {

    }
}
