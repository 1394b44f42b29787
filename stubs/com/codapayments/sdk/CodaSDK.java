// Stand-in for the CodaPay SDK entry point: a payment service, not rebuilt here.
// Every payment ends unpaid (result 213, the user cancelled) unless the test's hook payNext() was called.
package com.codapayments.sdk;

import android.content.Context;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

import java.util.HashMap;
import java.util.Map;

public class CodaSDK {

	private static boolean payNext = false;
	private static Map<String, String> lastRequest = null;
	private static int txnSeq = 0;

	private Class<? extends PaymentResultHandler> handlerClass;

	private CodaSDK(Class<? extends PaymentResultHandler> handlerClass) {
		this.handlerClass = handlerClass;
	}

	public static CodaSDK getInstance(Context context, Class<? extends PaymentResultHandler> handlerClass) {
		return new CodaSDK(handlerClass);
	}

	/** Starts a payment; its result goes to a new instance of the handler class given to getInstance. */
	public void pay(PayInfo payInfo) {
		double total = 0;
		for (ItemInfo item : payInfo.getItems()) {
			total += item.getPrice();
		}
		Map<String, String> request = new HashMap<String, String>();
		request.put("channel", "codapay");
		request.put("orderId", payInfo.getOrderId());
		request.put("amount", String.valueOf(total));
		lastRequest = request;

		PayResult result;
		if (payNext) {
			payNext = false;
			result = new PayResult((short) 0, "success", payInfo.getOrderId(),
					"CODA" + (++txnSeq), "", String.valueOf(total));
		} else {
			result = new PayResult((short) 213, "user canceled", payInfo.getOrderId(),
					"", "", String.valueOf(total));
		}
		PaymentResultHandler handler;
		try {
			handler = handlerClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		handler.handleResult(result);
	}

	/** Test's hook: the next payment is paid (result 0). */
	public static void payNext() {
		payNext = true;
	}

	/** Test's hook: the last payment started (channel, orderId, amount), or null. */
	public static Map<String, String> lastRequest() {
		return lastRequest;
	}

	/** Test's hook: back to unpaid, nothing recorded. */
	public static void reset() {
		payNext = false;
		lastRequest = null;
	}
}
