/*
 * Loads posts for a PostParam through a NetworkBoundResource, passing the parameter object
 * straight to the getPost service call instead of building a HashMap body. As in the other
 * repositories, the reply is kept in the subclass's data field and re-emitted through loadFromDb.
 * The request goes out only once the returned LiveData is observed.
 */
package app.data.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.PostParam;
import com.braralor.marketyard.model.Product;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

public class PostRepository {

    @SuppressWarnings("unchecked")
    public static LiveData<ApiResponseModel<BaseResponse<Product>>> getPosts(PostParam postParam) {

        return new NetworkBoundResource<BaseResponse<Product>, Void>("getPosts") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<Product> data;

            @Override
            protected void saveCallResult(BaseResponse<Product> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<Product> data) {

                return true;

            }


            @Override
            protected LiveData<BaseResponse<Product>> loadFromDb(MediatorLiveData<BaseResponse<Product>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;

            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<Product>> apiRequestModel, ApiCallback apiCallback) {

                ApiClient apiClient = ApiClient.getInstance();

                // No auth parameters are added here, unlike the map-based requests; postParam is
                // captured by reference and read only when createCall runs.
                apiRequestModel.setCall(apiClient.getApiService().getPost(postParam));

                apiClient.execute(apiRequestModel, apiCallback);

            }

        }.getAsLiveData();

    }

}
