/*
 * Holds a deep link's target page and collection name, which Gson maps from the JSON keys page and
 * collectionName.
 */
package com.rennera.utils;

import com.google.gson.annotations.SerializedName;

public class DeeplinkModel {

    @SerializedName("page")
    private String page;

    @SerializedName("collectionName")
    private String collectionName;

    public void setPage(String page) {
        this.page = page;
    }

    public String getPage() {
        return this.page;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside its quotes, for example page = 'null'.
        return
                "DeeplinkModel{" +
                        "page = '" + page + '\'' +
                        ",collectionName = '" + collectionName + '\'' +
                        "}";
    }
}
