package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's premium state and the store products offered. own is 1 for a premium user and 0
 * otherwise; it reads 0 when its key is absent. purchaseMethod is how the user pays, storeType is
 * where the active premium was bought; either is null when absent or not one of the known values.
 */
public class Premium {

    public enum PurchaseMethod {
        STRIPE,
        ANDROID,
        IOS
    }

    /**
     * Which pair of store products a paywall offers: monthly with yearly, or six months with
     * yearly.
     */
    public enum TypeOfProducts {
        MONTHLY_YEARLY,
        SIX_MONTHS_YEARLY
    }

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "own")
    private int own;

    @SerializedName(value = "productType")
    private String productType;

    @SerializedName(value = "purchaseMethod")
    private PurchaseMethod purchaseMethod;

    @SerializedName(value = "storeType")
    private PurchaseMethod storeType;

    @SerializedName(value = "monthlyPrice")
    private double monthlyPrice;

    @SerializedName(value = "yearlyPrice")
    private double yearlyPrice;

    /**
     * Epoch time of the end of the premium period, 0 when none is set.
     */
    @SerializedName(value = "expirationDate")
    private long expirationDate;

    @SerializedName(value = "monthlyAndroidStoreProductId")
    private String monthlyAndroidStoreProductId;

    @SerializedName(value = "sixMonthsAndroidStoreProductId")
    private String sixMonthsAndroidStoreProductId;

    @SerializedName(value = "yearlyAndroidStoreProductId")
    private String yearlyAndroidStoreProductId;

    public int getId() {
        return id;
    }

    public int getOwn() {
        return own;
    }

    public String getProductType() {
        return productType;
    }

    public PurchaseMethod getPurchaseMethod() {
        return purchaseMethod;
    }

    public PurchaseMethod getStoreType() {
        return storeType;
    }

    public double getMonthlyPrice() {
        return monthlyPrice;
    }

    public double getYearlyPrice() {
        return yearlyPrice;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public String getMonthlyAndroidStoreProductId() {
        return monthlyAndroidStoreProductId;
    }

    public void setYearlyAndroidStoreProductId(String yearlyAndroidStoreProductId) {
        this.yearlyAndroidStoreProductId = yearlyAndroidStoreProductId;
    }

    public String getYearlyAndroidStoreProductId() {
        return yearlyAndroidStoreProductId;
    }

    /**
     * The store product ids of the given pair, the shorter period first and the yearly one second.
     * An id the reply lacks is listed as null.
     */
    public ArrayList<String> getProductLists(TypeOfProducts typeOfProducts) {
        ArrayList<String> productIds = new ArrayList<>();
        if (typeOfProducts == TypeOfProducts.SIX_MONTHS_YEARLY) {
            productIds.add(sixMonthsAndroidStoreProductId);
        } else {
            productIds.add(monthlyAndroidStoreProductId);
        }
        productIds.add(yearlyAndroidStoreProductId);
        return productIds;
    }

    @Override
    public String toString() {
        return
                "Premium{" +
                        "id = '" + id + '\'' +
                        ",own = '" + own + '\'' +
                        ",productType = '" + productType + '\'' +
                        ",purchaseMethod = '" + purchaseMethod + '\'' +
                        ",storeType = '" + storeType + '\'' +
                        ",monthlyPrice = '" + monthlyPrice + '\'' +
                        ",yearlyPrice = '" + yearlyPrice + '\'' +
                        ",expirationDate = '" + expirationDate + '\'' +
                        ",monthlyAndroidStoreProductId = '" + monthlyAndroidStoreProductId + '\'' +
                        ",sixMonthsAndroidStoreProductId = '" + sixMonthsAndroidStoreProductId + '\'' +
                        ",yearlyAndroidStoreProductId = '" + yearlyAndroidStoreProductId + '\'' +
                        "}";
    }
}
