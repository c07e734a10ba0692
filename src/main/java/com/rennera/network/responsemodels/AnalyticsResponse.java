package com.rennera.network.responsemodels;

/**
 * Reply of the analytics calls. Nothing reads its contents.
 */
public class AnalyticsResponse {

    @Override
    public String toString() {
        return
                "AnalyticsResponse{" +
                        "}";
    }
}
