/*
 * Holds one collection entry that Gson parses from JSON, taking each field from the key named in
 * its SerializedName annotation, and lets Android components pass it as a Parcelable.
 * writeToParcel and the Parcel constructor move the scalar and string fields in one fixed order.
 * The presets list takes part in JSON parsing and toString but not in the Parcel, so a copy
 * rebuilt from a Parcel has presets null. A key missing from the JSON leaves its field at zero or
 * null.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionsItem implements Parcelable {

    @SerializedName(value = "monthlyPrice")
    private double monthlyPrice;

    @SerializedName(value = "highlightImageUrl")
    private String highlightImageUrl;

    /**
     * Each element is parsed as a PresetsItem; the field stays null, not empty, when the key is
     * absent, and an empty JSON array gives an empty list.
     */
    @SerializedName(value = "presets")
    private List<PresetsItem> presets;

    @SerializedName(value = "own")
    private int own;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "yearlyPrice")
    private double yearlyPrice;

    @SerializedName(value = "colorcode")
    private String colorcode;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "shortcode")
    private String shortcode;

    @SerializedName(value = "productType")
    private String productType;

    @SerializedName(value = "id")
    private int id;


    /**
     * Reads values in the same order writeToParcel writes them: double, string, int, string,
     * double, four strings, then an int. Adding a field to only one of the two methods shifts
     * every later read.
     */
    protected CollectionsItem(Parcel in) {
        monthlyPrice = in.readDouble();
        highlightImageUrl = in.readString();

        own = in.readInt();
        name = in.readString();
        yearlyPrice = in.readDouble();
        colorcode = in.readString();
        description = in.readString();
        shortcode = in.readString();
        productType = in.readString();
        id = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling; createFromParcel
     * hands the Parcel to the protected constructor, and newArray only allocates an array of
     * nulls.
     */
    public static final Creator<CollectionsItem> CREATOR = new Creator<CollectionsItem>() {
        @Override
        public CollectionsItem createFromParcel(Parcel in) {
            return new CollectionsItem(in);
        }

        @Override
        public CollectionsItem[] newArray(int size) {
            return new CollectionsItem[size];
        }
    };

    public void setMonthlyPrice(double monthlyPrice) {
        this.monthlyPrice = monthlyPrice;
    }

    public double getMonthlyPrice() {
        return monthlyPrice;
    }

    public void setHighlightImageUrl(String highlightImageUrl) {
        this.highlightImageUrl = highlightImageUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHighlightImageUrl() {
        return highlightImageUrl;
    }

    public void setPresets(List<PresetsItem> presets) {
        this.presets = presets;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<PresetsItem> getPresets() {
        return presets;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getOwn() {
        return own;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setYearlyPrice(double yearlyPrice) {
        this.yearlyPrice = yearlyPrice;
    }

    public double getYearlyPrice() {
        return yearlyPrice;
    }

    public void setColorcode(String colorcode) {
        this.colorcode = colorcode;
    }

    public String getColorcode() {
        return colorcode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getShortcode() {
        return shortcode;
    }

    @Override
    public String toString() {
        // Prints presets through List.toString, and wraps every value in single quotes, numbers
        // included.
        return "CollectionsItem{" +
                "monthlyPrice = '" + monthlyPrice + '\'' +
                ",highlightImageUrl = '" + highlightImageUrl + '\'' +
                ",presets = '" + presets + '\'' +
                ",own = '" + own + '\'' +
                ",name = '" + name + '\'' +
                ",yearlyPrice = '" + yearlyPrice + '\'' +
                ",productType = '" + productType + '\'' +
                ",id = '" + id + '\'' +
                ",colorcode = '" + colorcode + '\'' +
                ",description = '" + description + '\'' +
                ",shortcode = '" + shortcode + '\'' +
                "}";
    }


    /**
     * The order must match the Parcel constructor. presets is not written, and flags is not read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(monthlyPrice);
        dest.writeString(highlightImageUrl);
        dest.writeInt(own);
        dest.writeString(name);
        dest.writeDouble(yearlyPrice);
        dest.writeString(colorcode);
        dest.writeString(description);
        dest.writeString(shortcode);
        dest.writeString(productType);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }
}
