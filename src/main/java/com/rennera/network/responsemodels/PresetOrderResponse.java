package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Preset codes in the server's order. order is null when its key is missing.
 */
public class PresetOrderResponse {

    @SerializedName(value = "order")
    private List<String> order;

    public List<String> getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return
                "PresetOrderResponse{" +
                        "order = '" + order + '\'' +
                        "}";
    }
}
