/*
 * Holds one ctaText string that Gson parses from the key of the same name; it stays null when the
 * key is absent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class F3 {

    @SerializedName(value = "ctaText")
    private String ctaText;

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaText() {
        return ctaText;
    }

    @Override
    public String toString() {
        return
                "F3{" +
                        "ctaText = '" + ctaText + '\'' +
                        "}";
    }
}
