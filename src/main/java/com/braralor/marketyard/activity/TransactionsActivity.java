/*
 * Shows one contact's ledger: the balance with a message coloured by its sign, and a transaction
 * history paged from TransactionViewModel into a reversed RecyclerView, with the next page fetched
 * as scrolling reaches the last loaded item. The contact summary comes from the launching intent
 * and is kept in step with the amount field. Verify and delete go through a confirm dialog and
 * then a view-model call, while new and edited entries go to the entry screen and come back
 * through onActivityResult into updateTransaction. After a delete or update the balance text is
 * redrawn and the new summary is set as this activity's result.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.adapter.TransactionAdapter2;
import app.contacts.CacheManager;
import app.ui.callback.LoadCallback;
import app.ui.callback.ResultCallback;
import app.shared.common.viewmodel.TransactionViewModel;

import java.util.ArrayList;

/**
 * Shared state links the steps: transactions is the list the adapter was built with, and the page
 * fields gate which page the next loadTransactions call asks for.
 */
public class TransactionsActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = TransactionsActivity.class.getCanonicalName();
    /**
     * Contact summary handed to the adapter, the entry screen and the result intent; deletes
     * change its amount and updateTransaction replaces it with the one sent back.
     */
    private TransactionBase transactionResponse;
    /**
     * Filled only by appending fetched pages; adapter callbacks index into it by position.
     */
    private ArrayList<TransactionResponse> transactions;
    private TransactionAdapter2 transactionAdapter;
    private RecyclerView transactionRecycler;

    /**
     * page is the next page number to request, starting at 1 and raised only after a full page
     * arrives; the other three are layout snapshots taken by the scroll listener.
     */
    private int page = 1, visibleCount, firstVisiblePosition, totalCount;
    /**
     * A response with exactly this many items means more may follow: 20 items moves page from 1 to
     * 2, while 7 items stops further loads.
     */
    private int pageSize = 20;
    /**
     * Gate for the scroll listener so that only one page request starts at a time.
     */
    private boolean hasMorePages = true;
    private String mobileNumber, contactName;
    /**
     * Contact balance; a negative value means the contact owes you, zero means settled.
     */
    private double amount;

    private TextView balanceText, youGotText, youGaveText, messageText, noDataText, callButton;

    private ImageView callIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        readTransactionExtras();
        init();
        loadTransactions();
        hideAds();
    }

    @Override
    public void refreshContent() {
        loadTransactions();
    }

    /**
     * Picks the message and colour by sign, e.g. -150 gives the contact-will-give text in green
     * and 150 gives the you-will-give text in red. The zero check runs last so it overrides either
     * branch with the settled text in gray. The name falls back to the mobile number when the
     * contact name is null or blank.
     */
    private void updateBalanceText() {
        boolean amountNegative = CommonUtils.isNegative(amount);
        String displayName = (contactName != null && contactName.trim().length() > 0) ? contactName : mobileNumber;
        String formattedAmount = CommonUtils.formatRupee(amount);
        if (amountNegative) {
            messageText.setText(getString(R.string.contact_will_give_rs_to_you, displayName, formattedAmount));
            balanceText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_green));
        } else {
            messageText.setText(getString(R.string.you_will_give_rs_to_contact, displayName, formattedAmount));
            balanceText.setTextColor(CommonUtils.getColorCompat(context, R.color.credit_red));
        }
        if (amount == 0) {
            messageText.setText(getString(R.string.account_is_settled_with_contact, displayName));
            balanceText.setTextColor(CommonUtils.getColorCompat(context, R.color.gray500_b));
        }
        balanceText.setText(" " + formattedAmount);
    }

    /**
     * Binds views, draws the balance, wires clicks and sets up the paged list; it needs
     * readTransactionExtras to have run first.
     */
    private void init() {
        transactionRecycler = findViewById(R.id.recyclerTransaction);
        balanceText = findViewById(R.id.tvBalance);
        messageText = findViewById(R.id.transactionText);
        callButton = findViewById(R.id.ftvCall);
        noDataText = findViewById(R.id.tvNoDataFound);
        youGaveText = findViewById(R.id.tvYouGave);
        youGotText = findViewById(R.id.tvYouGot);
        callIcon = findViewById(R.id.ivCall);
        // Appends the rupee sign to whatever label text the layout supplies, so running this twice
        // would append it twice.
        youGaveText.setText(youGaveText.getText() + " ₹");
        youGotText.setText(youGotText.getText() + " ₹");
        updateBalanceText();
        callButton.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        youGaveText.setOnClickListener(this);
        youGotText.setOnClickListener(this);

        // With a WhatsApp icon available the icon is shown; otherwise it is hidden and the text
        // button is shown. Both lead to the same onClick branch.
        Drawable drawable = ShareActivity.getAppIcon(context, "com.whatsapp");
        if (drawable != null) {
            callIcon.setImageDrawable(drawable);
        } else {
            callIcon.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Reverse layout puts adapter position 0 at the bottom, so scrolling up moves toward
        // higher positions, which is why the listener reacts to negative dy and updateTransaction
        // scrolls to 0.
        layoutManager.setReverseLayout(true);
        transactionRecycler.setLayoutManager(layoutManager);
        transactions = new ArrayList<>();
        transactionAdapter = new TransactionAdapter2(this, transactions, transactionResponse);
        // Each position passed here is an index into transactions as well as the adapter.
        transactionAdapter.setListener(new TransactionAdapter2.TransactionActionListener() {
            @Override
            public void onContextClicked(int position) {
                verifyTransaction(String.valueOf(transactions.get(position).getTransactionId()), position);
            }

            @Override
            public void onEdit(int position) {
                IntentUtils.goToNewEntryTransactionActivity(TransactionsActivity.this, null, transactionResponse, -1, transactions.get(position), position);
            }

            @Override
            public void onDelete(int position) {
                confirmDelete(String.valueOf(transactions.get(position).getTransactionId()), position);
            }
        });
        transactionRecycler.setAdapter(transactionAdapter);

        // Requests the next page when scrolling up reaches the end of the loaded items
        transactionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.debug(logTag, "recyclerViewComment: " + dy);
                // Example: with 40 items loaded, first visible 32 and 8 on screen, 32 + 8 >= 40
                // starts the next page load.
                if (dy < 0) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    Logger.debug(logTag, "recyclerViewComment: " + firstVisiblePosition + " >> " + totalCount + " >> " + visibleCount);
                    // hasMorePages is cleared before the request so that later scroll events
                    // cannot start duplicate loads. It is set back when a full page arrives or the
                    // request does not succeed.
                    if (hasMorePages && firstVisiblePosition + visibleCount >= totalCount) {
                        hasMorePages = false;
                        loadTransactions();
                    }
                }
            }
        });
    }

    /**
     * Prefers a serialized summary extra; otherwise it builds one from the mobile number and
     * amount extras, so transactionResponse is not null after this. On that path contactName has
     * not been set yet, so the name is looked up in the contact cache.
     */
    private void readTransactionExtras() {

        transactionResponse = (TransactionBase) getIntent().getSerializableExtra("transactionResponse");
        if (transactionResponse != null) {
            mobileNumber = transactionResponse.getToMobile();
            amount = transactionResponse.getAmount();
            contactName = transactionResponse.getName();
        } else {
            mobileNumber = getIntent().getExtras().getString("ToMobileNumber", "");
            amount = getIntent().getDoubleExtra("amount", 0D);
            if (contactName == null || contactName.trim().length() == 0)
                contactName = CacheManager.getInstance().getContactName(mobileNumber);
            transactionResponse = new TransactionBase();
            transactionResponse.setToMobile(mobileNumber);
            transactionResponse.setAmount(amount);
            transactionResponse.setName(contactName);
        }
    }

    /**
     * Gets the activity-scoped view model and asks it for the current page and page size as
     * strings; ApiResponseHandler routes each emitted response to one of the callbacks below.
     */
    private void loadTransactions() {

        TransactionViewModel transactionViewModel = ViewModelProviders.of(this).get(TransactionViewModel.class);

        transactionViewModel.fetchTransactions(3, mobileNumber, "" + page, "" + pageSize).observe(this, new Observer<ApiResponseModel<BaseResponse<TransactionResponse>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<TransactionResponse>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TransactionResponse>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onFinish() {
                        hasMorePages = true;
                        if (page == 1) {
                            showRefreshScreen();
                        } else {
                            Toast.makeText(TransactionsActivity.this, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<TransactionResponse>> error) {
                        // Re-enabled so a later scroll can retry the same page.
                        hasMorePages = true;
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(error, context, null);
                    }

                    @Override
                    public void onSuccess(final ApiResponseModel<BaseResponse<TransactionResponse>> result) {
                        DialogUtils.hideProgress();
                        // Return code 1 carries data; a full page advances page and keeps loading
                        // enabled, a short page ends paging.
                        if (result.data.getReturnCode() == 1) {
                            noDataText.setVisibility(View.GONE);
                            transactionRecycler.setVisibility(View.VISIBLE);
                            if (result.data.getData().size() == pageSize) {
                                hasMorePages = true;
                                page++;
                            } else {
                                hasMorePages = false;
                            }
                            // New items are appended after the existing ones before the adapter is
                            // handed the list.
                            transactions.addAll(result.data.getData());
                            transactionAdapter.setTransactions(transactions);
                        } else {
                            // Any other return code shows the empty view only on the first page;
                            // on later pages the loaded rows remain.
                            if (page == 1) {
                                noDataText.setVisibility(View.VISIBLE);
                                transactionRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends back the current summary and the list position the caller supplied, so the caller can
     * update its own row. It sets result code 222 but does not finish the activity, so the latest
     * call wins when the user leaves.
     */
    private void returnResult() {
        Intent i = new Intent();
        i.putExtra("transactionResponse", transactionResponse);
        i.putExtra("transactionResponsePosition", getIntent().getIntExtra("transactionResponsePosition", -1));
        setResult(222, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == 12) {
            TransactionBase transactionResponse = (TransactionBase) data.getSerializableExtra("TransactionResponse");
            TransactionResponse transactionDetailResponse = (TransactionResponse) data.getSerializableExtra("TransactionDetailResponse");
            int p = data.getIntExtra("position", -1);
            updateTransaction(transactionResponse, transactionDetailResponse, p);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvYouGot:
                IntentUtils.goToNewEntryTransactionActivity(this, null, transactionResponse, 1, null, -1);
                return;
            case R.id.tvYouGave:
                IntentUtils.goToNewEntryTransactionActivity(this, null, transactionResponse, -1, null, -1);
                return;
            case R.id.ftvCall:
            case R.id.ivCall:
                // Builds a deep link with the user's number and the negated balance, so a balance
                // of -150 is sent as 150. It picks the message by sign and generates the dynamic
                // link asynchronously; WhatsApp opens with the contact's number and the progress
                // dialog closes only in that callback.
                showProgress();
                ActivityLauncherModel launcherModel = new ActivityLauncherModel();
                launcherModel.setScreenMobileAmount("creditDiary", SavedUserDetails.getInstance().getMobileNo(), -amount);
                String deepLink = CommonUtils.createDeepLink(launcherModel);
                String msg = CommonUtils.isNegative(amount) ? getString(R.string.wa_msg_debit_balance, CommonUtils.formatRupee(amount)) : getString(R.string.wa_msg_credit_balance, CommonUtils.formatRupee(amount));
                ShareModel shareModel = new ShareModel(14, msg, "", "");
                shareModel.setDeepLinkUrl(deepLink);
                // UTM content joins the user's number, the contact's number and the balance with
                // '|'.
                shareModel.setUtmContent(SavedUserDetails.getInstance().getMobileNo() + '|' + mobileNumber + '|' + amount);
                ShareActivity.generateDynamicLink(context, ShareActivity.getAppLabel(context, "com.whatsapp"), shareModel, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        IntentUtils.openWhatsApp(null, context, mobileNumber, result, logTag);
                        hideProgress();
                    }
                });
                return;
        }
    }

    /**
     * On success the row is removed and HomeActivity's totals are rebalanced. The contact's old
     * balance is taken out of the total it counted in, the new balance is the old one minus the
     * removed amount, and that is added back by its own sign.
     */
    private void deleteTransaction(String id, final int position) {
        TransactionViewModel transactionViewModel = ViewModelProviders.of(this).get(TransactionViewModel.class);
        transactionViewModel.deleteTransaction(id).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onFinish() {
                        // Unlike page loads, delete and verify report this case with a network
                        // error dialog.
                        DialogUtils.showNetworkErrorDialog(TransactionsActivity.this, getSupportFragmentManager(), logTag, 0);
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(error, context, null);
                    }

                    @Override
                    public void onSuccess(final ApiResponseModel<BaseResponse<ResponseTag>> result) {
                        TransactionBase removedTransaction = transactionAdapter.removeTransaction(position);
                        DialogUtils.hideProgress();
                        // Example: toPay 500 with balance 200 and a removed entry of 50 gives
                        // toPay 300, a new balance of 150, then toPay 450. For a balance of 30 and
                        // a removed 50, 30 leaves toPay and -20 is added to toReceive.
                        double toPay = HomeActivity.toPayTotal, toReceive = HomeActivity.toReceiveTotal;
                        if (!CommonUtils.isNegative(transactionResponse.getAmount())) {
                            toPay -= transactionResponse.getAmount();
                        } else {
                            // Negative balances are subtracted here, e.g. toReceive -300 with
                            // balance -100 becomes -200 before the new balance is added back.
                            toReceive -= transactionResponse.getAmount();
                        }
                        amount = transactionResponse.getAmount() - removedTransaction.getAmount();
                        transactionResponse.setAmount(amount);
                        if (!CommonUtils.isNegative(transactionResponse.getAmount())) {
                            HomeActivity.toPayTotal = toPay + transactionResponse.getAmount();
                            HomeActivity.toReceiveTotal = toReceive;
                        } else {
                            HomeActivity.toReceiveTotal = toReceive + transactionResponse.getAmount();
                            HomeActivity.toPayTotal = toPay;
                        }
                        updateBalanceText();
                        returnResult();
                        // Shows the empty view once the adapter's list has no rows left.
                        if (transactionAdapter.getTransactions().size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                            transactionRecycler.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The dialog shows the amount of the row at position; on confirm the verify request runs and
     * success marks that row verified in the adapter only. Cancelling does nothing.
     */
    private void verifyTransaction(final String id, final int position) {
        DialogModel dialogModel = new DialogModel("", getResources().getString(R.string.verify_dialog, CommonUtils.formatRupee(transactionAdapter.getTransactions().get(position).getAmount())), getString(R.string.verify), "");
        DialogUtils.buildAlertDialog(context, dialogModel, null, new DialogUtils.DialogCallback() {
            @Override
            public void onPositive() {
                TransactionViewModel transactionViewModel = ViewModelProviders.of(TransactionsActivity.this).get(TransactionViewModel.class);
                transactionViewModel.verifyTransaction(id).observe(TransactionsActivity.this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                            @Override
                            public void onStart() {
                                DialogUtils.showProgress(context);
                            }

                            @Override
                            public void onFinish() {
                                DialogUtils.showNetworkErrorDialog(TransactionsActivity.this, getSupportFragmentManager(), logTag, 0);
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(error, context, null);
                            }

                            @Override
                            public void onSuccess(final ApiResponseModel<BaseResponse<ResponseTag>> result) {
                                DialogUtils.hideProgress();
                                transactionAdapter.markVerified(position);
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegative() {

            }
        });

    }

    /**
     * The id and position are captured when the dialog is built and are passed unchanged to
     * deleteTransaction on confirm.
     */
    private void confirmDelete(final String id, final int position) {
        DialogModel dialogModel = new DialogModel("", getResources().getString(R.string.delete_dialog, CommonUtils.formatRupee(transactionAdapter.getTransactions().get(position).getAmount())), getString(R.string.Delete), "");
        DialogUtils.buildAlertDialog(context, dialogModel, null, new DialogUtils.DialogCallback() {
            @Override
            public void onPositive() {
                deleteTransaction(id, position);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * Takes the summary returned by the entry screen as the new state. A negative position adds
     * the entry and scrolls to position 0, while any other position replaces that row. Then the
     * balance is redrawn and the result is set.
     */
    private void updateTransaction(TransactionBase transactionResponse, TransactionResponse transactionDetailResponse, int position) {
        this.transactionResponse = transactionResponse;
        if (position < 0) {
            // The empty view can only be showing while page is still 1, since page advances only
            // after a full page has been displayed.
            if (page == 1) {
                noDataText.setVisibility(View.GONE);
                transactionRecycler.setVisibility(View.VISIBLE);
            }
            transactionAdapter.addTransaction(transactionDetailResponse);
            transactionRecycler.smoothScrollToPosition(0);
        } else {
            transactionAdapter.updateTransaction(transactionDetailResponse, position);
        }
        amount = transactionResponse.getAmount();
        updateBalanceText();
        returnResult();
    }
}
