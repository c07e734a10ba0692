/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method becomes one request
 * built from its annotations. Callers pass their own header map on nearly every call, and each
 * JSON reply is unwrapped into a RetrofitBaseResponse of the named model. Methods returning Call
 * do nothing until the caller runs execute or enqueue. Methods returning io.reactivex.Single need
 * an RxJava 2 call adapter on the Retrofit builder, and the request is sent when the Single is
 * subscribed.
 */
package com.rennera.network;

import com.google.gson.JsonObject;
import com.rennera.network.requestmodels.BuyLifeTimeRequest;
import com.rennera.network.requestmodels.CancelSubscriptionRequest;
import com.rennera.network.requestmodels.CheckCanSubscribeRequest;
import com.rennera.network.requestmodels.CheckForceUpdateModel;
import com.rennera.network.requestmodels.SignInRequestModel;
import com.rennera.network.requestmodels.SignUpRequestModel;
import com.rennera.network.requestmodels.SubscribeProductRequest;
import com.rennera.network.requestmodels.UpdateOneSignalRequest;
import com.rennera.network.requestmodels.UpdateReceiptRequest;
import com.rennera.network.responsemodels.ApplySinglePresetResponse;
import com.rennera.network.responsemodels.CancelSubscriptionResponse;
import com.rennera.network.responsemodels.CheckEmailExistResponse;
import com.rennera.network.responsemodels.CheckForceUpdateResponse;
import com.rennera.network.responsemodels.FavoritesResponse;
import com.rennera.network.responsemodels.ForgotPasswordResponse;
import com.rennera.network.responsemodels.GenericResponse;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFeaturesResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.GetLutFilesResponse;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.GetReferralCodeResponse;
import com.rennera.network.responsemodels.GetSinglePresetResponse;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.MagicLinkResponse;
import com.rennera.network.responsemodels.ParseReceiptResponse;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.network.responsemodels.PresetOrderResponse;
import com.rennera.network.responsemodels.PresetUrlsResponse;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.SignInResponse;
import com.rennera.network.responsemodels.SignUpResponse;
import com.rennera.network.responsemodels.SubscribeProductResponse;
import com.rennera.network.responsemodels.ThumbnailsResponse;
import com.rennera.network.responsemodels.UpdateOneSignalResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Paths with no leading slash are added to the base URL's path, while paths that start with a
 * slash replace it. With a base path of /api/, user/collections resolves to /api/user/collections,
 * but /user/edit resolves to /user/edit.
 */
public interface RenneraApi {
    /**
     * The email is sent as a URL-encoded query value, and each entry of headerMap becomes a
     * request header.
     */
    @GET("greet")
    retrofit2.Call<RetrofitBaseResponse<CheckEmailExistResponse>> checkEmail(@HeaderMap Map<String, String> headerMap, @Query("email") String email);

    @GET("user/collections")
    retrofit2.Call<RetrofitBaseResponse<GetCollectionsResponse>> getCollections(@HeaderMap Map<String, String> headerMap);

    @POST
    retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> addToFavorites(@Url String url, @HeaderMap Map<String, String> headers, @Body JsonObject body, @Query("imageName") String imageName);

    @DELETE
    retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> removeFromFavorites(@Url String url, @HeaderMap Map<String, String> headerMap, @Query("imageName") String prevewId);

    @POST("signin")
    Call<RetrofitBaseResponse<SignInResponse>> signIn(@HeaderMap Map<String, String> headerMap, @Body SignInRequestModel body);


    @GET("forgot-password")
    Call<RetrofitBaseResponse<ForgotPasswordResponse>> forgotPassword(@HeaderMap Map<String, String> headerMap, @Query("email") String email);

    /**
     * The multipart body holds the one file part passed in. If that part wraps a
     * ProgressRequestBody, its writeTo posts percentages to the main thread as OkHttp writes the
     * bytes.
     */
    @Multipart
    @POST("user/v3/previews")
    retrofit2.Call<RetrofitBaseResponse<ThumbnailsResponse>> uploadImage(@HeaderMap Map<String, String> headerMap, @Part MultipartBody.Part file);

    /**
     * The leading slash makes this path ignore any path segment in the base URL.
     */
    @GET("/user/edit")
    Call<RetrofitBaseResponse<PresetUrlsResponse>> getPresetUrls(@HeaderMap Map<String, String> headerMap, @Query("imageName") String imageName);

    @POST("user/oneSignalDeviceId")
    Call<RetrofitBaseResponse<UpdateOneSignalResponse>> updateOneSignal(@HeaderMap Map<String, String> headerMap, @Body UpdateOneSignalRequest body);

    /**
     * This is the only typed-response call here that takes no header map, so it carries only the
     * headers set on the client itself.
     */
    @GET("user/luts")
    Call<RetrofitBaseResponse<GetLutFilesResponse>> getLutFiles();

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    /**
     * Like the other list calls, the result is wrapped in RetrofitBaseResponse and is read from
     * the parsed body after the call completes.
     */
    @GET("user/frees")
    Call<RetrofitBaseResponse<GetFreePresetsResponse>> getFreePresets(@HeaderMap Map<String, String> headerMap);

