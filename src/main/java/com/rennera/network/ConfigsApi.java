/*
 * A Retrofit interface with one GET, sent without headers, that fetches the remote config JSON
 * relative to the base URL.
 */
package com.rennera.network;

import com.rennera.network.responsemodels.ConfigUrlsResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigsApi {

    @GET("assets/remote-config.json")
    Call<ConfigUrlsResponse> getConfigUrls();
}
