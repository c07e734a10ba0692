/*
 * Wraps one nested object that Gson reads from the "stripe" key; it is null when that key is
 * absent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo{

	@SerializedName(value = "stripe")
	private Stripe stripe;

	public void setStripe(Stripe stripe){
		this.stripe = stripe;
	}

	public Stripe getStripe(){
		return stripe;
	}

	@Override
 	public String toString(){
		return 
			"PaymentInfo{" + 
			"stripe = '" + stripe + '\'' + 
			"}";
		}
}
