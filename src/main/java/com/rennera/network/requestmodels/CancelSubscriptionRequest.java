/*
 * Gson request body with one subscriptionId string under the same JSON key; toString renders it as
 * CancelSubscriptionRequest{subscriptionId = '...'}, with 'null' shown when it is unset.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class CancelSubscriptionRequest {

    @SerializedName("subscriptionId")
    private String subscriptionId;

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    @Override
	public String toString() {
		return 
			"CancelSubscriptionRequest{" + 
			"subscriptionId = '" + subscriptionId + '\'' + 
			"}";
	}
}
