package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of the challenge API for a failed request.
 */
public class ExceptionResponse {

    @SerializedName(value = "message")
    private String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return
                "ExceptionResponse{" +
                        "message = '" + message + '\'' +
                        "}";
    }
}
