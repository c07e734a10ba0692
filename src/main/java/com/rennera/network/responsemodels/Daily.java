/*
 * Holds one offer record that Gson parses from JSON. It has three prices (monthly, yearly and
 * one-time) and three store product id strings, start and end values held as long, display text
 * such as title, description and discount, an image URL and a list of consumption type strings. It
 * is a plain holder with a getter and setter per field and a toString for logging. No setter
 * checks its input and no getter derives a value, so a key missing from the JSON leaves its field
 * at zero or null.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Daily {

    @SerializedName(value = "yearlyAppStoreProductId")
    private String yearlyAppStoreProductId;

    @SerializedName(value = "yearlyPrice")
    private double yearlyPrice;

    @SerializedName(value = "oneTimePrice")
    private double oneTimePrice;

    /**
     * Stored as long, so a JSON number beyond int range still parses here; an absent key leaves 0.
     * The same holds for startDate.
     */
    @SerializedName(value = "endDate")
    private long endDate;

    @SerializedName(value = "monthlyAppStoreProductId")
    private String monthlyAppStoreProductId;

    @SerializedName(value = "description")
    private String description;

    /**
     * The discount is kept as text, not a number, and this class does no arithmetic on it.
     */
    @SerializedName(value = "discount")
    private String discount;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "monthlyPrice")
    private double monthlyPrice;

    /**
     * The JSON key is onetimeAppStoreProductId, with a lowercase t, unlike oneTimePrice. The Java
     * field can be renamed freely, but the SerializedName value must match the server key exactly.
     */
    @SerializedName(value = "onetimeAppStoreProductId")
    private String onetimeAppStoreProductId;

    @SerializedName(value = "id")
    private int id;

    /**
     * Null when the key is absent; an empty JSON array gives an empty list instead.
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

    @Override
    public String toString() {
        // Prints every field in declaration order, each wrapped in single quotes, including the
        // numbers and the list.
        return
                "Daily{" +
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
