package app.data.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.admin.CallHistoryItem;
import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

/**
 * This is a Repository class that queries the remote data source with a service used to
 * retrieve data to populate views.
 */
public class CallRepository {
	/**
	 * Returns a {@link LiveData} object that can be observed for the call history of the given pid.
	 *
	 * @param pid
	 * @return
	 */
	public static LiveData<ApiResponseModel<BaseResponse<CallHistoryItem>>> getCallHistory(String pid) {
		// The tag string names the resource. Fetching always happens, and the network result is
		// kept in memory and then served through loadFromDb.
		return new NetworkBoundResource<BaseResponse<CallHistoryItem>, Void>("getCallHistory") {
			BaseResponse<CallHistoryItem> result;

			// Save the result of the network call in memory, and return it from loadFromDb
			@Override
			protected void saveCallResult(BaseResponse<CallHistoryItem> item) {
				// Only this anonymous instance holds the result; nothing is written to disk.
				result = item;
			}

			// Return the data loaded from the network call, from memory
			@Override
			protected LiveData<BaseResponse<CallHistoryItem>> loadFromDb(final MediatorLiveData<BaseResponse<CallHistoryItem>> liveData) {
				// We're updating the {@link LiveData} object that is returned to the user interface.
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<CallHistoryItem>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				// The user id and pin number are read from the saved session on every call, so
				// they match the current login.
				params.put("uid", SavedUserDetails.getInstance().getUid());
				params.put("pinnumber", SavedUserDetails.getInstance().getPinNo());
				params.put("pid", pid);

				// Auth parameters are added after the call parameters and before the call is
				// built.
				request.addAuthParams(params);

				request.setCall(client.getApi().getCallHistory(params));

				// execute the request
				client.execute(request, callback);
			}

			// Returning true means the in-memory result never stands in for a fresh network call.
			@Override
			protected boolean shouldFetch(BaseResponse<CallHistoryItem> data) {
				// here, always fetch the latest status
				return true;
			}
		}.getAsLiveData();
	}

	/**
	 * Sends the given remarks for call id callId, using the same in-memory pattern as
	 * getCallHistory.
	 */
	public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> callUpdate(String callId, String oldRemarks) {
		return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>("callUpdate") {
			BaseResponse<ResponseTag> result;

			// Save the result of the network call in memory, and return it from loadFromDb
			@Override
			protected void saveCallResult(BaseResponse<ResponseTag> item) {
				result = item;
			}

			// Return the data loaded from the network call, from memory
			@Override
			protected LiveData<BaseResponse<ResponseTag>> loadFromDb(final MediatorLiveData<BaseResponse<ResponseTag>> liveData) {
				// We're updating the {@link LiveData} object that is returned to the user interface.
				liveData.setValue(result);

				return liveData;
			}

			@Override
			protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> request, ApiCallback callback) {
				ApiClient client = ApiClient.getInstance();

				// create request to call with required parameters
				HashMap<Object, Object> params = new HashMap<>();
				params.put("uid", SavedUserDetails.getInstance().getUid());
				params.put("pinnumber", SavedUserDetails.getInstance().getPinNo());
				params.put("cid", callId);
				params.put("remarks", oldRemarks);

				request.addAuthParams(params);

				request.setCall(client.getApi().callUpdate(params));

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
