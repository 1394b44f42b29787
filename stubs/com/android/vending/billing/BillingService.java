// Stand-in for the Play Store's in-app billing service (version 3): a payment service, not rebuilt here.
// In memory: nothing is owned and every buy screen ends cancelled (response 1, user canceled),
// unless the test's hook payNext(sku) was called. Each purchase's JSON is signed (SHA1withRSA) with the
// service's own RSA key pair, made once; the test's hook publicKey() gives its public half.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {

	// response codes of the service
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ERROR = 6;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private static final Set<String> paySkus = new HashSet<String>();
	private static final ArrayList<JSONObject> owned = new ArrayList<JSONObject>();
	private static int orderSeq = 0;
	private static final KeyPair keys = makeKeys();

	private static KeyPair makeKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The service's signature (SHA1withRSA, base64) of a purchase's JSON. */
	private static String sign(String json) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(json.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is supported here; Google Play's service also answers OK for "subs" where
		// subscriptions are available.
		return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	/**
	 * RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST: the purchase JSON of each owned item of the package,
	 * and INAPP_DATA_SIGNATURE_LIST: the signature of each, in the same order.
	 */
	public static Bundle getPurchases(int apiVersion, String packageName, String type) {
		Bundle reply = new Bundle();
		int support = isBillingSupported(apiVersion, packageName, type);
		reply.putInt("RESPONSE_CODE", support);
		if (support != OK) {
			return reply;
		}
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned) {
			if (purchase.optString("packageName").equals(packageName)) {
				data.add(purchase.toString());
				signatures.add(sign(purchase.toString()));
			}
		}
		// Google Play's service also returns INAPP_PURCHASE_ITEM_LIST and INAPP_CONTINUATION_TOKEN
		// here; this one does not.
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	/** RESPONSE_CODE, and BUY_INTENT: the Intent that starts the buy screen (BuyActivity) for sku. */
	public static Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle reply = new Bundle();
		int support = isBillingSupported(apiVersion, packageName, type);
		if (support != OK) {
			reply.putInt("RESPONSE_CODE", support);
			return reply;
		}
		if (sku == null) {
			reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return reply;
		}
		if (find(packageName, sku) != null) {
			reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return reply;
		}
		Intent buy = new Intent();
		buy.setClassName(packageName, BuyActivity.class.getName());
		buy.putExtra("packageName", packageName);
		buy.putExtra("sku", sku);
		buy.putExtra("developerPayload", developerPayload);
		reply.putInt("RESPONSE_CODE", OK);
		// A plain Intent here; Google Play's service puts a PendingIntent under BUY_INTENT.
		reply.putParcelable("BUY_INTENT", buy);
		return reply;
	}

	/**
	 * What the buy screen answers for a BUY_INTENT: the result data (RESPONSE_CODE and, when paid,
	 * INAPP_PURCHASE_DATA, the purchase JSON, now owned, and INAPP_DATA_SIGNATURE, its signature).
	 * The screen's result code is RESULT_OK when RESPONSE_CODE is 0, RESULT_CANCELED otherwise.
	 */
	public static Intent finishBuy(Intent buyIntent) {
		String packageName = buyIntent.getStringExtra("packageName");
		String sku = buyIntent.getStringExtra("sku");
		Intent data = new Intent();
		if (sku == null || !paySkus.remove(sku)) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return data;
		}
		if (find(packageName, sku) != null) {
			data.putExtra("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return data;
		}
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "GPA.STANDIN-" + (++orderSeq));
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
			purchase.put("purchaseToken", UUID.randomUUID().toString());
		} catch (JSONException e) {
			data.putExtra("RESPONSE_CODE", ERROR);
			return data;
		}
		owned.add(purchase);
		data.putExtra("RESPONSE_CODE", OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		return data;
	}

	public static int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Iterator<JSONObject> it = owned.iterator();
		while (it.hasNext()) {
			JSONObject purchase = it.next();
			if (purchase.optString("packageName").equals(packageName)
					&& purchase.optString("purchaseToken").equals(purchaseToken)) {
				it.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static JSONObject find(String packageName, String sku) {
		for (JSONObject purchase : owned) {
			if (purchase.optString("packageName").equals(packageName)
					&& purchase.optString("productId").equals(sku)) {
				return purchase;
			}
		}
		return null;
	}

	/** Test's hook: the next buy screen for sku ends paid (the purchase is then owned until consumed). */
	public static void payNext(String sku) {
		paySkus.add(sku);
	}

	/** Test's hook: whether an unconsumed purchase of sku is owned. */
	public static boolean isOwned(String sku) {
		for (JSONObject purchase : owned) {
			if (purchase.optString("productId").equals(sku)) {
				return true;
			}
		}
		return false;
	}

	/** Test's hook: the public half of the service's key (X.509, base64), as a game is given its own. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** Test's hook: nothing owned, nothing to be paid. */
	public static void reset() {
		paySkus.clear();
		owned.clear();
	}
}
