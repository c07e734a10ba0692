/*
 * Holds the text and product data for one styled screen as mapped from JSON: a title,
 * call-to-action text, separate legal descriptions for iOS and Android, one product ID per store
 * and a list of slider entries. Gson fills the fields by the annotated keys. Every setter and
 * getter is a plain field access with no validation. The class isn't Parcelable, so it is passed
 * around as an ordinary object.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyleB {

	@SerializedName(value = "iosLegalDescription")
	private String iosLegalDescription;

	@SerializedName(value = "ctaText")
	private String ctaText;

	@SerializedName(value = "androidLegalDescription")
	private String androidLegalDescription;

	@SerializedName(value = "appStoreProductId")
	private String appStoreProductId;

	/**
	 * Null when the JSON has no sliderInfo key. The getter hands back this same list instance, so
	 * changes made through it show up in this object.
	 */
	@SerializedName(value = "sliderInfo")
	private List<SliderInfoItem> sliderInfo;

	@SerializedName(value = "title")
	private String title;

	@SerializedName(value = "androidStoreProductId")
	private String androidStoreProductId;

	public void setIosLegalDescription(String iosLegalDescription) {
		this.iosLegalDescription = iosLegalDescription;
	}

	public String getIosLegalDescription() {
		return iosLegalDescription;
	}

	public void setCtaText(String ctaText) {
		this.ctaText = ctaText;
	}

	public String getCtaText() {
		return ctaText;
	}

	public void setAndroidLegalDescription(String androidLegalDescription) {
		this.androidLegalDescription = androidLegalDescription;
	}

	public String getAndroidLegalDescription() {
		return androidLegalDescription;
	}

	public void setAppStoreProductId(String appStoreProductId) {
		this.appStoreProductId = appStoreProductId;
	}

	public String getAppStoreProductId() {
		return appStoreProductId;
	}

	public void setSliderInfo(List<SliderInfoItem> sliderInfo) {
		this.sliderInfo = sliderInfo;
	}

	public List<SliderInfoItem> getSliderInfo() {
		return sliderInfo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAndroidStoreProductId(String androidStoreProductId) {
		this.androidStoreProductId = androidStoreProductId;
	}

	public String getAndroidStoreProductId() {
		return androidStoreProductId;
	}

	/**
	 * Prints every field in declaration order; the slider list appears through List.toString,
	 * which calls each item's own toString.
	 */
	@Override
	public String toString() {
		return 
			"StyleB{" + 
			"iosLegalDescription = '" + iosLegalDescription + '\'' + 
			",ctaText = '" + ctaText + '\'' + 
			",androidLegalDescription = '" + androidLegalDescription + '\'' + 
			",appStoreProductId = '" + appStoreProductId + '\'' + 
			",sliderInfo = '" + sliderInfo + '\'' + 
			",title = '" + title + '\'' + 
			",androidStoreProductId = '" + androidStoreProductId + '\'' + 
			"}";
		}
}
