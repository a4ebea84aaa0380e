/*
 * Builds and caches one Retrofit instance per backend: the land-record host, the app's own API
 * under /myasl/, and the video API under /youtube/v3/. Each getter creates its instance on the
 * first call and returns that same object afterwards, so timeouts, logging and base URL are fixed
 * at that first build. All three use a Gson converter and 90-second read and connect timeouts.
 */
package com.braralor.marketyard.request;

import androidx.annotation.Keep;

import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.ConfigModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

@Keep
public class RetrofitRequestManager {

    private final static String TAG = "RetrofitRequestManager";
    /**
     * Each of these stays null until its getter first runs.
     */
    private static Retrofit requestRetrofit = null;
    private static Retrofit requestMarketyardRetrofit = null;
    private static Retrofit requestYouTubeRetrofit = null;

    private static Retrofit retrofitInstance = null;

    private static ApiInterface apiService;

    private RetrofitRequestManager() {
    }

    /**
     * The logging flag from ConfigModel is read only when the client is first built, so a later
     * change to it has no effect on the cached client.
     */
    public static Retrofit getClient() {
        if (requestRetrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // The second setLevel replaces the first, so BODY, which logs headers and full bodies,
            // is the level in effect.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.readTimeout(90, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(90, TimeUnit.SECONDS);

            if (ConfigModel.getInstance(TAG).isHounde())
                okHttpClientBuilder.addInterceptor(interceptor);

            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit rejects a base URL that does not end in a slash, so one is appended; with
            // host h, page8a("d1", ...) goes to h/d1/8a.aspx.
            builder.baseUrl(AppController.getInstance().getString(R.string.land_records_host) + "/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(okHttpClientBuilder.build());
            requestRetrofit = builder.build();

        }
        return requestRetrofit;
    }

    public static Retrofit getRequestMarketyardClient() {
        if (requestMarketyardRetrofit == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.readTimeout(90, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(90, TimeUnit.SECONDS);
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            if (ConfigModel.getInstance(TAG).isHounde())
                okHttpClientBuilder.addInterceptor(interceptor);
            Retrofit.Builder builder = new Retrofit.Builder();
            // Relative paths resolve beneath /myasl/, so user/add becomes the base URL followed by
            // /myasl/user/add.
            builder.baseUrl(ApiUrls.baseUrl + "/myasl/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(okHttpClientBuilder.build());
            requestMarketyardRetrofit = builder.build();
        }
        return requestMarketyardRetrofit;
    }

    public static Retrofit getRequestYouTubeClient() {
        if (requestYouTubeRetrofit == null) {
            // This client never attaches the logging interceptor, whatever the flag says.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.readTimeout(90, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(90, TimeUnit.SECONDS);

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppController.getInstance().getString(R.string.youtube_host) + "/youtube/v3/");
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            builder.client(okHttpClientBuilder.build());
            requestYouTubeRetrofit = builder.build();
        }
        return requestYouTubeRetrofit;
    }

    public static Retrofit retrofit() {
        return retrofitInstance;
    }

}
