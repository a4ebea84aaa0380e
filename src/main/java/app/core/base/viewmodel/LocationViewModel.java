/*
 * Passes the location picker's request for one location id to a LocationRepository owned by this
 * ViewModel and returns that repository's LiveData.
 */
package app.core.base.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.LocationModel;

import app.data.call.LocationRepository;

/**
 * Hands the location picker's requests (states, then the children of a chosen location) on to
 * {@link LocationRepository}.
 */
public class LocationViewModel extends ViewModel {

    /**
     * Created with the ViewModel, so it lasts as long as the screen's ViewModel does.
     */
    private final LocationRepository repository = new LocationRepository();

    /**
     * The location id given decides which level of locations the repository returns.
     */
    public LiveData<ApiResponseModel<BaseResponse<LocationModel>>> fetchLocations(String locationId) {
        return repository.getLocation(locationId);
    }
}
