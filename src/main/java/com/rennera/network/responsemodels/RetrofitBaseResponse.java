package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every main API reply: {error, desc, data}. error reads 0 when its key is absent, and
 * desc and data stay null.
 */
public class RetrofitBaseResponse<T> {

    @SerializedName(value = "error")
    private int error;

    @SerializedName(value = "desc")
    private String desc;

    @SerializedName(value = "data")
    private T data;

    public int getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return
                "RetrofitBaseResponse{" +
                        "error = '" + error + '\'' +
                        ",desc = '" + desc + '\'' +
                        ",data = '" + data + '\'' +
                        "}";
    }
}
