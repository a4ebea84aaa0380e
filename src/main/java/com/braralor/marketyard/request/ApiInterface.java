/*
 * Declares the Retrofit HTTP endpoints the app calls: account and one-time-code requests, product,
 * topic, subscription, diary and expense requests, raw land-record pages and lookups keyed by a
 * district path segment, and video listing queries. Retrofit builds an implementation at runtime
 * from these annotations, and each method returns a Call that sends nothing until the caller runs
 * execute or enqueue. A path without a leading slash resolves against the base URL of the Retrofit
 * instance the interface is created from, so that instance decides which host a method reaches.
 * Bodies and typed replies pass through the Gson converter, while ResponseBody methods return the
 * raw bytes unparsed.
 */
package com.braralor.marketyard.request;

import androidx.annotation.Keep;

import com.braralor.marketyard.admin.CallHistoryItem;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.communication.responseModel.ResponseTag;
import com.braralor.marketyard.communication.responseModel.TransactionBase;
import com.braralor.marketyard.communication.responseModel.TransactionResponse;
import com.braralor.marketyard.model.ArticleParam;
import com.braralor.marketyard.model.BasicParam;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.Contacts;
import com.braralor.marketyard.model.IncomeExpenseModel;
import com.braralor.marketyard.model.LocationModel;
import com.braralor.marketyard.model.PersonModel;
import com.braralor.marketyard.model.PostParam;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.ProductModel;
import com.braralor.marketyard.model.SubBusinessTypeModel;
import com.braralor.marketyard.model.SubscriptionParam;
import com.braralor.marketyard.model.TopicListResponse;
import com.braralor.marketyard.model.TopicModel;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.model.UserEngagementParam;
import com.braralor.marketyard.model.ytmodel.YouTubeResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@Keep
public interface ApiInterface {

    /**
     * Gson writes each map entry as a key and value of one JSON object, so the keys must match
     * what the server expects; an empty map sends {}.
     */
    @POST("user/refresh")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<UserDetailsModel>> login(@Body HashMap<Object, Object> hashMap);

    /**
     * Unlike login, the declared Content-Type names UTF-8 explicitly, as several diary and expense
     * methods below also do.
     */
    @POST("user/add")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<ResponseTag>> userRegister(@Body HashMap<Object, Object> hashMap);


    /**
     * Like sendOTP and activate, the reply is decoded as a BaseResponse of ResponseTag rather than
     * as a user record.
     */
    @POST("user/isreg")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> isMobileRegister(@Body HashMap<Object, Object> hashMap);


    @POST("security/askotp")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> sendOTP(@Body HashMap<Object, Object> hashMap);

    @POST("user/reactivate")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> activate(@Body HashMap<Object, Object> hashMap);


    @POST("security/callupdate")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> callUpdate(@Body HashMap<Object, Object> hashMap);

    /**
     * Takes the same kind of map body as callUpdate, but the reply is decoded as CallHistoryItem.
     */
    @POST("security/callhistory")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<CallHistoryItem>> getCallHistory(@Body HashMap<Object, Object> hashMap);


    @POST("prod/getpc")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ProductModel>> product(@Body HashMap<Object, Object> hashMap);

    /**
     * With Object as the type argument Gson has no model to fill, so the data arrives as nested
     * maps and lists with JSON numbers as Double, and callers must cast.
     */
    @POST("prod/getpcdict")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<Object>>productCatalog(@Body HashMap<Object, Object> hashMap);

    /**
     * GET on the host root with caller-supplied headers; the ResponseBody is raw and the caller
     * must close it to release the connection.
     */
    @GET("/")
    Call<ResponseBody> getHeaderData(@HeaderMap Map<String, String> headers);

    /**
     * The district string replaces {district} in the path and is URL-encoded by Retrofit, so a
     * slash inside it is sent as %2F, not as a path separator.
     */
    @GET("{district}/pg712_changes.aspx")
    Call<ResponseBody> page712(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers
    );

    @GET("{district}/8a.aspx")
    Call<ResponseBody> page8a(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers
    );


    /**
     * The fixed query pair is part of the annotation string, so every call sends it unchanged;
     * this method and generateSessionGetR1 differ only in that pair and in their names.
     */
    @POST("{district}/getR1.aspx?r1=tr88qp")
    Call<ResponseBody> generateSessionGetR12(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers
    );

    @POST("{district}/getR1.aspx?r2=m0eksc")
    Call<ResponseBody> generateSessionGetR1(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers
    );

