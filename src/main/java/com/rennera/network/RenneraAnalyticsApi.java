/*
 * Retrofit endpoints for posting analytics events and for sending an identifier with a user agent,
 * both with headers supplied by the caller.
 */
package com.rennera.network;

import com.rennera.network.requestmodels.RenneraAnalyticsRequestModel;
import com.rennera.network.responsemodels.AnalyticsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RenneraAnalyticsApi {

    @POST("events")
    Call<AnalyticsResponse> sendRenneraAnalytics(
            @HeaderMap Map<String, String> headers,
            @Body RenneraAnalyticsRequestModel renneraAnalyticsRequestModel);

    @GET("ip-bridge")
    Call<AnalyticsResponse> sendIdentifier(
            @HeaderMap Map<String, String> headers,
            @Query("identifier") String identifier,
            @Query(value = "raw_agent", encoded = true) String raw_agent);

}
