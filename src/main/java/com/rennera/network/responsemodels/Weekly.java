/*
 * Models one offer parsed from JSON. It holds product IDs for monthly, yearly and one-time
 * purchases, their prices, a discount, title and description, an image address, consumption types
 * and start and end values. It has the same annotated keys as Special but no Android product IDs,
 * no localized price, no getActiveSku and no Parcelable support. Each accessor is a direct field
 * read or write with no validation.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Weekly {

	@SerializedName(value = "yearlyAppStoreProductId")
	private String yearlyAppStoreProductId;

	/**
	 * Primitive prices stay 0.0 when the key is missing, so a zero price can't be told apart from
	 * an absent one.
	 */
	@SerializedName(value = "yearlyPrice")
	private double yearlyPrice;

	@SerializedName(value = "oneTimePrice")
	private double oneTimePrice;

	/**
	 * Kept as raw long values as received; no conversion or ordering check against endDate happens
	 * here.
	 */
	@SerializedName(value = "endDate")
	private long endDate;

	@SerializedName(value = "monthlyAppStoreProductId")
	private String monthlyAppStoreProductId;

	@SerializedName(value = "description")
	private String description;

	@SerializedName(value = "discount")
	private String discount;

	@SerializedName(value = "title")
	private String title;

	@SerializedName(value = "monthlyPrice")
	private double monthlyPrice;

	@SerializedName(value = "onetimeAppStoreProductId")
	private String onetimeAppStoreProductId;

	/**
	 * An int that stays 0 when the key is missing.
	 */
	@SerializedName(value = "id")
	private int id;

	/**
	 * Null when the key is missing. The getter returns this same list, so changes through it alter
	 * this object.
	 */
	@SerializedName(value = "consumptionTypes")
	private List<String> consumptionTypes;

	@SerializedName(value = "highlightImageUrl")
	private String highlightImageUrl;

	@SerializedName(value = "startDate")
	private long startDate;

	public void setYearlyAppStoreProductId(String yearlyAppStoreProductId) {
		this.yearlyAppStoreProductId = yearlyAppStoreProductId;
	}

	public String getYearlyAppStoreProductId() {
		return yearlyAppStoreProductId;
	}

	public void setYearlyPrice(double yearlyPrice) {
		this.yearlyPrice = yearlyPrice;
	}

	public double getYearlyPrice() {
		return yearlyPrice;
	}

	public void setOneTimePrice(double oneTimePrice) {
		this.oneTimePrice = oneTimePrice;
	}

	public double getOneTimePrice() {
		return oneTimePrice;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setMonthlyAppStoreProductId(String monthlyAppStoreProductId) {
		this.monthlyAppStoreProductId = monthlyAppStoreProductId;
	}

	public String getMonthlyAppStoreProductId() {
		return monthlyAppStoreProductId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMonthlyPrice(double monthlyPrice) {
		this.monthlyPrice = monthlyPrice;
	}

	public double getMonthlyPrice() {
		return monthlyPrice;
	}

	public void setOnetimeAppStoreProductId(String onetimeAppStoreProductId) {
		this.onetimeAppStoreProductId = onetimeAppStoreProductId;
	}

	public String getOnetimeAppStoreProductId() {
		return onetimeAppStoreProductId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setConsumptionTypes(List<String> consumptionTypes) {
		this.consumptionTypes = consumptionTypes;
	}

	public List<String> getConsumptionTypes() {
		return consumptionTypes;
	}

	public void setHighlightImageUrl(String highlightImageUrl) {
		this.highlightImageUrl = highlightImageUrl;
	}

	public String getHighlightImageUrl() {
		return highlightImageUrl;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getStartDate() {
		return startDate;
	}

	/**
	 * Prints all fourteen fields in declaration order; the list prints through List.toString.
	 */
	@Override
	public String toString() {
		return 
			"Weekly{" + 
			"yearlyAppStoreProductId = '" + yearlyAppStoreProductId + '\'' + 
			",yearlyPrice = '" + yearlyPrice + '\'' + 
			",oneTimePrice = '" + oneTimePrice + '\'' + 
			",endDate = '" + endDate + '\'' + 
			",monthlyAppStoreProductId = '" + monthlyAppStoreProductId + '\'' + 
			",description = '" + description + '\'' + 
			",discount = '" + discount + '\'' + 
			",title = '" + title + '\'' + 
			",monthlyPrice = '" + monthlyPrice + '\'' + 
			",onetimeAppStoreProductId = '" + onetimeAppStoreProductId + '\'' + 
			",id = '" + id + '\'' + 
			",consumptionTypes = '" + consumptionTypes + '\'' + 
			",highlightImageUrl = '" + highlightImageUrl + '\'' + 
			",startDate = '" + startDate + '\'' + 
			"}";
		}
}