    /**
     * Gson serializes the LandFilter using its field names as JSON keys; unset String fields are
     * left out and unset int fields are sent as 0.
     */
    @POST("{district}/Home.aspx/call712")
    Call<ResponseBody> generateSession712(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers,
            @Body LandFilter landFilter
    );

    /**
     * Takes no header map, so unlike generateSession712 the request carries no per-call headers.
     */
    @POST("{district}/Home.aspx/call8a")
    Call<ResponseBody> generateSession8a(
            @Path("district") String district,
            @Body LandFilter landFilter
    );

    /**
     * Like the other Home.aspx lookups the reply is raw, so the caller parses the body itself and
     * must close it.
     */
    @POST("{district}/Home.aspx/getTalukas")
    Call<ResponseBody> taluka(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers,
            @Body LandFilter landFilter
    );

    @POST("{district}/Home.aspx/getSnames")
    Call<ResponseBody> names712(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers,
            @Body LandFilter landFilter
    );

    @POST("{district}/Home.aspx/getKnames")
    Call<ResponseBody> names8a(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers,
            @Body LandFilter landFilter
    );

    @POST("{district}/Home.aspx/getVillages")
    Call<ResponseBody> villages(
            @Path("district") String district,
            @HeaderMap Map<String, String> headers,
            @Body LandFilter landFilter
    );

    /**
     * srSNumber and srKNumber take no header map, unlike names712, names8a and villages.
     */
    @POST("{district}/Home.aspx/getSnos")
    Call<ResponseBody> srSNumber(
            @Path("district") String district,
            @Body LandFilter landFilter
    );

    @POST("{district}/Home.aspx/getKnos")
    Call<ResponseBody> srKNumber(
            @Path("district") String district,
            @Body LandFilter landFilter
    );

    /**
     * The leading slash makes this path resolve from the host root, dropping any path in the base
     * URL; count and size are ints sent as query text, so 10 becomes fetchcount=10.
     */
    @POST("/myasl/topic/get")
    Call<ResponseBody> getQuestionAnswer(@Query("pinnumber") String pin, @Query("uid") String uid, @Query("fetchcount") int count, @Query("fetchsize") int size, @Query("pid") String pid);

    /**
     * Same path as getQuestionAnswer, but the values travel as a JSON body of String fields
     * instead of as query parameters.
     */
    @POST("/myasl/topic/get")
    Call<ResponseBody> ShowQuestion(@Body ShowQuestionRequest showquestionrequest);

    /**
     * Key, part and id become query parameters appended to the videos path, and the reply is
     * decoded into YouTubeResponse.
     */
    @GET("videos?")
    Call<YouTubeResponse> getYouTubeData(@Query("key") String key, @Query("part") String part,
                                         @Query("id") String id);

    /**
     * The argument named snippet is sent as the part parameter, and maxResults is an int sent as
     * query text.
     */
    @GET("playlistItems")
    Call<YouTubeResponse> help(@Query("key") String key, @Query("playlistId") String playlistId,
                               @Query("part") String snippet, @Query("order") String order, @Query("maxResults") int maxResults);

    @GET("search?")
    Call<YouTubeResponse> weather(@Query("key") String key, @Query("channelId") String channelId,
                                  @Query("part") String snippet, @Query("order") String order, @Query("maxResults") int maxResults);

    /**
     * Same query as weather, with an added pageToken parameter.
     */
    @GET("search")
    Call<YouTubeResponse> weatherNext(@Query("key") String key, @Query("channelId") String channelId,
                                      @Query("part") String snippet, @Query("order") String order, @Query("maxResults") int maxResults, @Query("pageToken") String pageToken);

    @POST("user/contacts")
    Call<TopicListResponse> contacts(@Body Contacts data);

    /**
     * Declares the same path, body and reply type as mySubscriptionsNew, so the two build
     * identical requests.
     */
    @POST("user/mysubscriptions")
    Call<BaseResponse<SubBusinessTypeModel>> mySubscriptions(@Body SubscriptionParam data);

    @POST("user/mysubscriptions")
    Call<BaseResponse<SubBusinessTypeModel>> mySubscriptionsNew(@Body SubscriptionParam data);

    /**
     * subscribe and subscribeNew post to the same path and differ only in the type Gson decodes
     * the reply into; reply fields the chosen type lacks are ignored and its fields missing from
     * the reply keep their defaults.
     */
    @POST("user/subscribe")
    Call<BaseResponse<SubBusinessTypeModel>> subscribe(@Body SubscriptionParam data);

    @POST("user/subscribe")
    Call<BaseResponse<ResponseTag>> subscribeNew(@Body SubscriptionParam data);

