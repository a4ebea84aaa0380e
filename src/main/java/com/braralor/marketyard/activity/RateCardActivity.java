/*
 * Fetches the rate card for the session's uid, pin and lid when the screen opens and again
 * whenever refreshContent is called, then fills one text view per level and a contact line. The
 * listener shows progress when the request starts and hides it when it finishes. On failure it
 * logs the code, hides progress and shows the refresh screen. The loaded model is kept in rateCard
 * so the bottom Contact button can read the mobile number later; until a load succeeds that field
 * is null and the button does nothing.
 */
package com.braralor.marketyard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.RateCardModel;
import com.braralor.marketyard.request.RateCardServiceHandler;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;

/**
 * The advertising rate card for the user's location (ad/ratecard): prices per day, 7, 15 and 30
 * days at state, district, taluka and place level, and the contact to book an ad by call or
 * WhatsApp.
 */
public class RateCardActivity extends BaseActivity {

    private LinearLayout rateCardLayout;
    private TextView emptyView, wefView, stateView, districtView, talukaView, placeView, contactView;
    /**
     * Set only by showRateCard and never cleared, so after the first successful load it holds the
     * latest card.
     */
    private RateCardModel rateCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_card);
        setToolbarTitle(R.string.title_activity_rate_card);

        rateCardLayout = findViewById(R.id.llRateCard);
        emptyView = findViewById(R.id.tvNoRateCard);
        wefView = findViewById(R.id.tvRateCardWef);
        stateView = findViewById(R.id.tvStateRates);
        districtView = findViewById(R.id.tvDistrictRates);
        talukaView = findViewById(R.id.tvTalukaRates);
        placeView = findViewById(R.id.tvPlaceRates);
        contactView = findViewById(R.id.tvRateCardContact);

        setBottomButton(getString(R.string.contact), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing card or a blank number leaves the click with no effect, so the dialog
                // never opens without a number. trim() is called on the number directly, so the
                // model has to return a non-null string here.
                if (rateCard != null && rateCard.getContactMobileNo().trim().length() > 0) {
                    DialogUtils.showContactDialog(context, rateCard.getContactMobileNo(),
                            getString(R.string.rate_card_enquiry), "RateCardActivity");
                }
            }
        });
        // Called last so the views are already bound whenever a listener callback reaches
        // showRateCard.
        refreshContent();
    }

    @Override
    public void refreshContent() {
        new RateCardServiceHandler(new RateCardServiceHandler.RateCardListener() {
            @Override
            public void onStarted() {
                showProgress();
            }

            @Override
            public void onRateCardLoaded(RateCardModel rateCardModel) {
                showRateCard(rateCardModel);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onRateCardFailed(int errorCode, String msg, String details) {
                Logger.error("RateCardActivity", errorCode + " " + msg);
                // Progress is hidden here as well as in onFinished before the refresh screen
                // replaces the content.
                hideProgress();
                showRefreshScreen();
            }
        }).requestRateCard(session.getUid(), session.getPinNo(), session.getLid());
    }

    private void showRateCard(RateCardModel model) {
        rateCard = model;
        // The contact line is filled before the empty check, so the contact shows even when the
        // card has no prices.
        contactView.setText(model.getContactUserName() + " " + model.getContactLastName()
                + "\n" + model.getContactMobileNo());
        // The handler leaves the w.e.f. date empty when no rate card came with the contact.
        if (model.getRateCardWef().trim().length() == 0) {
            rateCardLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Both visibilities are set in both branches, so a reload that brings prices after an
        // empty result brings the price layout back.
        emptyView.setVisibility(View.GONE);
        rateCardLayout.setVisibility(View.VISIBLE);
        wefView.setText(getString(R.string.rate_card_wef, model.getRateCardWef()));
        stateView.setText(rates(R.string.state, model.getStatePerDay(), model.getStatePer7Days(),
                model.getStatePer15Days(), model.getStatePer30Days()));
        districtView.setText(rates(R.string.district, model.getDistrictPerDay(), model.getDistrictPer7Days(),
                model.getDistrictPer15Days(), model.getDistrictPer30Days()));
        talukaView.setText(rates(R.string.taluka, model.getTalukaPerDay(), model.getTalukaPer7Days(),
                model.getTalukaPer15Days(), model.getTalukaPer30Days()));
        placeView.setText(rates(R.string.place, model.getPlacePerDay(), model.getPlacePer7Days(),
                model.getPlacePer15Days(), model.getPlacePer30Days()));
    }

    /**
     * Builds two lines: the level's label, then the four prices formatted into rate_card_prices in
     * the order per day, 7, 15 and 30 days.
     */
    private String rates(int levelRes, String perDay, String per7, String per15, String per30) {
        return getString(levelRes) + "\n" + getString(R.string.rate_card_prices, perDay, per7, per15, per30);
    }
}