    @GET("user/renneraHqPresets")
    Call<RetrofitBaseResponse<RenneraHqPresetsResponse>> getRenneraHqPresets(@HeaderMap Map<String, String> headerMap);

    /**
     * The request model is turned into the JSON body by the converter set on the Retrofit
     * instance.
     */
    @POST("signup")
    Call<RetrofitBaseResponse<SignUpResponse>> signUp(@HeaderMap Map<String, String> headerMap, @Body SignUpRequestModel signUpRequestModel);

    /**
     * The Java parameter renneraCode is sent under the query name presetCode.
     */
    @GET("user/applied")
    Call<RetrofitBaseResponse<ApplySinglePresetResponse>> applySinglePreset(@HeaderMap Map<String, String> headerMap, @Query("imageName") String imageName,
                                                                            @Query("presetCode") String renneraCode);

    @GET("user/favorites")
    Call<RetrofitBaseResponse<FavoritesResponse>> getFavorites(@HeaderMap Map<String, String> headerMap, @Query("imageName") String imageName);

    @GET("user/presetOrder")
    Call<RetrofitBaseResponse<PresetOrderResponse>> getOnlyPresetOrders(@HeaderMap Map<String, String> headerMap);

    @GET("user/subscriptions")
    Call<RetrofitBaseResponse<GetSubscriptionsResponse>> getSubscriptions(@HeaderMap Map<String, String> headerMap);

    @GET("user/referralCode")
    Call<RetrofitBaseResponse<GetReferralCodeResponse>> getReferralCode(@HeaderMap Map<String, String> headerMap);

    @GET("user/features")
    Call<RetrofitBaseResponse<GetFeaturesResponse>> getFeatures(@HeaderMap Map<String, String> headerMap);

    @GET("user/v3/premium")
    Call<RetrofitBaseResponse<GetPremium>> getPremium(@HeaderMap Map<String, String> headerMap);

    @GET("user/v2/offers")
    Call<RetrofitBaseResponse<GetOffersResponse>> getOffers(@HeaderMap Map<String, String> headerMap);

    /**
     * This is sent as a POST with a JSON body, not as query parameters, even though it only reads
     * a flag back.
     */
    @POST("needs-force-update")
    Call<RetrofitBaseResponse<CheckForceUpdateResponse>> checkForceUpdate(@HeaderMap Map<String, String> headerMap, @Body CheckForceUpdateModel checkForceUpdateModel);

    @GET("/user/magicLink")
    Call<RetrofitBaseResponse<MagicLinkResponse>> getMagicLink(@HeaderMap Map<String, String> headerMap);

    /**
     * As in applySinglePreset, renneraCode goes out as presetCode.
     */
    @GET("/user/applySingle")
    io.reactivex.Single<RetrofitBaseResponse<GetSinglePresetResponse>> getSinglePreset(@HeaderMap Map<String, String> headerMap, @Query("imageName") String imageName,
                                                                                  @Query("presetCode") String renneraCode);

    /**
     * Errors reach the Single's onError path instead of a Callback, so subscribers must handle
     * failures there.
     */
    @POST("/user/purchase/android/subscribe")
    io.reactivex.Single<RetrofitBaseResponse<GenericResponse>> checkCanSubscribeToProduct(@HeaderMap Map<String, String> headerMap, @Body CheckCanSubscribeRequest checkCanSubscribeRequest);

    @GET("/user/v2/previewOrder")
    Call<RetrofitBaseResponse<PreviewOrdersResponse>> getPreviewOrders(@HeaderMap Map<String, String> headerMap);


    /**
     * This call and parseReceipt send the same UpdateReceiptRequest body to different paths. One
     * returns only a GenericResponse, and the other returns a parsed receipt.
     */
    @POST("/user/purchase/android/receipt")
    io.reactivex.Single<RetrofitBaseResponse<GenericResponse>> updateReceipts(@HeaderMap Map<String, String> headerMap, @Body UpdateReceiptRequest updateReceiptRequest);

    @POST("/user/purchase/android/parse")
    io.reactivex.Single<RetrofitBaseResponse<ParseReceiptResponse>> parseReceipt(@HeaderMap Map<String, String> headerMap, @Body UpdateReceiptRequest updateReceiptRequest);

    /**
     * These three Stripe purchase paths have no leading slash, unlike the Android purchase paths,
     * so they resolve under the base URL's path.
     */
    @POST("user/purchase/stripe/subscribe")
    Call<RetrofitBaseResponse<SubscribeProductResponse>> subscribeProduct(@HeaderMap Map<String, String> headerMap, @Body SubscribeProductRequest body);

    @POST("user/purchase/stripe/onetime")
    retrofit2.Call<RetrofitBaseResponse<SubscribeProductResponse>> buyLifeTime(@HeaderMap Map<String, String> headerMap, @Body BuyLifeTimeRequest body);

    /**
     * Cancelling uses POST with a request body, not the DELETE verb used for removing favorites.
     */
    @POST("user/purchase/stripe/unsubscribe")
    retrofit2.Call<RetrofitBaseResponse<CancelSubscriptionResponse>> cancelSubscription(@HeaderMap Map<String, String> headerMap, @Body CancelSubscriptionRequest cancelSubscriptionRequest);


}
