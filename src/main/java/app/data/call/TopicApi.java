/*
 * Sends four topic requests (like, view, fetch and delete), each built from a caller-supplied
 * UserEngagementParam and returned as LiveData from an anonymous NetworkBoundResource. createCall
 * passes that param object straight to the matching ApiClient method and runs it through execute,
 * with no request map and no auth params. saveCallResult stores the body in the resource's own
 * result field, and loadFromDb sets it unchanged on the mediator, so callers see the server body
 * or null. shouldFetch returns true in all four, so every call reaches the network.
 */
package app.data.call;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.UserEngagementParam;

import app.network.webservice.ApiCallback;
import app.network.webservice.ApiClient;

/**
 * All methods are static, and the class itself holds no fields; state lives only in each
 * resource's result field, so calls made at the same time do not overwrite each other's bodies.
 */
public class TopicApi {

    /**
     * Records a like for the topic described by engagementParam; the reply is a plain ResponseTag
     * body.
     */
    public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> likeTopic(UserEngagementParam engagementParam) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "likeTopic") {

            // Set only by saveCallResult; loadFromDb reads it, so it holds null until a body
            // arrives.
            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                // The param object is passed to likeTopicNew as is; no extra fields are added on
                // this side.
                apiRequestModel.setCall(instance.getApi().likeTopicNew(engagementParam));
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }

    /**
     * Reports that a topic was viewed, using the same param type and reply type as likeTopic.
     */
    public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> viewTopic(UserEngagementParam engagementParam) {
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "viewTopic") {

            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                // Goes through viewTopicNew; the flow is identical to likeTopic, only the endpoint
                // differs.
                apiRequestModel.setCall(instance.getApi().viewTopicNew(engagementParam));
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }

    /**
     * Fetches a topic's content; the body is typed as TopicModel, not ResponseTag.
     */
    public static LiveData<ApiResponseModel<BaseResponse<TopicModel>>> getTopic(UserEngagementParam engagementParam) {
        return new NetworkBoundResource<BaseResponse<TopicModel>, Void>(
                "getTopic") {

            BaseResponse<TopicModel> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<TopicModel> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<TopicModel> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<TopicModel>> loadFromDb(MediatorLiveData<BaseResponse<TopicModel>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<TopicModel>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                // The client method behind this fetch is getStoryNew, which takes the same
                // engagement param as the other topic calls.
                apiRequestModel.setCall(instance.getApi().getStoryNew(engagementParam));
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }  public static LiveData<ApiResponseModel<BaseResponse<ResponseTag>>> deleteTopic(UserEngagementParam engagementParam) {
        // Deletes the topic described by engagementParam; the ResponseTag reply is stored and
        // published without any checks.
        return new NetworkBoundResource<BaseResponse<ResponseTag>, Void>(
                "deleteTopic") {

            BaseResponse<ResponseTag> result;

            @Override
            protected void saveCallResult(@NonNull BaseResponse<ResponseTag> body) {
                result = body;
            }

            @Override
            protected boolean shouldFetch(@Nullable BaseResponse<ResponseTag> data) {
                return true;
            }

            @Override
            protected LiveData<BaseResponse<ResponseTag>> loadFromDb(MediatorLiveData<BaseResponse<ResponseTag>> mutableLiveData) {
                mutableLiveData.setValue(result);
                return mutableLiveData;
            }

            @Override
            protected void createCall(ApiRequestModel<BaseResponse<ResponseTag>> apiRequestModel, ApiCallback callback) {
                ApiClient instance = ApiClient.getInstance();
                // Calls deleteTopic on the client with the unchanged param and runs it through the
                // shared execute path.
                apiRequestModel.setCall(instance.getApi().deleteTopic(engagementParam));
                instance.execute(apiRequestModel, callback);
            }
        }.getAsLiveData();
    }

}
