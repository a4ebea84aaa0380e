/*
 * Shows market rates for one commodity or one APMC, chosen by intent extras, and lets the user
 * share them as text. onCreate reads the codes, treats blank ones as absent and sets
 * showingCommodity, which decides the title, the shared text layout and the analytics category.
 * loadRates requests the DataGridBind grid through MRatesDetailsHandler. On a result it either
 * shows the empty view or fills the list with MRatesDetailsAdapter. Sharing the whole list and
 * sharing one row both go through shareRates.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.MRatesDetailsModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.request.MRatesDetailsHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.AnalyticsTracker;

import app.adapter.MRatesDetailsAdapter;

import java.util.ArrayList;

public class MRatesDetailsActivity extends BaseActivity {
    /**
     * True when a commodity code was given. The screen's name is then a commodity, and each row's
     * APMC comes from its model.
     */
    private boolean showingCommodity = false;
    private TextView emptyView, ratesTitle;
    private LinearLayout shareLayout;
    /**
     * Drawn before and after each record's rates in the shared text.
     */
    String separator = "----------------------------------------\n";
    private RecyclerView recyclerView;
    /**
     * The display name passed with the intent. It is used in the title, in the shared text and for
     * analytics when no rows come back.
     */
    private String apmcOrCommodityName;
    /**
     * Does nothing here; the rates load only once, from onCreate.
     */
    @Override
    public void refreshContent() {

    }
    /**
     * Logs an engagement event whose category depends on showingCommodity, with the given name as
     * the screen.
     */
    private void logEngagement(String screenName){
        if (showingCommodity){
            AnalyticsTracker.logEngagementEvent("mrates|commodity",screenName);
        }else {
            AnalyticsTracker.logEngagementEvent("mrates|apmc",screenName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrates_details_activity);
        emptyView = findViewById(R.id.tvNoPostsFound);
        ratesTitle = findViewById(R.id.tvRatesFor);
        shareLayout = findViewById(R.id.llShare);
        recyclerView = findViewById(R.id.rvMRatesDetails);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        String commodityCode = getIntent().getExtras().getString("vfgtgf", "");
        String apmcCode = getIntent().getExtras().getString("sdgvc", "");
        String detailsParam = getIntent().getExtras().getString("gsifgodz", "");
        apmcOrCommodityName = getIntent().getExtras().getString("kgsvidc", "");
        // An empty or whitespace code counts as absent. At least one code must remain, otherwise a
        // toast is shown and the activity closes before any request. When both codes are present,
        // commodity mode wins.
        if (commodityCode != null && commodityCode.trim().length() == 0) commodityCode = null;
        if (apmcCode != null && apmcCode.trim().length() == 0) apmcCode = null;
        if (commodityCode == null && apmcCode == null){
            Toast.makeText(context, getString(R.string.error_please_try_after_some_time), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showingCommodity = commodityCode != null;
        if (showingCommodity)
            ratesTitle.setText(getString(R.string.commodity) + " : " + apmcOrCommodityName);
        else
            ratesTitle.setText(getString(R.string.apmc) + " : " + apmcOrCommodityName);
        loadRates(commodityCode, apmcCode, detailsParam);
    }
    /**
     * Builds one text block: a title wrapped in asterisks, then for each model its APMC and
     * commodity lines, date, quantity, and L, M and H rate per unit between separators, then the
     * closing share message. In commodity mode the commodity line is the screen name plus the
     * variety, e.g. "Onion (Red)". Otherwise the APMC line is the screen name and the commodity
     * line is the model's ANameEng plus the variety. The list must not be empty because the first
     * model supplies the UTM content; both callers pass at least one item.
     */
    private void shareRates(ArrayList<MRatesDetailsModel> ratesDetailsModels){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("*" + getString(R.string.market_rates) + "*" + "\n");
        for (int i = 0; i < ratesDetailsModels.size(); i++) {
            MRatesDetailsModel model = ratesDetailsModels.get(i);
            String apmcName = model.getANameEng();
            String variety = model.getVarietyNameEng();
            String unit = model.getUnitEng();
            String commodityName;
            if (showingCommodity){
                commodityName = apmcOrCommodityName + " (" + variety + ")";
            }else{
                commodityName = apmcName + " (" + variety + ")";
                apmcName = apmcOrCommodityName;
            }
            stringBuilder.append(getString(R.string.apmc) + " : " + apmcName + "\n");
            stringBuilder.append(getString(R.string.commodity) + " : " + commodityName + "\n");
            stringBuilder.append(separator.toString());
            stringBuilder.append(model.getDate() + "\n");
            stringBuilder.append(getString(R.string.quantity_colon) + " " + model.getQuantity() + " " + unit + "\n");
            stringBuilder.append(getString(R.string.l_rate_colon) + " " + model.getLRate() + "/" + unit + "\n");
            stringBuilder.append(getString(R.string.m_rate_colon) + " " + model.getMRate() + "/" + unit + "\n");
            stringBuilder.append(getString(R.string.h_rate_colon) + " " + model.getHRate() + "/" + unit + "\n");
            stringBuilder.append(separator.toString());
        }
        stringBuilder.append(getString(R.string.share_message_mrates));
        ShareModel shareModel = new ShareModel(9, stringBuilder.toString(), "", "");
        MRatesDetailsModel model = ratesDetailsModels.get(0);
        shareModel.setUtmContent(model.getANameEng() + "|" + model.getCNameEng() + "|" + model.getVarietyNameEng());
        IntentUtils.goToShareActivity(null, context, shareModel);
    }
    private void loadRates(String commodityCode, String apmcCode, String detailsParam){
        // Both codes go into the query string, and an absent code is null, so it is appended as
        // the text "null".
        String url = getString(R.string.market_rates_host) + "/ApmcDetail/DataGridBind?commodityCode=" + commodityCode + "&apmcCode=" + apmcCode;
        new MRatesDetailsHandler(url, new MRatesDetailsHandler.MRatesDetailsListener() {
            @Override
            public void onStarted() {
                showProgress();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onDetailsLoaded(final ArrayList<MRatesDetailsModel> ratesDetailsModels) {
                // A null or empty result shows the empty view and is still logged, using the
                // passed name.
                if (null == ratesDetailsModels || ratesDetailsModels.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    logEngagement(apmcOrCommodityName);
                }else{
                    shareLayout.setVisibility(View.GONE);
                    // Each successful load sets a new click listener, so sharing uses the latest
                    // list.
                    shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareRates(ratesDetailsModels);
                        }
                    });
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A row click shares only that row, through shareRate.
                    recyclerView.setAdapter(new MRatesDetailsAdapter(context, ratesDetailsModels, showingCommodity, new MRatesDetailsAdapter.DetailsClickListener() {
                        @Override
                        public void onDetailsClick(MRatesDetailsModel mRatesDetailsModel) {
                            shareRate(mRatesDetailsModel);
                        }
                    }));
                    // Analytics use the first row's English commodity or APMC name, matching the
                    // mode.
                    if(showingCommodity)
                        logEngagement(ratesDetailsModels.get(0).getCNameEng());
                    else
                        logEngagement(ratesDetailsModels.get(0).getANameEng());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, String errorMessageToShow) {
                // Errors are shown as a toast, but not once the activity is finishing.
                if (!isFinishing()){
                    ErrorModel errorModel = new ErrorModel("MRatesDetailsActivity", "onMRatesDetailsRequestFailure",
                            errorCode, errorMessage, errorMessageToShow,
                            ErrorModel.ErrorAction.SHOW_TOAST, context);
                    CommonUtils.handleRequestFailure(errorModel);
                }
            }
        }, detailsParam);
    }

    /**
     * Wraps one row in a list so it is shared in the same format as the whole list.
     */
    private void shareRate(MRatesDetailsModel model) {
        ArrayList<MRatesDetailsModel> list = new ArrayList<>();
        list.add(model);
        shareRates(list);
    }
}
