/*
 * Builds the expense requests: a total, a per-category breakdown, a list of transactions, and
 * adding, updating and deleting one entry. Each request is a single-use NetworkBoundResource, and
 * the caller gets back its LiveData. Every method fills a HashMap body with its own keys, has
 * ApiRequestModel add auth parameters, binds the matching ApiService call and hands it to the
 * ApiClient singleton. Each anonymous subclass keeps the server reply in its own data field:
 * saveCallResult stores it and the next loadFromDb wraps it. Nothing is sent until the returned
 * LiveData gets an active observer.
 */
package app.data.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.IncomeExpenseModel;
import com.braralor.marketyard.model.TransactionModel;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

/**
 * All members are static, so callers need no instance, and each call creates a new resource, so
 * repeating a call sends a new request rather than reusing an earlier reply.
 */
public class ExpenseRepository {

    /**
     * Asks for the overall expense figure; the body carries only level 1 plus the auth parameters.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<IncomeExpenseModel>>> getTotalExpense() {

        // The name given here only labels this resource's log tag and the ApiRequestModel built
        // for it.
        return new NetworkBoundResource<BaseResponse<IncomeExpenseModel>, Void>("getTotalExpense") {

            // Has no initializer and is still null when the base constructor first calls
            // loadFromDb, so the first local value is null and the real reply appears only after
            // saveCallResult.
            BaseResponse<IncomeExpenseModel> data;

            // The base class calls this only when the reply's data is non-null, then calls
            // loadFromDb again, which picks up the value stored here.
            @Override
            protected void saveCallResult(BaseResponse<IncomeExpenseModel> responseData) {

                this.data = responseData;

            }

            // Always true, so with a network the base class goes to the server and without one it
            // reports failure; the stored value is never served on its own.
            @Override
            protected boolean shouldFetch(BaseResponse<IncomeExpenseModel> data) {

                return true;
            }

            // Puts the current data into the fresh MediatorLiveData the base class passes in and
            // returns that same object; setValue means this has to run on the main thread.
            @Override
            protected LiveData<BaseResponse<IncomeExpenseModel>> loadFromDb(MediatorLiveData<BaseResponse<IncomeExpenseModel>> MutableLiveData) {

                MutableLiveData.setValue(data);

                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<IncomeExpenseModel>> apiRequestModel, ApiCallback callback) {

                // Runs only after the first, null, local value has been observed and a network was
                // found.
                ApiClient apiClient = ApiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                // The three queries differ by this level key: 1 here with no other filter, 2 and 3
                // in the two methods below, each with more keys.
                body.put("level", 1);

                // Auth entries go into the same map before setCall builds the request from it.
                apiRequestModel.addAuthParams(body);

                // The prepared call is stored on the request model; execute then runs it and
                // reports to callback, which the base class turns into success or failure.
                apiRequestModel.setCall(apiClient.getApiService().getTotalExpense(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * Asks for the amounts of one expense type split by category: level 2 with the type filter.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<CategoryAmountModel>>> getExpense(int expenseType) {

        return new NetworkBoundResource<BaseResponse<CategoryAmountModel>, Void>("getExpense") {

            // Same role as in getTotalExpense: null until a reply with data is saved.
            BaseResponse<CategoryAmountModel> data;

            @Override
            protected void saveCallResult(BaseResponse<CategoryAmountModel> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<CategoryAmountModel> responseData) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<CategoryAmountModel>> loadFromDb(MediatorLiveData<BaseResponse<CategoryAmountModel>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<CategoryAmountModel>> apiRequestModel, ApiCallback callback) {

                ApiClient apiClient = ApiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                body.put("level", 2);
                // expenseType is captured from the argument and read only when createCall runs,
                // after the caller starts observing.
                body.put("type", expenseType);

                apiRequestModel.addAuthParams(body);

                apiRequestModel.setCall(apiClient.getApiService().getExpense(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * Asks for single transactions of one type and category; fetchsize stays fixed at 20 here and
     * only fetchcount comes from the caller.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<TransactionModel>>> getExpenseDetail(int expenseType, String category, int fetchCount) {

        return new NetworkBoundResource<BaseResponse<TransactionModel>, Void>("getExpenseDetail") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<TransactionModel> data;

            @Override
            protected void saveCallResult(BaseResponse<TransactionModel> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<TransactionModel> responseData) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<TransactionModel>> loadFromDb(MediatorLiveData<BaseResponse<TransactionModel>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<TransactionModel>> apiRequestModel, ApiCallback callback) {

                ApiClient apiClient = ApiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                body.put("level", 3);
                body.put("type", expenseType);
                // The key is spelled categ, as in the add and update bodies below.
                body.put("categ", category);
                // The sort value is sent as the string "2", while fetchsize and fetchcount are
                // sent as integers.
                body.put("sortbyorder", "2");
                body.put("fetchsize", 20);
                body.put("fetchcount", fetchCount);

                apiRequestModel.addAuthParams(body);

                apiRequestModel.setCall(apiClient.getApiService().getExpenseDetail(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * Creates one expense entry; the reply is a ResponseTag rather than a model.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> addExpense(int expenseTypr, String category, double amount, String remarks, long expenseDate) {

        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("addExpense") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<ResponseTag> data;

            @Override
            protected void saveCallResult(BaseResponse<ResponseTag> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<ResponseTag> responseData) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {

                ApiClient apiClient = ApiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                // No level key here, unlike the three queries; amount is sent as a double and
                // expenseDate as a long under xndt, in whatever unit the caller passes.
                body.put("type", expenseTypr);
                body.put("categ", category);
                body.put("amount", amount);
                body.put("remarks", remarks);
                body.put("xndt", expenseDate);

                apiRequestModel.addAuthParams(body);

                apiRequestModel.setCall(apiClient.getApiService().addExpense(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * Sends the same body as addExpense plus xid, the id of the entry to change.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> updateExpense(String id, int expenseTypr, String category, double amount, String remarks, long expenseDate) {

        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("updateExpense") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<ResponseTag> data;

            @Override
            protected void saveCallResult(BaseResponse<ResponseTag> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<ResponseTag> responseData) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {

                ApiClient apiClient = null;

                // getInstance is static, so calling it through the null local is resolved by type
                // and dereferences nothing; the result is the same singleton that
                // ApiClient.getInstance() returns elsewhere.
                apiClient = apiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                // The id is taken as a String and put in unchanged, with no blank check.
                body.put("xid", id);
                body.put("type", expenseTypr);
                body.put("categ", category);
                body.put("amount", amount);
                body.put("remarks", remarks);
                body.put("xndt", expenseDate);

                apiRequestModel.addAuthParams(body);

                apiRequestModel.setCall(apiClient.getApiService().updateExpense(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }

    /**
     * Sends only xid and the auth parameters; the reply is a ResponseTag.
     */
    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> deleteExpense(String id) {

        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("deleteExpense") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<ResponseTag> data;

            @Override
            protected void saveCallResult(BaseResponse<ResponseTag> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<ResponseTag> responseData) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {

                ApiClient apiClient = ApiClient.getInstance();

                // api call
                HashMap<Object, Object> body = new HashMap<>();

                body.put("xid", id);

                apiRequestModel.addAuthParams(body);

                apiRequestModel.setCall(apiClient.getApiService().deleteExpense(body));

                apiClient.execute(apiRequestModel, callback);

            }
        }.getAsLiveData();
    }



}
