/*
 * Declares the Retrofit endpoints for Stripe-related backend calls, fetching an ephemeral key and
 * posting a charge, each returned as an RxJava type that sends the request when subscribed.
 */
package com.rennera.stripe;

import com.rennera.network.requestmodels.EphemeralKeyRequestModel;
import com.rennera.network.responsemodels.EphemeralKeyResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface StripeService {

    /**
     * The path is relative to the Retrofit base URL, and per-call headers such as auth come in
     * through the header map.
     */
    @Headers({"Content-Type: application/json"})
    @POST("user/stripe/ephemeral")
    Observable<RetrofitBaseResponse<EphemeralKeyResponse>> createEphemeralKey(@HeaderMap Map<String, String> headersMap,
                                                                         @Body EphemeralKeyRequestModel ephemeralKeyRequestModel);

    /**
     * Any response body is discarded: the call only completes or fails.
     */
    @POST("charge")
    Completable createQueryCharge(@Body Map<String, Object> chargeMap);
}
