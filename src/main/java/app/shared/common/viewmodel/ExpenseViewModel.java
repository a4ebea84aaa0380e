/*
 * Routes income and expense reads and writes to ExpenseRepository's static calls. Balance reads go
 * to a TransactionRepository instance held by the ViewModel. Every method returns the repository's
 * LiveData unchanged, so each call is a fresh request that the caller must observe.
 */
package app.shared.common.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.IncomeExpenseModel;

import app.data.call.ExpenseRepository;
import app.data.call.TransactionRepository;

/**
 * Hands the income/expense screens' calls on to {@link ExpenseRepository}; the home screen also
 * reads the diary balances through it, from {@link TransactionRepository}.
 */
public class ExpenseViewModel extends ViewModel {

    private final TransactionRepository transactionRepository = new TransactionRepository();

    /**
     * Reads the overall income and expense totals through getTotalExpense.
     */
    public LiveData<ApiResponseModel<BaseResponse<IncomeExpenseModel>>> getIncomeExpenseSummary() {
        return ExpenseRepository.getTotalExpense();
    }

    public LiveData<ApiResponseModel<BaseResponse<CategoryAmountModel>>> getExpenses(int expenseType) {
        return ExpenseRepository.getExpense(expenseType);
    }

    /**
     * The category, amount, remarks and date are passed through unchanged; the date is a long
     * value.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> addTransaction(int expenseType, String category, double amount, String remarks, long expenseDate) {
        return ExpenseRepository.addExpense(expenseType, category, amount, remarks, expenseDate);
    }

    /**
     * Matches addTransaction plus the id of the entry being changed.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> updateTransaction(String id, int expenseType, String category, double amount, String remarks, long expenseDate) {
        return ExpenseRepository.updateExpense(id, expenseType, category, amount, remarks, expenseDate);
    }

    /**
     * Reuses getAllTransactions, so the balances arrive as TransactionBase pages sized by
     * fetchCount and fetchSize.
     */
    public LiveData<ApiResponseModel<BaseResponse<TransactionBase>>> getBalances(int level, String fetchCount, String fetchSize) {
        return transactionRepository.getAllTransactions(level, fetchCount, fetchSize);
    }
}
