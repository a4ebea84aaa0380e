/*
 * Passes a PostParam to PostRepository's static getPosts and returns its LiveData, holding no
 * state between calls.
 */
package app.shared.common.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.model.PostParam;
import com.braralor.marketyard.model.Product;

import app.data.call.PostRepository;

/**
 * Hands the feed's post list requests on to {@link PostRepository}.
 */
public class PostViewModel extends ViewModel {

    /**
     * Every call starts a new request; the caller observes the LiveData it gets back.
     */
    public LiveData<ApiResponseModel<BaseResponse<Product>>> fetchPosts(PostParam postParam) {
        return PostRepository.getPosts(postParam);
    }
}
