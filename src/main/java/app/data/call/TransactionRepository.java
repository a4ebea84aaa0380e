/*
 * Sends transaction requests to the remote API and returns each response as observable LiveData.
 * Every public method builds a one-off NetworkBoundResource whose createCall fills a parameter
 * map, adds the auth parameters, attaches the matching API call and runs it through ApiClient.
 * saveCallResult keeps the response in that instance's result field and loadFromDb pushes it into
 * the mediator. shouldFetch returns true, so each call goes to the network and nothing is kept
 * between calls.
 */
package app.data.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.request.TransactionRequest;
import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

public class TransactionRepository {
	/**
	 * Creates a transaction from the request's recipient, amount, type, remarks, date and
	 * notification message, with the sender taken from the logged-in user's saved mobile number.
	 */
	public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> addTransaction(final TransactionRequest transaction) {
		return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("addTransaction") {
			// Holds the response for this request only, and stays null until saveCallResult stores
			// it, so loadFromDb publishes null if it runs first.
			BaseResponse<ResponseTag> result;

			@Override
			protected void saveCallResult(BaseResponse<ResponseTag> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<ResponseTag>> loadFromDb(final MediatorLiveData<BaseResponse<ResponseTag>> liveData) {
				// MediatorLiveData.setValue must be called on the main thread, so loadFromDb has
				// to be invoked there.
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap params = new HashMap();
				// The sender always comes from the saved user, never from the request object.
				params.put("frommob", SavedUserDetails.getInstance().getMobileNo());
				params.put("tomob", transaction.getToMobileNumber());
				// Appending "" turns these values into text, so an amount of 250 is sent as "250".
				// If a getter returns a null object, the text "null" is sent.
				params.put("amount", transaction.getAmount() + "");
				params.put("type", transaction.getType() + "");
				params.put("remarks", transaction.getRemarks());
				params.put("xndt", transaction.getDate() + "");
				// Only addTransaction sends the full notification message, and editTransaction
				// leaves it out.
				params.put("fullNotifMsg", transaction.getNotificationMsg());

				// The auth parameters go into the same map before it is handed to the API method,
				// so the built call carries them.
				request.addAuthParams(params);

				request.setCall(client.getApi().addTransaction(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<ResponseTag> data) {
				return true;
			}
		}.getAsLiveData();
	}

	/**
	 * Sends the same fields as addTransaction plus the transaction id as xid, but without
	 * fullNotifMsg.
	 */
	public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> editTransaction(final TransactionRequest transaction) {
		return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("editTransaction") {
			BaseResponse<ResponseTag> result;

			@Override
			protected void saveCallResult(BaseResponse<ResponseTag> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<ResponseTag>> loadFromDb(final MediatorLiveData<BaseResponse<ResponseTag>> liveData) {
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap params = new HashMap();
				params.put("xid", transaction.getId());
				params.put("frommob", SavedUserDetails.getInstance().getMobileNo());
				params.put("tomob", transaction.getToMobileNumber());
				params.put("amount", transaction.getAmount() + "");
				params.put("type", transaction.getType() + "");
				params.put("remarks", transaction.getRemarks());
				params.put("xndt", transaction.getDate() + "");

				request.addAuthParams(params);

				request.setCall(client.getApi().editTransaction(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<ResponseTag> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}

	public LiveData<ApiResponseModel<BaseResponse<TransactionBase>>> getAllTransactions(final int level, final String fetchCount, final String fetchSize) {
		return new NetworkBoundResource<BaseResponse<TransactionBase>, Void>("getAllTransaction") {
			BaseResponse<TransactionBase> result;

			@Override
			protected void saveCallResult(BaseResponse<TransactionBase> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<TransactionBase>> loadFromDb(final MediatorLiveData<BaseResponse<TransactionBase>> liveData) {
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<TransactionBase>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				params.put("level", level);
				params.put("frommob", SavedUserDetails.getInstance().getMobileNo());
				// Only level 2 asks for paging: sortbyorder 2 plus the caller's fetchcount and
				// fetchsize. For level 1 the map holds just level, frommob and the auth
				// parameters, and fetchCount and fetchSize are ignored.
				if (level == 2) {
					params.put("sortbyorder", 2);
					params.put("fetchcount", fetchCount);
					params.put("fetchsize", fetchSize);
				}

				request.addAuthParams(params);

				request.setCall(client.getApi().getAllTransactions(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<TransactionBase> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}

	/**
	 * Sends only the transaction id and the auth parameters, with no mobile number.
	 */
	public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> verifyTransaction(final String transactionId) {
		return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("verifyTransaction") {
			BaseResponse<ResponseTag> result;

			@Override
			protected void saveCallResult(BaseResponse<ResponseTag> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<ResponseTag>> loadFromDb(final MediatorLiveData<BaseResponse<ResponseTag>> liveData) {
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				// The id goes in as given, and since HashMap accepts null values a null id is put
				// into the map as null.
				params.put("xid", transactionId);

				request.addAuthParams(params);

				request.setCall(client.getApi().verifyTransaction(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<ResponseTag> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}

	/**
	 * Unlike getAllTransactions, this sends sort order 2 and paging for every level, together with
	 * the other party's number as tomob.
	 */
	public LiveData<ApiResponseModel<BaseResponse<TransactionResponse>>> getOneToOneTransactions(final int level, final String toMobile, final String fetchCount, final String fetchSize) {
		return new NetworkBoundResource<BaseResponse<TransactionResponse>, Void>("getOneToOneTransaction") {
			BaseResponse<TransactionResponse> result;

			@Override
			protected void saveCallResult(BaseResponse<TransactionResponse> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<TransactionResponse>> loadFromDb(final MediatorLiveData<BaseResponse<TransactionResponse>> liveData) {
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<TransactionResponse>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				params.put("level", level);
				params.put("frommob", SavedUserDetails.getInstance().getMobileNo());
				params.put("tomob", toMobile);
				params.put("sortbyorder", 2);
				params.put("fetchcount", fetchCount);
				params.put("fetchsize", fetchSize);

				request.addAuthParams(params);

				request.setCall(client.getApi().getOneToOneTransactions(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<TransactionResponse> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}

	/**
	 * Like verifyTransaction, the request carries only the id and the auth parameters.
	 */
	public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> deleteTransaction(final String transactionId) {
		return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("deleteTransaction") {
			BaseResponse<ResponseTag> result;

			@Override
			protected void saveCallResult(BaseResponse<ResponseTag> item) {
				result = item;
			}

			@Override
			protected LiveData<BaseResponse<ResponseTag>> loadFromDb(final MediatorLiveData<BaseResponse<ResponseTag>> liveData) {
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				params.put("xid", transactionId);

				request.addAuthParams(params);

				request.setCall(client.getApi().deleteTransaction(params));

				// execute the request
				client.execute(request, callback);
			}

			@Override
			protected boolean shouldFetch(BaseResponse<ResponseTag> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}
}
