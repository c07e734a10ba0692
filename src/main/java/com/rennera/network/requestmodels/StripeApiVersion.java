package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

/**
 * The Stripe API version a new ephemeral key is made for.
 */
public class StripeApiVersion {

    @SerializedName("apiVersion")
    private String apiVersion;

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString() {
        return
                "StripeApiVersion{" +
                        "apiVersion = '" + apiVersion + '\'' +
                        "}";
    }
}
