package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a one-time card purchase. productId is a primitive, so an unset id is sent as 0.
 */
public class BuyLifeTimeRequest {

    @SerializedName("productId")
    private int productId;

    @SerializedName("productType")
    private String productType;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        return
                "BuyLifeTimeRequest{" +
                        "productId = '" + productId + '\'' +
                        ",productType = '" + productType + '\'' +
                        "}";
    }
}
