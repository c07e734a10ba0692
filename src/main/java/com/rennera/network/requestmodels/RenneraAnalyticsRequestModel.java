/*
 * Gson serializes the event under the keys "name" and "data". Because data is a JsonObject, the
 * event's payload passes as nested JSON with no typed model. The class has setters only, and a
 * null field is left out of the JSON.
 */
package com.rennera.network.requestmodels;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One analytics event: its name and its data object.
 */
public class RenneraAnalyticsRequestModel {

    @SerializedName("name")
    private String name;

    @SerializedName("data")
    private JsonObject data;

    public void setName(String name) {
        this.name = name;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return
                "RenneraAnalyticsRequestModel{" +
                        "name = '" + name + '\'' +
                        ",data = '" + data + '\'' +
                        "}";
    }
}
