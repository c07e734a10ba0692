package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's collections. collections is null, not empty, when its key is missing.
 */
public class GetCollectionsResponse {

    @SerializedName(value = "collections")
    private List<CollectionsItem> collections;

    public List<CollectionsItem> getCollections() {
        return collections;
    }

    @Override
    public String toString() {
        return
                "GetCollectionsResponse{" +
                        "collections = '" + collections + '\'' +
                        "}";
    }
}
