/*
 * Fetches product data for the saved user, optionally narrowed to one product id, through a
 * NetworkBoundResource. The body always carries pinnumber and uid, with "-1" for a missing value.
 * It also carries a lid, which falls back to the saved location id when none is passed. Like
 * LocationRepository, this is an instance method and the request goes out only once the returned
 * LiveData is observed.
 */
package app.data.call;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.ProductModel;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

public class ProductRepository {

    public ProductRepository() {
    }

    public LiveData<ApiResponseModel<BaseResponse<ProductModel>>> getProduct(String productId, String locationId) {

        return new NetworkBoundResource<BaseResponse<ProductModel>, Void>("getProduct") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<ProductModel> data;

            @Override
            protected void saveCallResult(BaseResponse<ProductModel> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<ProductModel> data) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<ProductModel>> loadFromDb(MediatorLiveData<BaseResponse<ProductModel>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;

            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ProductModel>> apiRequestModel, ApiCallback apiCallback) {

                // Read from SavedUserDetails when createCall runs, so the values saved at that
                // moment are the ones sent.
                String uid = SavedUserDetails.getInstance().getUid();

                String pinnumber = SavedUserDetails.getInstance().getPinNo();

                ApiClient apiClient = ApiClient.getInstance();

                HashMap<Object, Object> body = new HashMap<>();

                // Null or "" becomes "-1"; whitespace is not trimmed here, unlike the id checks
                // below.
                body.put("pinnumber", TextUtils.isEmpty(pinnumber) ? "-1" : pinnumber);
                body.put("uid", TextUtils.isEmpty(uid) ? "-1" : uid);

                // A blank id such as " " leaves pid out of the body entirely rather than sending
                // an empty value.
                if(productId!=null && productId.trim().length() > 0){
                    body.put("pid", productId);
                }

                // A null or whitespace-only locationId falls back to the saved lid, which goes
                // into the map without any check of its own.
                if(locationId!=null && locationId.trim().length() != 0){

                    body.put("lid", locationId);

                }else{

                    body.put("lid", SavedUserDetails.getInstance().getLid());

                }

                // As in LocationRepository, setCall gets the map before addAuthParams adds its
                // entries.
                apiRequestModel.setCall(apiClient.getApiService().product(body));

                apiRequestModel.addAuthParams(body);

                apiClient.execute(apiRequestModel, apiCallback);

            }
        }.getAsLiveData();
    }
}
