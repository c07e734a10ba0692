package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Plain outcome of a purchase call. success reads false when its key is absent.
 */
public class GenericResponse {

    @SerializedName(value = "success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return
                "GenericResponse{" +
                        "success = '" + success + '\'' +
                        "}";
    }
}
