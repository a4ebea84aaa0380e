/*
 * loadExpenses fetches entries of one category a page at a time from ExpenseRepository and appends
 * them to the expenses list the adapter shows. page and hasMorePages drive the scroll listener
 * that asks for the next page. An edit remembers the row and its old amount for onActivityResult.
 * A delete is confirmed, sent, and then subtracted from the category total and from HomeActivity's
 * static totals. updateTotal refreshes the header and sets the result each time the category total
 * moves.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;

import app.adapter.ExpenseDetailAdapter;
import app.data.call.ExpenseRepository;
import app.ui.callback.LoadCallback;

import java.util.ArrayList;

/**
 * The entries of one income or expense category, newest first and 20 to a page, with edit and
 * delete. Returns RESULT_OK with the category and its new total whenever the total changes.
 */
public class ExpenseDetailActivity extends BaseActivity implements ExpenseDetailAdapter.ExpenseDetailActionListener {

    private final String logTag = "ExpenseDetailActivity";
    private int expenseType;
    private String expenseCategory;
    private double categoryTotal;

    private RecyclerView expenseRecycler;
    private TextView totalText, noDataText;
    private ExpenseDetailAdapter adapter;
    private ArrayList<TransactionModel> expenses = new ArrayList<>();

    /**
     * The page number the next loadExpenses call requests; it starts at 1 and only increases.
     */
    private int page = 1;
    /**
     * Doubles as a guard: it is false while a load is in flight, so scrolling cannot start a
     * second one.
     */
    private boolean hasMorePages = true;
    /**
     * -1 means no edit is waiting for its result.
     */
    private int editPosition = -1;
    /**
     * The amount the entry had before the edit, kept so the total can be moved by the difference.
     */
    private double editAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);

        // A missing extra defaults to type 1 and a total of 0.
        expenseType = getIntent().getIntExtra("expense_type", 1);
        expenseCategory = getIntent().getStringExtra("expense_cat");
        categoryTotal = getIntent().getDoubleExtra("expense_amount", 0);

        // The title comes from the string resource named "expense_id_" plus the category.
        setToolbarTitle(UnitOfMeasurementUtils.getStringByName(context, "expense_id_" + expenseCategory));
        init();
        loadExpenses();
        hideAds();
    }

    @Override
    public void refreshContent() {
        loadExpenses();
    }

    private void init() {
        expenseRecycler = findViewById(R.id.rvExpenseDetail);
        totalText = findViewById(R.id.tvTotal);
        noDataText = findViewById(R.id.tvNoDataFound);
        showTotal();

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        expenseRecycler.setLayoutManager(layoutManager);
        adapter = new ExpenseDetailAdapter(context, expenseType, this);
        adapter.setExpenses(expenses);
        expenseRecycler.setAdapter(adapter);

        // Loads the next page when the last loaded row comes into view
        expenseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count, and only once the last loaded row is visible.
                // Clearing the flag before loading stops further scroll events from starting
                // overlapping requests until a response sets it again.
                if (dy > 0 && hasMorePages
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    hasMorePages = false;
                    loadExpenses();
                }
            }
        });
    }

    private void showTotal() {
        totalText.setText(getString(expenseType == 1 ? R.string.income_something : R.string.expense_something,
                CommonUtils.formatRupee(categoryTotal)));
        totalText.setTextColor(CommonUtils.getColorCompat(context, expenseType == 1 ? R.color.expense_green : R.color.expense_red));
    }

    private void loadExpenses() {
        // Each call observes a new LiveData bound to this activity's lifecycle.
        ExpenseRepository.getExpenseDetail(expenseType, expenseCategory, page).observe(this, new Observer<ApiResponseModel<BaseResponse<TransactionModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<TransactionModel>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<TransactionModel>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<TransactionModel>> result) {
                        DialogUtils.hideProgress();
                        if (result.data.getReturnCode() == 1) {
                            // A full page of 20 means more may follow
                            hasMorePages = result.data.getData().size() == 20;
                            if (hasMorePages) {
                                // For example, 20 rows returned on page 1 moves page to 2. Seven
                                // rows returned leaves page at 1 and stops further loads.
                                page++;
                            }
                            // Rows are appended to what is already loaded, not swapped for it.
                            expenses.addAll(result.data.getData());
                            adapter.setExpenses(expenses);
                        }
                        // The empty state is checked even when the return code is not 1.
                        showEmptyState();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<TransactionModel>> error) {
                        DialogUtils.hideProgress();
                        // Re-enabling the flag lets the next downward scroll retry the same page.
                        hasMorePages = true;
                        CommonUtils.handleApiFailure(error, context, null);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtils.hideProgress();
                        hasMorePages = true;
                        // The refresh screen appears only when nothing has been paged in yet.
                        if (page == 1) {
                            showRefreshScreen();
                        }
                    }
                });
            }
        });
    }

    private void showEmptyState() {
        noDataText.setVisibility(expenses.isEmpty() ? View.VISIBLE : View.GONE);
        expenseRecycler.setVisibility(expenses.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEdit(int position) {
        editPosition = position;
        // The old amount must be captured now, because onActivityResult only receives the edited
        // entry.
        editAmount = expenses.get(position).getAmount();
        IntentUtils.goToAddEditExpenseActivity(this, null, expenseType, expenseCategory, expenses.get(position), false);
    }

    @Override
    public void onDelete(final int position) {
        // The confirmation message shows the amount of the entry being deleted.
        DialogModel dialogModel = new DialogModel("", getString(R.string.delete_dialog,
                CommonUtils.formatRupee(expenses.get(position).getAmount())), getString(R.string.Delete), "");
        DialogUtils.buildAlertDialog(context, dialogModel, null, new DialogUtils.DialogCallback() {
            @Override
            public void onPositive() {
                deleteExpense(position);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    private void deleteExpense(final int position) {
        // The entry is read before the request, so its amount is still available after its row has
        // been removed.
        final TransactionModel expense = expenses.get(position);
        ExpenseRepository.deleteExpense(expense.getTransactionId()).observe(this, new Observer<ApiResponseModel<BaseResponse<ResponseTag>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<ResponseTag>> response) {
                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<ResponseTag>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<ResponseTag>> result) {
                        DialogUtils.hideProgress();
                        if (result.data.getReturnCode() == 1) {
                            adapter.removeExpenseAt(position);
                            if (expenseType == 1) {
                                // Type 1 entries count toward HomeActivity's static incomeTotal
                                // and all others toward expenseTotal. Both are adjusted here so
                                // the home screen matches without reloading.
                                HomeActivity.incomeTotal -= expense.getAmount();
                            } else {
                                HomeActivity.expenseTotal -= expense.getAmount();
                            }
                            // For example, a category total of 500 with an entry of 120 deleted
                            // becomes 380.
                            updateTotal(categoryTotal - expense.getAmount());
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<ResponseTag>> error) {
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(error, context, null);
                    }

                    @Override
                    public void onFinish() {
                        DialogUtils.hideProgress();
                        // This path also shows the network error dialog, tagged with logTag.
                        DialogUtils.showNetworkErrorDialog(ExpenseDetailActivity.this, getSupportFragmentManager(), logTag, 0);
                    }
                });
            }
        });
    }

    /**
     * The result is set on every change, so whatever total was set last goes back to the caller
     * when this screen closes.
     */
    private void updateTotal(double total) {
        categoryTotal = total;
        showTotal();
        Intent intent = new Intent();
        intent.putExtra("expense_cat", expenseCategory);
        intent.putExtra("expense_amount", categoryTotal);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddEditExpenseActivity hands back the edited entry; the home totals it has already moved
        if (requestCode == 11 && resultCode == 12 && editPosition >= 0) {
            // The result is applied only for request code 11 and result code 12, and only while
            // onEdit has set editPosition.
            TransactionModel edited = (TransactionModel) data.getSerializableExtra("expense_model");
            adapter.replaceExpense(editPosition, edited);
            // For example, a total of 500 with an entry edited from 120 to 150 becomes 500 − 120 +
            // 150 = 530.
            updateTotal(categoryTotal - editAmount + edited.getAmount());
            // Cleared so a later result without a new edit is ignored.
            editPosition = -1;
        }
    }
}
