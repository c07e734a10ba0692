package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a card purchase. success reads false when its key is absent.
 */
public class SubscribeProductResponse {

    @SerializedName(value = "success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return
                "SubscribeProductResponse{" +
                        "success = '" + success + '\'' +
                        "}";
    }
}
