/*
 * Wraps one request as a LiveData of ApiResponseModel that moves from loading to success or
 * failure. The constructor sets loading and attaches the subclass's loadFromDb source, but
 * MediatorLiveData only subscribes to a source while result has an active observer, so the work
 * starts when the caller observes getAsLiveData. The first local value decides the path: if
 * shouldFetch is true and a network is available, fetchFromNetwork runs createCall; if shouldFetch
 * is true with no network, result fails with code -2; if shouldFetch is false, local values are
 * reported as success with code -3. A reply with data goes through saveCallResult and a fresh
 * loadFromDb to success; a reply without data becomes failure.
 */
package app.data.call;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.Logger;

import app.network.webservice.ApiCallback;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    /**
     * Gets requestName appended in the constructor, e.g. "NetworkBoundResource-getExpense", so log
     * lines show which request they belong to.
     */
    private String tag = "NetworkBoundResource";

    /**
     * The one LiveData handed to callers; every state change goes through setValue on it, which
     * LiveData allows only on the main thread.
     */
    private final MediatorLiveData<ApiResponseModel<ResultType>> result = new MediatorLiveData<>();

    /**
     * Passed into each ApiRequestModel that fetchFromNetwork builds.
     */
    private String requestName = "";

    /**
     * Package-private, so only classes in this package, such as the repositories here, can
     * subclass it.
     */
    @SuppressWarnings("unchecked")
    NetworkBoundResource(String requestName) {

        this.requestName = requestName;

        tag = tag + "-" + requestName;

        Logger.debug(tag, "constructor >> result: " + result.getValue());

        // Update LiveData for loading status
        result.setValue(ApiResponseModel.loading(null, -1 ,"constructor"));

        Logger.debug(tag, "constructor >> result: " + result.getValue());

        // Listen to local as source
        final LiveData<ResultType> dbSource = loadFromDb(new MediatorLiveData<ResultType>());

        Logger.debug(tag, "constructor >> dbSource: " + dbSource.getValue());

        // perform on first time data present at local
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(ResultType data) {

                Logger.debug(tag, "constructor >> onChanged1 >> data: " + data);
                Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());

                // Remove old live data source and replace it
                result.removeSource(dbSource);

                Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());

                // Network state is checked with AppController's instance as the context;
                // shouldFetch may be called twice for the same value.
                if (shouldFetch(data) && CommonUtils.isNetworkAvailable(AppController.getInstance())) {

                    Logger.debug(tag, "constructor >> onChanged1 >> fetchFromNetwork");

                    fetchFromNetwork(dbSource);

                } else if (shouldFetch(data) && !CommonUtils.isNetworkAvailable(AppController.getInstance())) {

                    Logger.debug(tag, "constructor >> onChanged1 >> fetchFromNetwork but no network");

                    Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());

                    // -2 marks the no-network failure; createCall never runs in this case.
                    result.setValue(ApiResponseModel.failure(null, -2, "constructor >> onChanged1 >> fetchFromNetwork but no network"));

                    Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());


                } else {

                    // Listen to local
                    result.addSource(dbSource, new Observer<ResultType>() {
                        @Override
                        public void onChanged(@Nullable ResultType newData) {
                            Logger.debug(tag, "constructor >> onChanged2 >> newData: " + newData);
                            Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());

                            // -3 marks a value served from the local source with no network call.
                            result.setValue(ApiResponseModel.success(newData, -3, "constructor >> onChanged2"));

                            Logger.debug(tag, "constructor >> onChanged1 >> result: " + result.getValue());

                        }
                    });
                }
            }
        });
    }

    // Called to save the result of the API response.
    @WorkerThread
    protected abstract void saveCallResult(@NonNull ResultType item);

    // Called with the cached data to decide whether to fetch
    // potentially updated data from the network.
    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    // Called to get the cached data.
    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb(MediatorLiveData<ResultType> mutableLiveData);

    // Called to create the API call.
    @MainThread
    protected abstract void createCall(ApiRequestModel<ResultType> apiRequestModel, ApiCallback callback);

    // Fetch data from Network
    @MainThread
    private void fetchFromNetwork(final @Nullable LiveData<ResultType> dbSource) {
        // Update LiveData for loading status
        result.addSource(dbSource, new Observer<ResultType>() {
            @Override
            public void onChanged(@Nullable ResultType newData) {

                Logger.debug(tag, "fetchFromNetwork >> onChanged >> newData: " + newData);
                Logger.debug(tag, "fetchFromNetwork >> onChanged >> result: " + result.getValue());

                // Re-adding dbSource replays its current value to this new observer, so result
                // shows loading with that local data while the request runs.
                result.setValue(ApiResponseModel.loading(newData, -1, "newData at fetchFromNetwork >> onChanged"));

                Logger.debug(tag, "fetchFromNetwork >> onChanged >> result: " + result.getValue());

            }
        });

        // A new ApiRequestModel named after requestName is made for each fetch; createCall must
        // set its call and start it, and the callback below receives the outcome.
        createCall(new ApiRequestModel<ResultType>(requestName), new ApiCallback() {

            @Override
            public void onResponse(final ApiResponseModel apiResponseModel) {
                // Remove old live data source and replace it
                Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> apiResponseModel: " + apiResponseModel.toString());
                Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> result: " + result.getValue());
                // Detached so later dbSource values can no longer set result back to loading, and
                // so the failure branch can add dbSource again with a different observer.
                result.removeSource(dbSource);
                Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> result: " + result.getValue());

                // Any reply whose data is null counts as failure, whatever its status code; the
                // status code and message are passed on in both branches.
                if (apiResponseModel.data != null) {
                    // Update cache
                    saveCallResult((ResultType) apiResponseModel.data);

                    // Set subscriber
                    result.addSource(loadFromDb(new MediatorLiveData<ResultType>()), new Observer<ResultType>() {
                        // loadFromDb returns a new LiveData already holding the saved reply, so
                        // this fires once when attached and reports success with the server's
                        // statusCode and statusMessage.
                        @Override
                        public void onChanged(ResultType newData) {

                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data success >> newData: " + newData);
                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data success >> result: " + result.getValue());

                            result.setValue(ApiResponseModel.success(newData, apiResponseModel.statusCode, apiResponseModel.statusMessage));

                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data success >> result: " + result.getValue());

                        }
                    });
                } else {

                    // Update LiveData for failed status
                    result.addSource(dbSource, new Observer<ResultType>() {
                        // dbSource still holds the value read before the request, so the failure
                        // carries that local data, which is null in the repositories shown.
                        @Override
                        public void onChanged(@Nullable ResultType newData) {

                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data failure >> newData: " + newData);
                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data failure >> result: " + result.getValue());

                            result.setValue(ApiResponseModel.failure(newData, apiResponseModel.statusCode, apiResponseModel.statusMessage));

                            Logger.debug(tag, "fetchFromNetwork >> createCall >> onResponse >> data failure >> result: " + result.getValue());

                        }
                    });
                }
            }
        });
    }

    // Returns a LiveData object representing the resource that's implemented
    // in the base class.
    public final LiveData<ApiResponseModel<ResultType>> getAsLiveData() {
        Logger.debug(tag, "getAsLiveData >> result: " + result.getValue());
        // Returns the same result object on every call; observing it is what starts the request.
        return result;
    }
}
