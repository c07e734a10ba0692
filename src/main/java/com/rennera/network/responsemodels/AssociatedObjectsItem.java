package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * An object an ephemeral key is bound to. Both keys are written back when the key is handed to
 * Stripe as JSON.
 */
public class AssociatedObjectsItem {

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "type")
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return
                "AssociatedObjectsItem{" +
                        "id = '" + id + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }
}
