/*
 * Shows one list of amounts per category, either income or expense depending on the type argument,
 * loaded from an ExpenseViewModel and patched as the user adds or edits entries. Arguments are
 * read in onCreate, the view and adapter are built in onViewCreated, and loading starts right
 * after, with the progress dialog and the no-data text switching around the response. Each
 * category row gets a label and an icon name resolved from string resources keyed by the category.
 * updateExpense patches the shown list or appends a new category without reloading.
 */
package com.braralor.marketyard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;

import app.adapter.ExpenseAdapter;
import app.ui.callback.LoadCallback;
import app.shared.common.viewmodel.ExpenseViewModel;

import java.util.ArrayList;

public class ExpenseFragment extends Fragment {
    /**
     * Activity captured in onCreate; used for resources, dialogs and the adapter.
     */
    private Context context;
    /**
     * 1 selects income texts; other values fall back to expense. Missing arguments leave it 0, and
     * a bundle without the key gives -1.
     */
    private int expenseType;
    private ExpenseAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noDataText;
    private ArrayList<CategoryAmountModel> expenses;
    /**
     * Handed to the adapter at construction, so setListener must run before onViewCreated or the
     * adapter keeps a null listener.
     */
    private ExpenseAdapter.ExpenseClickListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle bundle = getArguments();
        if (null != bundle) {
            expenseType = bundle.getInt("expense_type", -1);
        }
    }

    /**
     * The type travels in the arguments bundle, so it is restored along with the fragment.
     */
    public static ExpenseFragment newInstance(int type) {
        ExpenseFragment f = new ExpenseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("expense_type", type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expense, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        noDataText = view.findViewById(R.id.tvNoDataFound);
        recyclerView = view.findViewById(R.id.rvExpense);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExpenseAdapter(context, expenseType, listener);
        recyclerView.setAdapter(adapter);

        if (expenseType == 1)
            noDataText.setText(R.string.please_add_income);
        else
            noDataText.setText(R.string.please_add_expense);


        loadExpenses();
    }

    private void loadExpenses() {
        // The view model is scoped to this fragment and the observer to its lifecycle, so each new
        // emission for this type reruns the callback below while the fragment lives.
        ExpenseViewModel expenseViewModel = ViewModelProviders.of(this).get(ExpenseViewModel.class);
        expenseViewModel.getExpenses(expenseType).observe(this, new Observer<ApiResponseModel<BaseResponse<CategoryAmountModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<CategoryAmountModel>> response) {

                ApiResponseHandler.handleResponse(response, new LoadCallback<ApiResponseModel<BaseResponse<CategoryAmountModel>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<CategoryAmountModel>> model) {
                        BaseResponse<CategoryAmountModel> response = model.data;
                        // Return code 1 means data is present; any other code shows the no-data
                        // text instead of the list.
                        if (response.getReturnCode() == 1) {
                            noDataText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            expenses = response.getData();
                            for (int i = 0; i < expenses.size(); i++) {
                                // Label and icon come from resources named after the category; for
                                // example category 4 resolves "expense_id_4" and
                                // "icon_expense_id_4".
                                expenses.get(i).setSubcategory(UnitOfMeasurementUtils.getStringByName(context, "expense_id_" + expenses.get(i).getCategory()));
                                expenses.get(i).setNote(UnitOfMeasurementUtils.getStringByName(context, "icon_expense_id_" + expenses.get(i).getCategory()));
                            }
                            adapter.setExpenses(expenses);

                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        // The progress dialog is hidden on both success branches and on failure;
                        // onFinish does nothing.
                        DialogUtils.hideProgress();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<CategoryAmountModel>> apiResponseModel) {
                        DialogUtils.hideProgress();
                        CommonUtils.handleApiFailure(apiResponseModel, context, null);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    public void setListener(ExpenseAdapter.ExpenseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by category, ignoring case, and changes only the first match. With isUpdate the
     * stored amount is replaced by the incoming one; otherwise it becomes the stored amount plus
     * the incoming one, and only that row is redrawn.
     */
    public void updateExpense(boolean isUpdate, CategoryAmountModel model) {
        boolean isFound = false;
        if (expenses != null) {
            for (int i = 0; i < expenses.size(); i++) {
                if (expenses.get(i).getCategory().equalsIgnoreCase(model.getCategory())) {
                    isFound = true;
                    if (isUpdate) expenses.get(i).setAmount(model.getAmount());
                    else
                        expenses.get(i).setAmount(expenses.get(i).getAmount() + model.getAmount());
                    adapter.replaceExpense(i, expenses.get(i));
                    break;
                }
            }
        }

        // A new category gets its label and icon resolved the same way as loaded rows. If nothing
        // was loaded yet, the list is created and shown in place of the no-data text; otherwise
        // the adapter appends the row.
        if (!isFound) {
            model.setSubcategory(UnitOfMeasurementUtils.getStringByName(context, "expense_id_" + model.getCategory()));
            model.setNote(UnitOfMeasurementUtils.getStringByName(context, "icon_expense_id_" + model.getCategory()));
            if (expenses == null) {
                expenses = new ArrayList<>();
                expenses.add(model);
                adapter.setExpenses(expenses);
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                adapter.addExpense(model);
            }
        }
    }
}
