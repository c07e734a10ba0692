package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Feature flags and the paywall texts that go with them. Either part is null when its key is absent.
 */
public class GetFeaturesResponse {

    @SerializedName(value = "features")
    private Features features;

    @SerializedName(value = "info")
    private Info info;

    public Features getFeatures() {
        return features;
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return
                "GetFeaturesResponse{" +
                        "features = '" + features + '\'' +
                        ",info = '" + info + '\'' +
                        "}";
    }
}
