/*
 * Exposes the "actives" string list parsed by Gson; it is read-only here and null when the key is
 * absent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParseReceiptResponse {

    @SerializedName("actives")
    List<String> actives;

    public List<String> getActives() {
        return actives;
    }

}
