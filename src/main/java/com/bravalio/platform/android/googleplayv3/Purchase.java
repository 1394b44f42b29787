/*
 * Parses one purchase JSON and keeps the fields that IabHelper and callers read, along with the
 * untouched text and its signature.
 */
package com.bravalio.platform.android.googleplayv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase JSON that the billing service returns, with the
 * service's signature of that JSON.
 */
public class Purchase {

	private String mOrderId;
	private String mSku;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String json, String signature) throws JSONException {
		// Kept exactly as received, because the signature is checked over these bytes.
		mOriginalJson = json;
		mSignature = signature;
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		// productId and purchaseToken are required and throw JSONException when missing; the
		// optional fields fall back to "" or 0.
		mSku = o.getString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	/**
	 * Package-private: IabHelper uses the token to consume and the signature to verify.
	 */
	String getToken() {
		return mToken;
	}

	String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
