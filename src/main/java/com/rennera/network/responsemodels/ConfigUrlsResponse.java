package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a response whose only key is "rennera". getRennera returns null when that key is absent.
 */
public class ConfigUrlsResponse {

    @SerializedName(value = "rennera")
    private Rennera rennera;

    public void setRennera(Rennera rennera) {
        this.rennera = rennera;
    }

    public Rennera getRennera() {
        return rennera;
    }

    @Override
    public String toString() {
        return
                "ConfigUrlsResponse{" +
                        "rennera = '" + rennera + '\'' +
                        "}";
    }
}
