package com.bravalio.platform.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup tables shared by the SDK's screens and adapters.
 */
public class Constant {

	/**
	 * indexed by a price's currency: the price lists use 1 (USD) and 6 (IDR)
	 */
	public static final String[] CURRENCY_NAME = { "", "USD", "", "", "", "", "IDR" };

	/**
	 * Keys read by PaypalItemAdapter when an order request fails. An unknown key gives null, and a
	 * null tip shows no toast.
	 */
	public static final Map<String, String> tips = new HashMap<String, String>();
	static {
		tips.put("initial_order_failed", "initial order failed, please try again later");
		tips.put("ensure_network", "please ensure the network is available");
	}

	// CodaPay's Indonesian payments: the key is the game's own, a placeholder here.
	public static final String IDN_API_KEY = "YOUR_CODA_API_KEY";
	public static final short IDN_COUNTRY_CODE = 360;
	public static final short IDN_CURRENCY_CODE = 360;
	public static final String ENVIRONMENT = "sandbox";
}
