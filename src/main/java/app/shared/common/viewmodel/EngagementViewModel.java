/*
 * Passes each topic request straight to TopicApi's static calls and returns the LiveData that
 * TopicApi gives back. The ViewModel keeps no state of its own, so each call starts a new request
 * and returns a new LiveData that the caller must observe.
 */
package app.shared.common.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;

import app.data.call.TopicApi;

/**
 * Hands the feed's topic calls (stories, likes, views, deletes) on to {@link TopicApi}.
 */
public class EngagementViewModel extends ViewModel {

    /**
     * The same UserEngagementParam type carries the arguments for all four calls.
     */
    public LiveData<ApiResponseModel<BaseResponse<TopicModel>>> fetchTopics(UserEngagementParam param) {
        return TopicApi.getTopic(param);
    }

    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> likeTopic(UserEngagementParam param) {
        return TopicApi.likeTopic(param);
    }

    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> viewTopic(UserEngagementParam param) {
        return TopicApi.viewTopic(param);
    }

    public LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> deleteTopic(UserEngagementParam param) {
        return TopicApi.deleteTopic(param);
    }
}