    /**
     * topic/get is also declared by getStory with TopicListResponse as the reply type, so pick the
     * method whose type fits the reply being read.
     */
    @POST("topic/get")
    Call<BaseResponse<TopicModel>> getStoryNew(@Body UserEngagementParam data);

    @POST("topic/addcmt")
    Call<TopicListResponse> addComment(@Body UserEngagementParam userEngagementParam);

    /**
     * view and viewTopicNew post the same body to topic/view and differ only in the decoded reply
     * type.
     */
    @POST("topic/view")
    Call<TopicListResponse> view(@Body UserEngagementParam userEngagementParam);

    @POST("topic/view")
    Call<BaseResponse<ResponseTag>> viewTopicNew(@Body UserEngagementParam userEngagementParam);

    @POST("topic/del")
    Call<BaseResponse<ResponseTag>> deleteTopic(@Body UserEngagementParam userEngagementParam);

    @POST("topic/getcmt")
    Call<TopicListResponse> getComments(@Body UserEngagementParam userEngagementParam);

    @POST("topic/like")
    Call<TopicListResponse> like(@Body UserEngagementParam id);

    @POST("topic/get")
    Call<TopicListResponse> getStory(@Body UserEngagementParam userEngagementParam);

    @POST("user/unsubscribe")
    Call<BaseResponse<SubBusinessTypeModel>> unSubscribe(@Body SubscriptionParam data);

    @POST("user/unsubscribe")
    Call<BaseResponse<ResponseTag>> unSubscribeNew(@Body SubscriptionParam data);

    @POST("posting/search")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<Product>> getPost(@Body PostParam postParam);

    @POST("topic/delcmt")
    Call<TopicListResponse> deleteComment(@Body UserEngagementParam userEngagementParam);

    /**
     * There is no BaseResponse wrapper and the type is Object, so the whole reply is decoded into
     * maps and lists; getSubCategory sends the same kind of request to the same path, and any
     * difference lies only in the BasicParam content.
     */
    @POST("prod/get")
    Call<Object> getCategory(@Body BasicParam basicParam);

    @POST("prod/get")
    Call<Object> getSubCategory(@Body BasicParam basicParam);

    @POST("topic/like")
    Call<BaseResponse<ResponseTag>> likeTopicNew(@Body UserEngagementParam userEngagementParam);

    @POST("prod/getarticle")
    Call<BaseResponse<PersonModel>> articles(@Body ArticleParam articleParam);

    @POST("loc/getloc")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<LocationModel>> location(@Body HashMap<Object, Object> hashMap);


    /**
     * The diary writes (add, update, delete, verify) each post a map body and read back a
     * BaseResponse of ResponseTag.
     */
    @POST("diary/add")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<ResponseTag>>addTransaction(@Body HashMap<Object, Object> hashMap);

    @POST("expense/add")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<ResponseTag>>addExpense(@Body HashMap<Object, Object> expenseObj);

    /**
     * expense/get is declared three times, decoding into CategoryAmountModel, TransactionModel or
     * IncomeExpenseModel, so the caller must pick the method whose type fits the reply for the map
     * it sends.
     */
    @POST("expense/get")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<CategoryAmountModel>>getExpense(@Body HashMap<Object, Object> expenseObj);

    /**
     * getOneToOneTransactions posts to the same path but decodes the data as TransactionResponse.
     */
    @POST("diary/get")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<TransactionBase>> getAllTransactions(@Body HashMap<Object, Object> hashMap);

    @POST("diary/get")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<TransactionResponse>> getOneToOneTransactions(@Body HashMap<Object, Object> hashMap);

    @POST("diary/delete")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> deleteTransaction(@Body HashMap<Object, Object> hashMap);

    @POST("diary/update")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<ResponseTag>>editTransaction(@Body HashMap<Object, Object> hashMap);

    @POST("diary/verify")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> verifyTransaction(@Body HashMap<Object, Object> hashMap);

    @POST("expense/get")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<TransactionModel>>getExpenseDetail(@Body HashMap<Object, Object> expenseObj);

    @POST("expense/delete")
    @Headers("Content-Type: application/json")
    Call<BaseResponse<ResponseTag>> deleteExpense(@Body HashMap<Object, Object> hashMap);

    @POST("expense/update")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<ResponseTag>> updateExpense(@Body HashMap<Object, Object> expenseObj);

    @POST("expense/get")
    @Headers("Content-Type: application/json; charset=UTF-8")
    Call<BaseResponse<IncomeExpenseModel>>getTotalExpense(@Body HashMap<Object, Object> expenseObj);

}
