/*
 * Holds integer settings that Gson parses from short keys. Every field defaults to 0 when its key
 * is absent. Every getter returns its field as stored except getPd, which turns 0 into 1. Because
 * getPd writes that 1 back into the field, toString shows pd as 0 until getPd is first called and
 * 1 afterwards.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class Features{

	public int getF2() {
		return f2;
	}

	public void setF2(int f2) {
		this.f2 = f2;
	}

	public int getF3() {
		return f3;
	}

	public void setF3(int f3) {
		this.f3 = f3;
	}

	public int getF4() {
		return f4;
	}

	public void setF4(int f4) {
		this.f4 = f4;
	}

	public int getF6() {
		return f6;
	}

	public void setF6(int f6) {
		this.f6 = f6;
	}

	public int getStyleB() {
		return styleB;
	}

	public void setStyleB(int styleB) {
		this.styleB = styleB;
	}

	public int getStyleC() {
		return styleC;
	}

	public void setStyleC(int styleC) {
		this.styleC = styleC;
	}

	/**
	 * Fields sit between the accessors; Gson maps them by annotation, so their position in the
	 * class does not affect parsing.
	 */
	@SerializedName(value = "bb")
	private int bb;

	@SerializedName(value = "ob")
	private int ob;

	@SerializedName(value = "pd")
	private int pd;

	@SerializedName(value = "ip")
	private int ip;

	@SerializedName(value = "sc")
	private int sc;

	public int getPaymentAfterOB() {
		return paymentAfterOB;
	}

	public void setPaymentAfterOB(int paymentAfterOB) {
		this.paymentAfterOB = paymentAfterOB;
	}

	@SerializedName(value = "paymentAfterOB")
	private int paymentAfterOB;

	public int getFixedImage() {
		return fixedImage;
	}

	public void setFixedImage(int fixedImage) {
		this.fixedImage = fixedImage;
	}

	@SerializedName(value = "fixedImage")
	private int fixedImage;


	@SerializedName(value = "f2")
	private int f2;

	@SerializedName(value = "f3")
	private int f3;

	@SerializedName(value = "f4")
	private int f4;

	@SerializedName(value = "f6")
	private int f6;

	@SerializedName(value = "styleB")
	private int styleB;

	@SerializedName(value = "styleC")
	private int styleC;

	public void setIp(int ip){
		this.ip = ip;
	}

	public int getIp(){
		return ip;
	}

	public int getSc() {
		return sc;
	}

	public void setSc(int sc) {
		this.sc = sc;
	}

	/**
	 * setPd(0) is accepted, but the next getPd call replaces it with 1.
	 */
	public void setPd(int pd){
		this.pd = pd;
	}

	public void setBb(int bb){
		this.bb = bb;
	}

	public int getBb(){
		return bb;
	}

	/**
	 * Example: JSON without a pd key leaves pd at 0, so the first call sets pd to 1 and returns 1,
	 * and later calls skip the branch. A nonzero value such as 3, or a negative one, is returned
	 * unchanged.
	 */
	public int getPd(){
		if (this.pd==0){
			this.pd=1;
		}
		return pd;
	}

	public int getOb() {
		return ob;
	}

	public void setOb(int ob) {
		this.ob = ob;
	}

	@Override
 	public String toString(){
		// Reads the fields directly, so pd shows 0 here if getPd has not run yet.
		return 
			"Features{" + 
			"bb = '" + bb + '\'' +
					",ob = '" + ob + '\'' +
			",pd = '" + pd + '\'' + 
			",ip = '" + ip + '\'' +
					",sc = '" + sc + '\'' +
					",fixedImage = '" + fixedImage + '\'' +
					",paymentAfterOB = '" + paymentAfterOB + '\'' + 	",f2 = '" + f2 + '\'' +
					",f3 = '" + f3 + '\'' +
					",f4 = '" + f4 + '\'' +
					",f6 = '" + f6 + '\'' +
					",styleB = '" + styleB + '\'' +
					",styleC = '" + styleC + '\'' +
					"}";
		}
}
