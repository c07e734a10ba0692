package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a cancellation. success reads false when its key is absent.
 */
public class CancelSubscriptionResponse {

    @SerializedName(value = "success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return
                "CancelSubscriptionResponse{" +
                        "success = '" + success + '\'' +
                        "}";
    }
}
