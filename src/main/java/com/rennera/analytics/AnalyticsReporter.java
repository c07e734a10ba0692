/*
 * Sends named analytics events to the backend through RequestManager, either with an empty Gson
 * JsonObject as data or with a caller-supplied org.json object converted to Gson. getInstance
 * hands out one lazily created instance. Each send builds a fresh request model and a fresh
 * RequestManager, enqueues the Retrofit call asynchronously, and discards both the response and
 * any failure.
 */
package com.rennera.analytics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.RenneraAnalyticsRequestModel;
import com.rennera.network.responsemodels.AnalyticsResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsReporter {

    private static AnalyticsReporter instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AnalyticsReporter getInstance()
    {
        if (instance == null)
            instance = new AnalyticsReporter();

        return instance;
    }

    public void sendEvent(Context context, String event)
    {
        RenneraAnalyticsRequestModel renneraAnalyticsRequestModel = new RenneraAnalyticsRequestModel();
        renneraAnalyticsRequestModel.setName(event);

        renneraAnalyticsRequestModel.setData(new JsonObject());
        Call<AnalyticsResponse> analyticsResponseCall =
                new RequestManager().sendRenneraAnalytics(context, renneraAnalyticsRequestModel);
        // When sendRenneraAnalytics returns null, nothing is queued and neither callback runs.
        if (analyticsResponseCall != null)
            analyticsResponseCall.enqueue(new Callback<AnalyticsResponse>() {
                // Both callbacks are empty, so the caller never learns whether the event was
                // delivered.
                @Override
                public void onResponse(Call<AnalyticsResponse> call,
                                       Response<AnalyticsResponse> response) {

                }

                @Override
                public void onFailure(Call<AnalyticsResponse> call,
                                      Throwable t) {

                }
            });
    }

    public void sendEventWithData(Context context, final String event, JSONObject data)
    {
        RenneraAnalyticsRequestModel renneraAnalyticsRequestModel = new RenneraAnalyticsRequestModel();
        renneraAnalyticsRequestModel.setName(event);
        // The org.json object is turned into text and parsed again by Gson, because the request
        // model holds a Gson JsonObject. The cast expects data to be a JSON object, and a null
        // data throws NullPointerException before any request is built.
        renneraAnalyticsRequestModel.setData((JsonObject) new JsonParser().parse(data.toString()));
        Call<AnalyticsResponse> analyticsResponse =
                new RequestManager().sendRenneraAnalytics(context, renneraAnalyticsRequestModel);
        if (analyticsResponse != null)
            analyticsResponse.enqueue(new Callback<AnalyticsResponse>() {
                @Override
                public void onResponse(Call<AnalyticsResponse> call,
                                       Response<AnalyticsResponse> response) {

                }

                @Override
                public void onFailure(Call<AnalyticsResponse> call,
                                      Throwable t) {

                }
            });
    }


}
