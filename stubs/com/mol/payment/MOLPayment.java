// Stand-in for the MOL payment SDK: a payment service, not rebuilt here.
// Every payment ends unpaid (RESULT_CANCELED, status "cancelled") unless the test's hook payNext() was called.
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MOLPayment {

	private static boolean testMode = false;
	private static boolean payNext = false;
	private static Map<String, String> lastRequest = null;
	private static int paymentSeq = 0;

	private String applicationCode;

	public MOLPayment(Context context, String applicationCode, String secretKey) {
		this.applicationCode = applicationCode;
	}

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public void pinPay(Context context, Bundle details, PaymentListener listener) {
		pay("pin", details, listener);
	}

	public void carrierBilling(Context context, Bundle details, PaymentListener listener) {
		pay("carrier", details, listener);
	}

	public void walletPay(Context context, Bundle details, PaymentListener listener) {
		pay("wallet", details, listener);
	}

	private void pay(String channel, Bundle details, PaymentListener listener) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("channel", channel);
		request.put("orderId", details.getString("referenceId"));
		request.put("amount", String.valueOf(details.get("amount")));
		request.put("currency", details.getString("currencyCode"));
		request.put("userId", details.getString("customerId"));
		request.put("applicationCode", applicationCode);
		request.put("testMode", String.valueOf(testMode));
		lastRequest = request;

		Bundle back = new Bundle(details);
		int resultCode;
		if (payNext) {
			payNext = false;
			resultCode = Activity.RESULT_OK;
			back.putString("status", "paid");
			back.putString("paymentId", "MOL" + (++paymentSeq));
		} else {
			resultCode = Activity.RESULT_CANCELED;
			back.putString("status", "cancelled");
		}
		listener.onBack(resultCode, back);
	}

	/** Test's hook: the next payment is paid (RESULT_OK, status "paid"). */
	public static void payNext() {
		payNext = true;
	}

	/** Test's hook: the last payment started (channel, orderId, amount, currency, userId, applicationCode, testMode), or null. */
	public static Map<String, String> lastRequest() {
		return lastRequest;
	}

	/** Test's hook: back to unpaid, nothing recorded, test mode off. */
	public static void reset() {
		payNext = false;
		lastRequest = null;
		testMode = false;
	}
}
