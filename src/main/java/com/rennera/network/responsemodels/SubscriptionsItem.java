/*
 * Models one subscription entry parsed from JSON: the product it belongs to, its price and
 * interval, the current period bounds, a cancellation value, status text and display codes. Gson
 * fills each field from its annotated key, and every accessor reads or writes a field directly.
 * String fields such as status, interval, productType and consumptionType are kept exactly as
 * received, with no fixed set of values checked here.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class SubscriptionsItem {

	/**
	 * Stays 0 when the key is absent, and the class keeps no separate flag for that case, so a 0
	 * here reads the same as a missing value.
	 */
	@SerializedName(value = "cancelledAt")
	private long cancelledAt;

	@SerializedName(value = "currentPeriodStart")
	private long currentPeriodStart;

	/**
	 * An int, unlike subscriptionId, which is a String; the two identify different things and are
	 * never compared or derived from each other in this class.
	 */
	@SerializedName(value = "productId")
	private int productId;

	@SerializedName(value = "price")
	private double price;

	@SerializedName(value = "colorcode")
	private String colorcode;

	@SerializedName(value = "shortcode")
	private String shortcode;

	/**
	 * The period bounds are raw long values as received, and no ordering between start and end is
	 * checked here.
	 */
	@SerializedName(value = "currentPeriodEnd")
	private long currentPeriodEnd;

	@SerializedName(value = "name")
	private String name;

	@SerializedName(value = "interval")
	private String interval;

	@SerializedName(value = "subscriptionId")
	private String subscriptionId;

	@SerializedName(value = "productType")
	private String productType;

	@SerializedName(value = "consumptionType")
	private String consumptionType;

	/**
	 * Free text from the response; nothing here maps it to a fixed set of states.
	 */
	@SerializedName(value = "status")
	private String status;

	
	public void setCurrentPeriodStart(long currentPeriodStart) {
		this.currentPeriodStart = currentPeriodStart;
	}

	public String getConsumptionType() {
		return consumptionType;
	}

	public void setConsumptionType(String consumptionType) {
		this.consumptionType = consumptionType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCancelledAt() {
		return cancelledAt;
	}

	public void setCancelledAt(long cancelledAt) {
		this.cancelledAt = cancelledAt;
	}

	public long getCurrentPeriodStart() {
		return currentPeriodStart;
	}

	public void setColorcode(String colorcode) {
		this.colorcode = colorcode;
	}

	public String getColorcode() {
		return colorcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductId() {
		return productId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public void setCurrentPeriodEnd(long currentPeriodEnd) {
		this.currentPeriodEnd = currentPeriodEnd;
	}

	public long getCurrentPeriodEnd() {
		return currentPeriodEnd;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getInterval() {
		return interval;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductType() {
		return productType;
	}

	/**
	 * Prints every field except cancelledAt, so a cancellation value won't appear in this output.
	 */
	@Override
	public String toString() {
		return 
			"SubscriptionsItem{" + 
			"currentPeriodStart = '" + currentPeriodStart + '\'' + 
			",productId = '" + productId + '\'' + 
			",price = '" + price + '\'' + 
			",currentPeriodEnd = '" + currentPeriodEnd + '\'' + 
			",name = '" + name + '\'' + 
			",interval = '" + interval + '\'' + 
			",subscriptionId = '" + subscriptionId + '\'' + 
			",shortcode = '" + shortcode + '\'' + 
			",colorcode = '" + colorcode + '\'' + 
			",productType = '" + productType + '\'' + 
			",consumptionType = '" + consumptionType + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
