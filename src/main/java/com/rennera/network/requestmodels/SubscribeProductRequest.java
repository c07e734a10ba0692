/*
 * Gson body naming a product by its int productId along with interval and productType strings,
 * each under its field name as the JSON key.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class SubscribeProductRequest {

    /**
     * As an int, productId is 0 when it is never set, and Gson still writes that 0 into the JSON.
     */
    @SerializedName("productId")
    private int productId;

    @SerializedName("interval")
    private String interval;

    @SerializedName("productType")
    private String productType;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getInterval() {
        return interval;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * The int is quoted here like the strings, so an unset id prints as productId = '0'.
     */
    @Override
	public String toString() {
		return 
			"SubscribeProductRequest{" + 
			"productId = '" + productId + '\'' + 
			",interval = '" + interval + '\'' + 
			",productType = '" + productType + '\'' + 
			"}";
	}
}
