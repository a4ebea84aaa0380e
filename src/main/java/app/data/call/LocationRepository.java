/*
 * Fetches data for one location id through a NetworkBoundResource, sending the saved user's uid
 * and pin number with "-1" for any that is missing, and a fixed lid when no id is given. Unlike
 * the expense calls, this is an instance method on a repository that holds no state. The request
 * goes out only once the returned LiveData is observed.
 */
package app.data.call;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

import java.util.HashMap;

public class LocationRepository {

    public LocationRepository() {
    }

    public LiveData<ApiResponseModel<BaseResponse<LocationModel>>> getLocation(String locationId) {

        return new NetworkBoundResource<BaseResponse<LocationModel>, Void>("location") {

            // Null until saveCallResult stores a reply with data.
            BaseResponse<LocationModel> data;

            @Override
            protected void saveCallResult(BaseResponse<LocationModel> responseData) {

                data = responseData;

            }

            @Override
            protected boolean shouldFetch(BaseResponse<LocationModel> data) {

                return true;

            }

            @Override
            protected LiveData<BaseResponse<LocationModel>> loadFromDb(MediatorLiveData<BaseResponse<LocationModel>> MutableLiveData) {

                MutableLiveData.setValue(data);
                return MutableLiveData;

            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<LocationModel>> apiRequestModel, ApiCallback apiCallback) {

                // Read when createCall runs, not when getLocation is called, so the values saved
                // at first observation are the ones sent.
                String uid = SavedUserDetails.getInstance().getUid();

                String pinnumber = SavedUserDetails.getInstance().getPinNo();

                ApiClient apiClient = ApiClient.getInstance();

                HashMap<Object, Object> body = new HashMap<>();

                // TextUtils.isEmpty is true for null and "", so both become "-1"; a value of only
                // spaces is sent unchanged.
                body.put("pinnumber", TextUtils.isEmpty(pinnumber) ? "-1" : pinnumber);
                body.put("uid", TextUtils.isEmpty(uid) ? "-1" : uid);

                // Null, empty and whitespace-only ids such as "  " all take the else branch.
                if(locationId!=null && locationId.trim().length()!=0){

                    body.put("lid", locationId);

                }else{

                    body.put("lid", "999999999");

                }

                // Here the call is built from the map first and the auth entries are added to it
                // afterwards, the reverse of the order in ExpenseRepository.
                apiRequestModel.setCall(apiClient.getApiService().location(body));

                apiRequestModel.addAuthParams(body);

                apiClient.execute(apiRequestModel, apiCallback);

            }
        }.getAsLiveData();
    }
}
