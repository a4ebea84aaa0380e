/*
 * Creates or edits one credit-diary entry for one contact. The intent supplies the contact
 * summary, whose amount is the running balance, plus an optional existing entry, a direction and a
 * list position. init fills the form and colours it by direction. saveEntry checks the amount and
 * works out the contact's new balance. It then sends either an add or an update and observes the
 * LiveData reply. On return code 1, finishWithEntry adjusts the static totals on HomeActivity and
 * returns the updated summary and entry.
 */
package com.braralor.marketyard.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.request.TransactionRequest;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.data.call.TransactionRepository;
import app.ui.callback.LoadCallback;

import java.util.Calendar;

/**
 * New or edited credit-diary entry with one contact: amount, remarks and date, "you got" (type 1)
 * or "you gave" (type -1). Saves through diary/add or diary/update and returns result 12 with the
 * contact's new balance, the entry and its position (-1 for a new entry).
 */
public class NewEntryTransactionActivity extends BaseActivity {

    private EditText amountInput, remarksInput;
    private TextView dateText, amountErrorText;

    /**
     * This must be present: init reads its name and mobile number straight away, and saveEntry
     * reads its amount as the current balance.
     */
    private TransactionBase transactionBase;
    private TransactionResponse transactionDetail;
    private int type;
    private int position;
    /**
     * The entry date is held in milliseconds. It starts as now, is replaced by an edited entry's
     * date, and can be changed again by the date picker.
     */
    private long entryDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_entry_transaction);

        readIntentExtras(getIntent());
        init();
        hideAds();
    }

    @Override
    public void refreshContent() {

    }

    private void readIntentExtras(Intent intent) {
        transactionBase = (TransactionBase) intent.getSerializableExtra("TransactionResponse");
        transactionDetail = (TransactionResponse) intent.getSerializableExtra("TransactionDetailResponse");
        // Without extras the entry is "you got" (type 1) at position -1, and -1 marks a new entry
        // in the result.
        type = intent.getIntExtra("type", 1);
        position = intent.getIntExtra("position", -1);
        if (transactionDetail != null) {
            // An edited entry keeps its own direction: its stored amount is signed, negative for
            // money given.
            type = CommonUtils.isNegative(transactionDetail.getAmount()) ? -1 : 1;
        }
    }

    private void init() {
        amountInput = findViewById(R.id.edtAmount);
        remarksInput = findViewById(R.id.edtRemarks);
        dateText = findViewById(R.id.tvDate);
        amountErrorText = findViewById(R.id.tvErrorAmount);

        // A blank or missing contact name falls back to the mobile number in the title.
        String name = (transactionBase.getName() != null && transactionBase.getName().trim().length() > 0)
                ? transactionBase.getName() : transactionBase.getToMobile();
        setToolbarTitle(getString(type == 1 ? R.string.you_got_from : R.string.you_gave_to, name));

        entryDate = Calendar.getInstance().getTimeInMillis();
        if (transactionDetail != null) {
            // Only the magnitude is shown, and the sign lives in type: a stored -500 shows as 500
            // with type -1.
            amountInput.setText("" + CommonUtils.toAbsoluteLong(transactionDetail.getAmount()));
            // The cursor is placed after the prefilled amount.
            amountInput.setSelection(amountInput.getText().length());
            remarksInput.setText(transactionDetail.getRemarks());
            entryDate = transactionDetail.getTransactionDate();
        }
        dateText.setText(DateUtils.formatDate(entryDate));

        // Green is used for money got (type 1) and red for money given (type -1), on both the
        // amount and the bottom button.
        int color = CommonUtils.getColorCompat(context, type == 1 ? R.color.credit_green : R.color.credit_red);
        amountInput.setTextColor(color);
        getBottomButton().setBackgroundColor(color);
        setBottomButton(getString(transactionDetail != null ? R.string.update : R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEntry();
            }
        });
    }

    public void onSelectDateClickListener(View view) {
        // The picker always opens on today, not on the entry's current date. Its maximum date is
        // today, so no future date can be picked.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // Only the date fields are set, so the chosen day keeps the current time of day in
                // its milliseconds.
                cal.set(year, monthOfYear, dayOfMonth);
                entryDate = cal.getTimeInMillis();
                dateText.setText(DateUtils.formatDate(entryDate));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    private void saveEntry() {
        String amtStr = amountInput.getText().toString().trim();
        // The amount is parsed before validation; the empty check runs first, and !(amount > 0)
        // then rejects zero, negative amounts and NaN.
        final double amount = CommonUtils.parseStringToDouble(amtStr);
        final String remarks = remarksInput.getText().toString().trim();

        // For example, an empty field asks for some amount, while "0" or "-5" asks for a valid
        // amount.
        if (TextUtils.isEmpty(amtStr)) {
            amountErrorText.setVisibility(View.VISIBLE);
            amountErrorText.setText(getString(R.string.please_enter_some_amount));
            return;
        } else if (!(amount > 0)) {
            amountErrorText.setVisibility(View.VISIBLE);
            amountErrorText.setText(getString(R.string.please_enter_a_valid_amount));
            return;
        }
        amountErrorText.setVisibility(View.INVISIBLE);

        // The old entry is taken out and the new signed amount added. Editing a -300 entry to 500
        // given, on a balance of 1000, gives 1000 + 300 - 500 = 800. A new entry of 200 got on
        // 1000 gives 1200.
        final double newBalance = transactionBase.getAmount()
                - (transactionDetail != null ? transactionDetail.getAmount() : 0) + amount * type;

        TransactionRequest request = new TransactionRequest();
        LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> call;
        // Only a new entry carries a notification message; an update sends the edited fields
        // without one.
        if (transactionDetail != null) {
            request.editTransactionRequest(transactionDetail.getTransactionId(), transactionBase.getName(),
                    transactionBase.getToMobile(), remarks, type, entryDate, amount);
            call = new TransactionRepository().editTransaction(request);
        } else {
            // The contact reads the entry from their side: money I got is money they gave.
            String myName = SavedUserDetails.getInstance().getFullName();
            String amountText = CommonUtils.formatRupee(amount);
            String balanceText = CommonUtils.formatRupee(newBalance);
            String[] notification = type == 1
                    ? LangUtils.buildCreditGivenNotification(myName, amountText, balanceText)
                    : LangUtils.buildCreditReceivedNotification(myName, amountText, balanceText);
            String notificationMsg = CommonUtils.createNotificationMessage(notification[0], notification[1],
                    "", "", "", SavedUserDetails.getInstance().getUid(), "creditDiary", "");
            request.addTransactionRequest(transactionBase.getName(), transactionBase.getToMobile(), remarks,
                    type, entryDate, amount, notificationMsg);
            call = new TransactionRepository().addTransaction(request);
        }

        // The observer is bound to this activity's lifecycle, so LiveData stops delivering to it
        // once the activity is destroyed.
        call.observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        showProgress();
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> result) {
                        hideProgress();
                        // Any other return code only hides progress; the form stays open with its
                        // input.
                        if (result.data.getReturnCode() == 1) {
                            // An edit keeps its own id; a new entry's id is the first returned
                            // tag's value, parsed as a long.
                            long id = transactionDetail != null ? transactionDetail.getTransactionId()
                                    : Long.parseLong(result.data.getData().get(0).getValue());
                            // The signed amount is returned, so 500 given is recorded as -500.
                            finishWithEntry(id, amount * type, remarks, newBalance);
                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
                        hideProgress();
                        CommonUtils.handleApiFailure(error, context, null);
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                        DialogUtils.showNetworkErrorDialog(NewEntryTransactionActivity.this, getSupportFragmentManager(), "NewEntryTransactionActivity", 0);
                    }
                });
            }
        });
    }

    /**
     * Moves the contact's balance in the home totals the way TransactionsActivity does on delete,
     * and returns result 12.
     */
    private void finishWithEntry(long id, double signedAmount, String remarks, double newBalance) {
        // The old balance leaves the total its sign put it in, and the new balance joins the total
        // its own sign picks. With toPay 5000, toReceive -2000 and an old balance of 1000, toPay
        // drops to 4000. A new balance of -300 then makes toReceive -2300.
        double toPay = HomeActivity.toPayTotal, toReceive = HomeActivity.toReceiveTotal;
        if (!CommonUtils.isNegative(transactionBase.getAmount())) {
            toPay -= transactionBase.getAmount();
        } else {
            toReceive -= transactionBase.getAmount();
        }
        if (!CommonUtils.isNegative(newBalance)) {
            HomeActivity.toPayTotal = toPay + newBalance;
            HomeActivity.toReceiveTotal = toReceive;
        } else {
            HomeActivity.toReceiveTotal = toReceive + newBalance;
            HomeActivity.toPayTotal = toPay;
        }
        // The summary is given the new balance, so the caller receives the contact's updated
        // balance in the result.
        transactionBase.setAmount(newBalance);

        // An edit updates the same entry object it was given; only a new entry builds a fresh one.
        TransactionResponse entry = transactionDetail != null ? transactionDetail : new TransactionResponse();
        entry.setTransactionId(id);
        entry.setTransactionDate(entryDate);
        entry.setRemarks(remarks);
        entry.setAmount(signedAmount);
        entry.setToMobile(transactionBase.getToMobile());
        // A new entry is marked as started by this user's mobile number and as unverified ("0").
        if (transactionDetail == null) {
            entry.setInitBy(SavedUserDetails.getInstance().getMobileNo());
            entry.setVerified("0");
        }

        Intent intent = new Intent();
        intent.putExtra("TransactionResponse", transactionBase);
        intent.putExtra("TransactionDetailResponse", entry);
        // The position is -1 for a new entry, and for an edit it is the position the caller passed
        // in.
        intent.putExtra("position", position);
        setResult(12, intent);
        finish();
    }
}
