// Stand-in for the CodaPay SDK's payment request: a payment service, not rebuilt here.
package com.codapayments.sdk.model;

import java.util.ArrayList;

public class PayInfo {

	private String apiKey;
	private String orderId;
	private short country;
	private short currency;
	private String environment;
	private ArrayList<ItemInfo> items;

	public PayInfo(String apiKey, String orderId, short country, short currency,
			String environment, ArrayList<ItemInfo> items) {
		this.apiKey = apiKey;
		this.orderId = orderId;
		this.country = country;
		this.currency = currency;
		this.environment = environment;
		this.items = items;
	}

	public String getOrderId() {
		return orderId;
	}

	public ArrayList<ItemInfo> getItems() {
		return items;
	}
}
