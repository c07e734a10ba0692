/*
 * Gson body with one nested StripeApiVersion object under the key stripeApiVersion. toString
 * embeds that object's own toString, or 'null' when it is unset.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class EphemeralKeyRequestModel {

    @SerializedName("stripeApiVersion")
    private StripeApiVersion stripeApiVersion;

    public void setStripeApiVersion(StripeApiVersion stripeApiVersion) {
        this.stripeApiVersion = stripeApiVersion;
    }

    public StripeApiVersion getStripeApiVersion() {
        return stripeApiVersion;
    }

    @Override
	public String toString() {
		return 
			"EphemeralKeyRequestModel{" + 
			"stripeApiVersion = '" + stripeApiVersion + '\'' + 
			"}";
	}
}
