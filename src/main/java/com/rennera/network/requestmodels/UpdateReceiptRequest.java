/*
 * Body holding a list of Receipt objects, each with a data string and a signature string,
 * serialized under those field names. The setters return this so calls chain, as in new
 * Receipt().setData(d).setSignature(s).
 */
package com.rennera.network.requestmodels;

import java.util.List;

public class UpdateReceiptRequest {

	List<Receipt> receipts;

	public List<Receipt> getReceipts() {
		return receipts;
	}

	public UpdateReceiptRequest setReceipts(List<Receipt> receipts) {
		this.receipts = receipts;
		return this;
	}

	public static class Receipt {
		private String data;
		private String signature;

		public String getData() {
			return data;
		}

		public Receipt setData(String data) {
			this.data = data;
			return this;
		}

		public String getSignature() {
			return signature;
		}

		public Receipt setSignature(String signature) {
			this.signature = signature;
			return this;
		}
	}
}
