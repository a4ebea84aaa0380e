package app.network.webservice;

import com.braralor.marketyard.communication.responseModel.ApiRequestModel;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.request.ApiInterface;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.utils.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiClient is a helper class that is responsible for all the api interactions in the application.
 * It enables client code to execute an api call.
 */
public class ApiClient {

  /**
   * Created on the first getInstance call and then kept, because the field is static.
   */
  private static ApiClient instance;
  private ApiInterface apiInterface;

  private ApiClient() {
  }

  /**
   * Returns instance of {@link ApiClient} class.
   *
   * @return instance of {@link ApiClient} class.
   */
  public static ApiClient getInstance() {
    if (instance == null) {
      instance = new ApiClient();
    }
    return instance;
  }

  /**
   * Executes the api call represented by {@link ApiRequestModel}.
   *
   * @param apiRequest input an {@link ApiRequestModel} instance
   * @param apiCallback pass an {@link ApiCallback}
   */
  public <ResponseModel> void execute(ApiRequestModel<ResponseModel> apiRequest, final ApiCallback apiCallback) {
    final Call<ResponseModel> request = apiRequest.getCall();
    // Every retry consumes one unit of the budget, so the call runs at most four times before a
    // result is handed on.
    request.enqueue(new RetryableCallback<ResponseModel>(request, 3) {
      @Override
      public void handleResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
        Logger.debug("MarketyardWebService", "onFinalResponse >> call: " + call + " >> response: " + response);
        // Retrofit's isSuccessful only accepts 2xx. RetryableCallback also treats 3xx as final
        // without retrying, so a 3xx reply ends up as a failure model here.
        if (response.isSuccessful()) {
          apiCallback.onResponse(ApiResponseModel.success(response.body(), response.code(),
              response.message()));
        } else {
          apiCallback
              .onResponse(ApiResponseModel.failure(response.body(), response.code(), response.message()));
        }
      }

      @Override
      public void handleFailure(Call<ResponseModel> call, Throwable t) {
        Logger.debug("MarketyardWebService",
                "onFinalFailure >> call: " + call + " >> t: " + (t == null ? "t is null" : t
                        .getMessage()));
        // No HTTP response exists on this path. The body is null, the code is -4, and the text
        // carries t's message, or "null" when t is null.
        apiCallback.onResponse(ApiResponseModel.failure(null, -4,
                "onFinalFailure called >> Reason: " + (t == null ? "null" : t.getMessage())));
      }
    });
    request.clone();
  }

  /**
   * Gets the ApiInterface instance, building it on first use.
   *
   * @return the ApiInterface instance
   */
  public ApiInterface getApiInterface() {
    // Built once and cached. Changes to ApiUrls.baseUrl or to the logging setting after the first
    // call have no effect on later requests.
    if (apiInterface == null) {
      okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
      httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
      httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

      OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();

      okhttpBuilder.readTimeout(90, TimeUnit.SECONDS);
      okhttpBuilder.connectTimeout(90, TimeUnit.SECONDS);

      // The interceptor is attached only when the config enables logging.
      if(ConfigModel.getInstance("MarketyardWebService").isLoggingEnabled()) {
        okhttpBuilder.addInterceptor(httpLoggingInterceptor);
      }

      Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
      // Relative paths in ApiInterface resolve against this base. Retrofit requires a base URL
      // ending in "/", which the suffix supplies.
      retrofitBuilder.baseUrl(ApiUrls.baseUrl + "/myasl/");
      retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
      retrofitBuilder.client(okhttpBuilder.build());

      apiInterface = retrofitBuilder.build().create(ApiInterface.class);
    }

    return apiInterface;
  }

  /**
   * The name the repositories in app.data.call use for {@link #getApiInterface()}.
   */
  public ApiInterface getApi() {
    return getApiInterface();
  }

  /**
   * The name the repositories in app.data.call use for {@link #getApiInterface()}.
   */
  public ApiInterface getApiService() {
    return getApiInterface();
  }
}
