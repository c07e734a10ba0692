/*
 * Models one offer from a JSON response: product IDs for monthly, yearly and one-time purchases on
 * two stores, their prices, start and end values, display text and consumption types. It also
 * holds a localized price, a currency and a numeric price in fields with no JSON key, which are
 * filled through their own setters. getActiveSku picks one Android product ID by a fixed priority.
 * The object crosses Android components as a Parcelable: writeToParcel emits every field, the
 * unannotated ones included, in a fixed sequence, and the Parcel constructor reads that same
 * sequence back through CREATOR.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Special implements Parcelable {

    /**
     * Boxed so it can stay null until setPrice is called. It crosses the Parcel through writeValue
     * and readValue, which carry a null as well as a number.
     */
    private Double priceValue;
    /**
     * Has no SerializedName annotation; set through setCurrency and written to the Parcel right
     * after localizedPrice.
     */
    private String currency;
    @SerializedName(value = "yearlyAppStoreProductId")
    private String yearlyAppStoreProductId;

    /**
     * Primitive prices stay 0.0 when the JSON key is absent, so a price of 0.0 can't be told apart
     * from a missing one.
     */
    @SerializedName(value = "yearlyPrice")
    private double yearlyPrice;

    @SerializedName(value = "oneTimePrice")
    private double oneTimePrice;

    /**
     * Start and end are kept as raw long values exactly as received; this class does no conversion
     * on them.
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

    @SerializedName(value = "id")
    private int id;

    /**
     * Stays null when the key is missing; the Parcel round trip through writeStringList and
     * createStringArrayList brings a null list back as null.
     */
    @SerializedName(value = "consumptionTypes")
    private List<String> consumptionTypes;

    @SerializedName(value = "highlightImageUrl")
    private String highlightImageUrl;

    @SerializedName(value = "startDate")
    private long startDate;

    /**
     * The three Android product IDs are the only inputs to getActiveSku.
     */
    @SerializedName(value = "monthlyAndroidStoreProductId")
    private String monthlyAndroidStoreProductId;

    @SerializedName(value = "yearlyAndroidStoreProductId")
    private String yearlyAndroidStoreProductId;

    @SerializedName(value = "onetimeAndroidStoreProductId")
    private String onetimeAndroidStoreProductId;

    /**
     * Filled through setLocalPrice rather than from an annotated JSON key, and read back through
     * getLocalizedPrice.
     */
    private String localizedPrice;

    /**
     * No-argument constructor that Gson uses when one exists, and that code building instances by
     * hand can fill with setters.
     */
    public Special() {
    }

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

    public String getMonthlyAndroidStoreProductId() {
        return monthlyAndroidStoreProductId;
    }

    /**
     * Returns this so calls can be chained, for example new
     * Special().setMonthlyAndroidStoreProductId(a).setYearlyAndroidStoreProductId(b); the other
     * setters return void.
     */
    public Special setMonthlyAndroidStoreProductId(
        String monthlyAndroidStoreProductId
    ) {
        this.monthlyAndroidStoreProductId = monthlyAndroidStoreProductId;
        return this;
    }

    public String getYearlyAndroidStoreProductId() {
        return yearlyAndroidStoreProductId;
    }

    public Special setYearlyAndroidStoreProductId(
        String yearlyAndroidStoreProductId
    ) {
        this.yearlyAndroidStoreProductId = yearlyAndroidStoreProductId;
        return this;
    }

    public String getOnetimeAndroidStoreProductId() {
        return onetimeAndroidStoreProductId;
    }

    public Special setOnetimeAndroidStoreProductId(
        String onetimeAndroidStoreProductId
    ) {
        this.onetimeAndroidStoreProductId = onetimeAndroidStoreProductId;
        return this;
    }

    /**
     * Prints the annotated fields from yearlyAppStoreProductId through startDate; the three
     * Android IDs, localizedPrice, currency and priceValue don't appear in this output.
     */
    @Override
    public String toString() {
        return (
            "Special{" +
            "yearlyAppStoreProductId = '" +
            yearlyAppStoreProductId +
            '\'' +
            ",yearlyPrice = '" +
            yearlyPrice +
            '\'' +
            ",oneTimePrice = '" +
            oneTimePrice +
            '\'' +
            ",endDate = '" +
            endDate +
            '\'' +
            ",monthlyAppStoreProductId = '" +
            monthlyAppStoreProductId +
            '\'' +
            ",description = '" +
            description +
            '\'' +
            ",discount = '" +
            discount +
            '\'' +
            ",title = '" +
            title +
            '\'' +
            ",monthlyPrice = '" +
            monthlyPrice +
            '\'' +
            ",onetimeAppStoreProductId = '" +
            onetimeAppStoreProductId +
            '\'' +
            ",id = '" +
            id +
            '\'' +
            ",consumptionTypes = '" +
            consumptionTypes +
            '\'' +
            ",highlightImageUrl = '" +
            highlightImageUrl +
            '\'' +
            ",startDate = '" +
            startDate +
            '\'' +
            "}"
        );
    }

    /**
     * Returns the first non-null Android ID in the order monthly, yearly, one-time, or null when
     * all three are null. For example, monthly null, yearly "y1" and one-time "o1" give "y1". Only
     * null is skipped, so any non-null value wins its slot.
     */
    public String getActiveSku() {
        if (this.monthlyAndroidStoreProductId != null) {
            return this.monthlyAndroidStoreProductId;
        }
        if (this.yearlyAndroidStoreProductId != null) {
            return this.yearlyAndroidStoreProductId;
        }
        if (this.onetimeAndroidStoreProductId != null) {
            return this.onetimeAndroidStoreProductId;
        }
        return null;
    }

    /**
     * Stores into localizedPrice, which getLocalizedPrice returns; the setter and getter names
     * differ.
     */
    public void setLocalPrice(String value) {
        this.localizedPrice = value;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor must read back
     * identically. A new field needs its write and its matching read at the same position in both
     * places, or every later value is read at the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.yearlyAppStoreProductId);
        dest.writeDouble(this.yearlyPrice);
        dest.writeDouble(this.oneTimePrice);
        dest.writeLong(this.endDate);
        dest.writeString(this.monthlyAppStoreProductId);
        dest.writeString(this.description);
        dest.writeString(this.discount);
        dest.writeString(this.title);
        dest.writeDouble(this.monthlyPrice);
        dest.writeString(this.onetimeAppStoreProductId);
        dest.writeInt(this.id);
        // A null list is written in a form that createStringArrayList turns back into null on the
        // read side.
        dest.writeStringList(this.consumptionTypes);
        dest.writeString(this.highlightImageUrl);
        dest.writeLong(this.startDate);
        dest.writeString(this.monthlyAndroidStoreProductId);
        dest.writeString(this.yearlyAndroidStoreProductId);
        dest.writeString(this.onetimeAndroidStoreProductId);
        dest.writeString(this.localizedPrice);
        dest.writeString(this.currency);
        // writeValue tags the value with its type, so a null priceValue comes back as null;
        // writeDouble would throw here on a null Double when unboxing it.
        dest.writeValue(this.priceValue);
    }

    /**
     * Mirrors writeToParcel field by field in the same order. It is protected, so outside code
     * rebuilds instances through CREATOR.
     */
    protected Special(Parcel in) {
        this.yearlyAppStoreProductId = in.readString();
        this.yearlyPrice = in.readDouble();
        this.oneTimePrice = in.readDouble();
        this.endDate = in.readLong();
        this.monthlyAppStoreProductId = in.readString();
        this.description = in.readString();
        this.discount = in.readString();
        this.title = in.readString();
        this.monthlyPrice = in.readDouble();
        this.onetimeAppStoreProductId = in.readString();
        this.id = in.readInt();
        this.consumptionTypes = in.createStringArrayList();
        this.highlightImageUrl = in.readString();
        this.startDate = in.readLong();
        this.monthlyAndroidStoreProductId = in.readString();
        this.yearlyAndroidStoreProductId = in.readString();
        this.onetimeAndroidStoreProductId = in.readString();
        this.localizedPrice = in.readString();
        this.currency = in.readString();
        // readValue takes a class loader to rebuild the boxed value; the cast holds because
        // writeValue only ever wrote a Double or null here.
        this.priceValue = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild a Special from a Parcel and newArray to allocate a
     * typed array of the requested size.
     */
    public static final Parcelable.Creator<Special> CREATOR = new Parcelable.Creator<Special>() {
        @Override
        public Special createFromParcel(Parcel source) {
            return new Special(source);
        }

        @Override
        public Special[] newArray(int size) {
            return new Special[size];
        }
    };

    /**
     * Named setPrice, but it stores into priceValue, which getPriceValue reads; null is accepted.
     */
    public void setPrice(Double priceValue) {
        this.priceValue = priceValue;
    }

    public Double getPriceValue() {
        return priceValue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
