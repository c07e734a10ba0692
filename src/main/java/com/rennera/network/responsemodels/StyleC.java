/*
 * Holds the text and product data for one styled screen as mapped from JSON: a title,
 * call-to-action text with a subtitle, separate legal descriptions for iOS and Android, one
 * product ID per store and a list of slider entries. It has the same fields as StyleB plus
 * ctaSubtitle. Gson fills each field by its annotated key, and the setters and getters are plain
 * field accesses with no checks.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StyleC {

	@SerializedName(value = "iosLegalDescription")
	private String iosLegalDescription;

	@SerializedName(value = "ctaText")
	private String ctaText;

	@SerializedName(value = "androidLegalDescription")
	private String androidLegalDescription;

	@SerializedName(value = "appStoreProductId")
	private String appStoreProductId;

	/**
	 * Null when the JSON has no sliderInfo key. The getter returns the stored instance itself, so
	 * callers that modify it change this object's list.
	 */
	@SerializedName(value = "sliderInfo")
	private List<SliderInfoItem> sliderInfo;

	@SerializedName(value = "title")
	private String title;

	/**
	 * The only field StyleC has beyond StyleB; it is null whenever the response omits the
	 * ctaSubtitle key.
	 */
	@SerializedName(value = "ctaSubtitle")
	private String ctaSubtitle;

	@SerializedName(value = "androidStoreProductId")
	private String androidStoreProductId;

	public void setIosLegalDescription(String iosLegalDescription) {
		this.iosLegalDescription = iosLegalDescription;
	}

	public String getIosLegalDescription() {
		return iosLegalDescription;
	}

	public String getCtaSubtitle() {
		return ctaSubtitle;
	}
	
	public void setCtaSubtitle(String ctaSubtitle) {
		this.ctaSubtitle = ctaSubtitle;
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
	 * Prints every field, including ctaSubtitle, in a fixed order; null fields print as null, and
	 * the slider list prints through each item's own toString.
	 */
	@Override
	public String toString() {
		return 
			"StyleC{" + 
			"iosLegalDescription = '" + iosLegalDescription + '\'' + 
			",ctaText = '" + ctaText + '\'' + 
			",androidLegalDescription = '" + androidLegalDescription + '\'' + 
			",appStoreProductId = '" + appStoreProductId + '\'' + 
			",sliderInfo = '" + sliderInfo + '\'' + 
			",title = '" + title + '\'' + 
			",ctaSubtitle = '" + ctaSubtitle + '\'' + 
			",androidStoreProductId = '" + androidStoreProductId + '\'' + 
			"}";
		}
}
