package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's subscriptions. subscriptions is null, not empty, when its key is missing.
 */
public class GetSubscriptionsResponse {

    @SerializedName(value = "subscriptions")
    private List<SubscriptionsItem> subscriptions;

    public List<SubscriptionsItem> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String toString() {
        return
                "GetSubscriptionsResponse{" +
                        "subscriptions = '" + subscriptions + '\'' +
                        "}";
    }
}
