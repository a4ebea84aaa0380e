/*
 * Shows the user's transactions per contact and the totals to receive and to pay, but only after
 * contact-read permission is settled. Control runs from checkContactsPermission to loadBalances to
 * loadTransactions. The first request fills the static totals in HomeActivity, and on success or
 * failure it hands off to the second request, which fills the list or shows an empty state.
 * Picking a contact from the system picker leads to addOrSelectContact, which reuses the row for
 * that number or appends one, then opens the transaction screen for it. The transactions field is
 * the list that click positions index into, so it is swapped when fresh rows arrive.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.AppLogger;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.PermissionsUtils;

import app.adapter.TransactionAdapter;
import app.contacts.CacheManager;
import app.shared.common.viewmodel.TransactionViewModel;
import app.ui.callback.LoadCallback;

import java.util.ArrayList;

public class AllTransactionActivity extends BaseActivity {

    /**
     * Request code handed to the permission helper for the contacts request. The settings dialog
     * uses a separate code, 213, which onActivityResult watches for.
     */
    private static int contactPermissionRequestCode = 101;
    private final String logTag = AllTransactionActivity.class.getCanonicalName();
    private RecyclerView transactionList;
    private TextView receivableText, toPayText, noDataText,
            addContactText, refreshText;
    private TransactionAdapter transactionAdapter;
    /**
     * Starts as the empty list given to the adapter. setDataToView replaces it with each non-empty
     * server list, and addOrSelectContact appends to it, so positions from the adapter index into
     * this list.
     */
    private ArrayList<TransactionBase> transactions;

    private PermissionsUtils permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transaction);

        init();

        // The helper must exist before checkContactsPermission runs just below. init() only wires
        // the refresh click to it, which cannot fire before onCreate returns.
        permissionHelper = new PermissionsUtils();

        checkContactsPermission();

        hideAds();
    }

    /**
     * Fetches the summary first. Only a return code of 1 updates the totals, but success and
     * failure both chain into loadTransactions, so the list loads even when the totals do not.
     */
    private void loadBalances() {
        ViewModelProviders.of(this)
                .get(TransactionViewModel.class)
                .getTransactions(1, "1", "1000")
                .observe(this, new Observer<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<TransactionBase>> response) {

                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<TransactionBase>> result) {
                                // The first element carries the overall totals: debt becomes the
                                // amount to receive and credit the amount to pay. They are stored
                                // statically on HomeActivity, so showBalances reads them from
                                // there.
                                if (result.data.getReturnCode() == 1) {
                                    TransactionBase base = result.data.getData().get(0);
                                    HomeActivity.toReceiveTotal = base.getDebt();
                                    HomeActivity.toPayTotal = base.getCredit();

                                    showBalances();
                                }

                                loadTransactions();
                            }

                            @Override
                            public void onStart() {
                                // This progress dialog is not hidden here. loadTransactions hides
                                // it once the second request ends, so the spinner spans both
                                // calls.
                                DialogUtils.showProgress(context);
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<TransactionBase>> result) {
                                loadTransactions();
                            }

                            @Override
                            public void onFinish() {
                                showRefreshScreen();
                            }
                        });
                    }
                });
    }

    /**
     * Reads the shared static totals rather than any response, so it shows whatever HomeActivity
     * last held, including before the first load.
     */
    private void showBalances() {
        receivableText.setText(CommonUtils.formatRupee(HomeActivity.toReceiveTotal));
        toPayText.setText(CommonUtils.formatRupee(HomeActivity.toPayTotal));
    }

    private void init() {
        transactionList = findViewById(R.id.recyclerTransaction);
        transactionList.setLayoutManager(new LinearLayoutManager(context));
        receivableText = findViewById(R.id.tvReceivable);
        toPayText = findViewById(R.id.tvToPay);
        noDataText = findViewById(R.id.tvNoDataFound);
        addContactText = findViewById(R.id.ftvAddContact);
        refreshText = findViewById(R.id.tvRefresh);

        addContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContactsPermission();
            }
        });

        // Fills the totals from the static values straight away, so the header is not blank while
        // the permission check and requests run.
        showBalances();
        transactions = new ArrayList<TransactionBase>();

        transactionAdapter = new TransactionAdapter(AllTransactionActivity.this, transactions);
        transactionAdapter.setListener(new TransactionAdapter.TransactionListener() {
            @Override
            public void onTransactionClick(int position) {
                // Opens the detail screen for the tapped entry with its list position. The other
                // arguments are passed as fixed values.
                IntentUtils.goToTransactionsActivity(AllTransactionActivity.this, null,
                        transactions.get(position),
                        position,
                        "",
                        0.0);
            }

            @Override
            public void onAddContactClick() {
                pickContact();
            }
        });
        transactionList.setAdapter(transactionAdapter);
    }

    private void checkContactsPermission() {
        // A false return means no prompt is pending, and balances load at once below. Otherwise
        // loading waits for the callback: granted loads, permanent denial opens settings with code
        // 213, and any other denial closes this screen.
        boolean checkPermission = permissionHelper.askForPermissions(AllTransactionActivity.this,
                new PermissionsUtils.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(boolean granted, String[] permission) {
                        AppLogger.log(logTag, "onPermissionGranted >> " + granted);
                        if (granted) {
                            loadBalances();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                        AppLogger.log(logTag, "onPermissionDenied >> ");

                        if (permanentlyDeniedPermissions.length > 0) {
                            permissionHelper.showPermissionSettingsDialog(AllTransactionActivity.this, 213);
                        } else {
                            finish();
                        }
                    }
                },
                new String[]{"android.permission.READ_CONTACTS"},
                contactPermissionRequestCode,
                true,
                getString(R.string.contact_access_title),
                getString(R.string.contact_access_desc));

        AppLogger.log(logTag, "checkPhonePermission >> " + checkPermission);

        if (!checkPermission) {
            loadBalances();
        }

    }

    /**
     * Request code 1 routes the picked phone entry to the contact branch of onActivityResult.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Empty-state path: with any return code other than 1, the list is hidden and the add-contact
     * label pulses. addOrSelectContact clears that animation once a contact is chosen.
     */
    private void loadTransactions() {
        ViewModelProviders.of(this)
                .get(TransactionViewModel.class)
                .getTransactions(2, "1", "1000")
                .observe(this, new Observer<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                    @Override
                    public void onChanged(ApiResponseModel<BaseResponse<TransactionBase>> response) {
                        ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TransactionBase>>>() {
                            @Override
                            public void onSuccess(ApiResponseModel<BaseResponse<TransactionBase>> result) {
                                if (result.data.getReturnCode() == 1) {
                                    noDataText.setVisibility(View.GONE);
                                    transactionList.setVisibility(View.VISIBLE);
                                    setDataToView(result.data.getData());
                                } else {
                                    noDataText.setVisibility(View.VISIBLE);
                                    transactionList.setVisibility(View.GONE);
                                    Animation zoomInZoomOutAnimation = AnimationUtils.loadAnimation(
                                            context,
                                            R.anim.continuous_zoomin_zoomout);
                                    addContactText.startAnimation(zoomInZoomOutAnimation);
                                }
                                DialogUtils.hideProgress();
                            }

                            @Override
                            public void onFailure(ApiResponseModel<BaseResponse<TransactionBase>> result) {
                                DialogUtils.hideProgress();
                                CommonUtils.handleApiFailure(result, context, null);
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish() {
                                showRefreshScreen();
                            }
                        });
                    }
                });
    }

    @Override
    public void refreshContent() {
        checkContactsPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The extras carry an updated transaction and its position, which defaults to -1 when
        // absent. The adapter applies that row's new amount, and the header is redrawn from the
        // static totals.
        if (requestCode == 111 && resultCode == 222) {
            TransactionBase dbTransaction = (TransactionBase) data.getSerializableExtra("transactionResponse");
            int position = data.getIntExtra("transactionResponsePosition", -1);
            transactionAdapter.updateTransactionAmount(dbTransaction, position);
            showBalances();
        } else if (requestCode == 213) {
            checkContactsPermission();
        } else if (requestCode == 1 && data != null) {
            // Keeps only email and phone data rows for contacts that have a phone number. The MIME
            // type arguments are bound in the order of the two placeholders.
            String query = ContactsContract.Data.MIMETYPE + " in (?, ?) AND " + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = '1'";
            String[] projection = {
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.STARRED,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.Contacts.Data.DATA1,
                    ContactsContract.Contacts.Data.DATA2,
            };
            String[] selectionArguments;
            String sortBy;

            selectionArguments = new String[]{
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            };
            sortBy = ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;

            String name = "";
            String mobile = "";

            Cursor cursor = getContentResolver().query(data.getData(), projection, query, selectionArguments, sortBy);
            // "data1" is the DATA1 column in the projection. On phone rows it holds the number.
            int numberIndex = cursor.getColumnIndex("data1");

            // Every row overwrites name and mobile, so the last row in alternative sort-key order
            // wins. If there are no rows, both stay "" and nothing further happens.
            while (cursor.moveToNext()) {
                mobile = cursor.getString(numberIndex);
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                AppLogger.log(logTag, "ActivityResult >> Name " + name);
                AppLogger.log(logTag, "ActivityResult >> Mobile " + mobile);
            }
            cursor.close();

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile)) {
                // normalizeMobileNumber returns "" for numbers that do not start with 6-9 after
                // trimming. That case falls to the dialog, whose OK button reopens the picker.
                mobile = normalizeMobileNumber(mobile);
                if (mobile != null && mobile.trim().length() > 0) {
                    addOrSelectContact(name, mobile);
                } else {
                    DialogModel model = new DialogModel("",
                            getResources().getString(R.string.please_select_valid_mobile_number),
                            getString(R.string.ok),
                            "");
                    DialogUtils.buildAlertDialog(context, model,
                            null,
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onPositive() {
                                    pickContact();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission callbacks registered in checkContactsPermission are only reached through
        // this hand-off to the helper.
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private void addOrSelectContact(String name, String mobile) {
        // Matches on the mobile number, ignoring case, and stops at the first hit. Rows whose
        // number is null never match, because the call is made on the picked number.
        int position = -1;
        for (int i = 0; i < transactions.size(); i++) {
            if (mobile.equalsIgnoreCase(transactions.get(i).getToMobile())) {
                position = i;
                break;
            }
        }

        // No existing row for the number: a new entry holding only name and mobile is appended.
        // Its position is the new last index, for example 3 in a list that held three rows. The
        // list is revealed in case the empty state was showing.
        if (position == -1) {
            TransactionBase addTransaction = new TransactionBase();
            addTransaction.setName(name);
            addTransaction.setToMobile(mobile);
            transactions.add(addTransaction);
            position = transactions.size() - 1;
            transactionList.getAdapter().notifyDataSetChanged();

            noDataText.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }

        addContactText.clearAnimation();

        // Scrolls to the reused or new row, then opens its detail screen with the same position,
        // so a later update for that position can find the row.
        transactionList.smoothScrollToPosition(position);

        IntentUtils.goToTransactionsActivity(AllTransactionActivity.this, null,
                transactions.get(position),
                position,
                "",
                0.0);
    }

    private void setDataToView(ArrayList<TransactionBase> addTransaction) {
        AppLogger.log(logTag, "setDataToView >> Task started");
        // An empty list changes nothing, so the adapter keeps its earlier rows even though
        // loadTransactions has just made the list visible.
        if (addTransaction.size() > 0) {
            AppLogger.log(logTag, "setDataToView >> Task complete");
            // Names are resolved before the adapter gets the list, so rows show the cached contact
            // name. The field is then pointed at the same list so that click positions line up
            // with it.
            resolveContactNames(addTransaction);
            transactionAdapter.setTransactions(addTransaction);
            transactions = addTransaction;
            DialogUtils.hideProgress();
        }
    }

    private void resolveContactNames(ArrayList<TransactionBase> addTransaction) {
        for (TransactionBase base : addTransaction) {
            // Overwrites any server-supplied name with the cached name looked up by mobile number,
            // whatever that lookup returns.
            base.setName(CacheManager.getInstance().getContactName(base.getToMobile()));
        }
    }

    // Strips formatting, keeps the last 10 digits and returns "" unless it starts with 6-9
    private String normalizeMobileNumber(String mobile) {
        // Example: "+91 99999-00000" loses spaces, plus and hyphens to become "919999900000". That
        // is 12 digits, so the last 10, "9999900000", are kept, and since they start with 9 they
        // are returned.
        mobile = mobile.replace(" ", "");
        mobile = mobile.replace("+", "");
        mobile = mobile.replace("-", "");

        // Numbers of 10 digits or fewer are kept whole. "12345" stays five digits and then fails
        // the leading-digit check below.
        if (mobile.length() > 10)
            mobile = mobile.substring(mobile.length() - 10, mobile.length());

        // Only the first character is checked. Other characters, such as brackets or dots, are
        // neither removed nor rejected.
        if (!mobile.startsWith("6") && !mobile.startsWith("7") && !mobile.startsWith("8") && !mobile.startsWith("9")) {
            return "";
        }
        return mobile;
    }
}
