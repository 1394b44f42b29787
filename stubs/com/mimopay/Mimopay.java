// Stand-in for the Mimopay SDK: a payment service, not rebuilt here.
// Every payment ends unpaid ("FAILED") unless the test's hook payNext() was called.
package com.mimopay;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Mimopay {

	private static boolean payNext = false;
	private static Map<String, String> lastRequest = null;

	private String userId;
	private String productName;
	private String transactionId;
	private String currency;
	private MimopayInterface callback;

	public Mimopay(Context context, String userId, String storeId, String productName,
			String transactionId, String stagingKey, String productionKey,
			String currency, MimopayInterface callback) {
		this.userId = userId;
		this.productName = productName;
		this.transactionId = transactionId;
		this.currency = currency;
		this.callback = callback;
	}

	public void enableLog(boolean enable) {
	}

	public void enableGateway(boolean enable) {
	}

	public void executeTopup() {
		execute("topup");
	}

	public void executeTopup(String channel) {
		execute(channel);
	}

	public void executeATMs() {
		execute("atm");
	}

	public void executeATMs(String channel) {
		execute(channel);
	}

	public void executeUPointAirtime() {
		execute("upoint_airtime");
	}

	public void executeXL() {
		execute("xl");
	}

	public void executeXLAirtime() {
		execute("xl_airtime");
	}

	public void executeXLHrn() {
		execute("xl_hrn");
	}

	private void execute(String channel) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("channel", channel);
		request.put("orderId", transactionId);
		request.put("userId", userId);
		request.put("product", productName);
		request.put("currency", currency);
		lastRequest = request;

		String status = "FAILED";
		if (payNext) {
			payNext = false;
			status = "SUCCESS";
		}
		ArrayList<String> params = new ArrayList<String>();
		params.add(transactionId);
		params.add(channel);
		callback.onReturn(status, params);
	}

	/** Test's hook: the next payment is paid ("SUCCESS"). */
	public static void payNext() {
		payNext = true;
	}

	/** Test's hook: the last payment started (channel, orderId, userId, product, currency), or null. */
	public static Map<String, String> lastRequest() {
		return lastRequest;
	}

	/** Test's hook: back to unpaid, nothing recorded. */
	public static void reset() {
		payNext = false;
		lastRequest = null;
	}
}
