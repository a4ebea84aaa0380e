/*
 * Sends the credit diary's list, one-to-one, delete and verify calls to a TransactionRepository
 * held by this ViewModel. The income summary is read through ExpenseRepository's static call
 * instead. Each method returns the repository's LiveData unchanged, so every call is a new
 * request.
 */
package app.shared.common.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.model.IncomeExpenseModel;

import app.data.call.ExpenseRepository;
import app.data.call.TransactionRepository;

/**
 * Hands the credit diary's calls on to {@link TransactionRepository}; the home screen also reads
 * the income summary through it, from {@link ExpenseRepository}.
 */
public class TransactionViewModel extends ViewModel {

    private final TransactionRepository repository = new TransactionRepository();

    /**
     * getTransactions and getMyTransactions send the same getAllTransactions request with the same
     * arguments.
     */
    public LiveData<ApiResponseModel<BaseResponse<TransactionBase>>> getTransactions(int level, String fetchCount, String fetchSize) {
        return repository.getAllTransactions(level, fetchCount, fetchSize);
    }

    public LiveData<ApiResponseModel<BaseResponse<TransactionBase>>> getMyTransactions(int level, String fetchCount, String fetchSize) {
        return repository.getAllTransactions(level, fetchCount, fetchSize);
    }

    /**
     * Narrows the list to transactions with one mobile number, paged by fetchCount and fetchSize.
     */
    public LiveData<ApiResponseModel<BaseResponse<TransactionResponse>>> fetchTransactions(int level, String toMobile, String fetchCount, String fetchSize) {
        return repository.getOneToOneTransactions(level, toMobile, fetchCount, fetchSize);
    }

    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> deleteTransaction(String transactionId) {
        return repository.deleteTransaction(transactionId);
    }

    /**
     * Verifies a single transaction by its id, like deleteTransaction does.
     */
    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> verifyTransaction(String transactionId) {
        return repository.verifyTransaction(transactionId);
    }

    /**
     * Uses the same getTotalExpense call as ExpenseViewModel.getIncomeExpenseSummary.
     */
    public LiveData<ApiResponseModel<BaseResponse<IncomeExpenseModel>>> getIncomeSummary() {
        return ExpenseRepository.getTotalExpense();
    }
}
