/*
 * Declares the challenge service's endpoints for Retrofit, which builds an implementation whose
 * methods each return an unexecuted Call for the caller to run synchronously or enqueue. Every
 * method takes a header map that Retrofit adds to the request, so any authentication headers come
 * from the caller. Paths are relative to the Retrofit base URL, and request bodies are serialized
 * by the converter that instance uses.
 */
package com.rennera.network;

import com.rennera.network.requestmodels.CheckUsernameAvailableRequest;
import com.rennera.network.requestmodels.CreateEntryRequest;
import com.rennera.network.requestmodels.CreateProfileRequest;
import com.rennera.network.responsemodels.ChallengeStatsResponse;
import com.rennera.network.responsemodels.CheckProfileStatusResponse;
import com.rennera.network.responsemodels.CheckUsernameAvailableResponse;
import com.rennera.network.responsemodels.CreateEntryResponse;
import com.rennera.network.responsemodels.CreateProfileResponse;
import com.rennera.network.responsemodels.GetActiveChallengesResponse;
import com.rennera.network.responsemodels.UploadPicForEntryResponse;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ChallengeApi {

    /**
     * page is sent as a query parameter, so page 2 gives challenges/active?page=2.
     */
    @GET("challenges/active")
    Call<GetActiveChallengesResponse> getActiveChallenges(
            @HeaderMap Map<String, String> headers,
            @Query("page") int page);

    @GET("profiles/misc/checkProfileStatus")
    Call<CheckProfileStatusResponse> checkProfileStatus(
            @HeaderMap Map<String, String> headers);


    @POST("profiles")
    Call<CreateProfileResponse> createProfile(
            @HeaderMap Map<String, String> headers,
            @Body CreateProfileRequest createProfileRequest);

    @POST("profiles/misc/checkUsername")
    Call<CheckUsernameAvailableResponse> checkUsernameAvailable(
            @HeaderMap Map<String, String> headers,
            @Body CheckUsernameAvailableRequest checkUsernameAvailableRequest);

    /**
     * A multipart request: the image goes as the single prebuilt part, and the challenge slug
     * travels in the query string rather than in the body.
     */
    @Multipart
    @POST("entries/upload")
    Call<UploadPicForEntryResponse> uploadPicForEntry(
            @HeaderMap Map<String, String> headers,
            @Query("challenge_slug") String challengeSlug,
            @Part MultipartBody.Part part);


    @POST("entries")
    Call<CreateEntryResponse> createEntry(
            @HeaderMap Map<String, String> headers,
            @Body CreateEntryRequest createEntryRequest);


    @GET("challenges/allStats")
    Call<ChallengeStatsResponse> getChallengeStats(
            @HeaderMap Map<String, String> headers);

}
