/*
 * Pairs two objects from one JSON reply, which Gson decodes under the keys "premium" and
 * "restriction"; either is null when its key is absent or null in the JSON.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class GetPremium {

    @SerializedName(value = "premium")
    private Premium premium;

    @SerializedName(value = "restriction")
    private Restriction restriction;

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public Premium getPremium() {
        return premium;
    }

    /**
     * Concatenates both fields for logging; a null field prints as the word null.
     */
    @Override
    public String toString() {
        return
                "GetPremium{" +
                        "premium = '" + premium + '\'' +
                        "restriction = '" + restriction + '\'' +
                        "}";
    }
}
