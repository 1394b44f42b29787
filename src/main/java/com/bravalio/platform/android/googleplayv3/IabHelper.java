/*
 * Wraps the billing service's version-3 calls for one-time in-app items: setup, listing owned
 * purchases, buying and consuming. startSetup must succeed first; until then every other call
 * reports NOT_SET_UP. Each purchase from the service is parsed into a Purchase, and its signature
 * is checked against the app key before any listener sees it. A purchase flow stores its request
 * code and listener, and handleActivityResult matches the activity's result against them and
 * reports once.
 */
package com.bravalio.platform.android.googleplayv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Client of the in-app billing service (version 3, in-app items). Every call reports to its
 * listener on the calling thread before it returns, except launchPurchaseFlow, whose result
 * comes through handleActivityResult once the buy screen answers.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// codes of the helper's own; the service's codes are 0 and up
	private static final int NOT_SET_UP = -1;
	private static final int BAD_RESPONSE = -2;
	private static final int VERIFICATION_FAILED = -3;

	/**
	 * Texts for service codes 0 through 8, indexed by the code; for example, result(7) gives "Item
	 * already owned".
	 */
	private static final String[] MESSAGES = { "OK", "User canceled",
			"Service unavailable", "Billing unavailable", "Item unavailable",
			"Developer error", "Error", "Item already owned", "Item not owned" };

	/**
	 * Set only by a successful startSetup and cleared by dispose; it is package-private, so code
	 * in this package can read it.
	 */
	boolean mSetupDone = false;
	private boolean mDebugLog = false;
	private Context mContext;
	private String mSignatureBase64;
	/**
	 * Together with mPurchaseListener, this is the state of the single pending purchase flow; a
	 * new launch replaces both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * base64PublicKey: the app's public key (X.509, base64) that every purchase's signature is checked with.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		int response = BillingService.isBillingSupported(API_VERSION,
				mContext.getPackageName(), ITEM_TYPE_INAPP);
		logDebug("billing support: " + response);
		// A failed check leaves mSetupDone as it was.
		if (response == 0) {
			mSetupDone = true;
			listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
		} else {
			listener.onIabSetupFinished(result(response));
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(result(NOT_SET_UP), null);
			return;
		}
		Bundle owned = BillingService.getPurchases(API_VERSION,
				mContext.getPackageName(), ITEM_TYPE_INAPP);
		// A reply without RESPONSE_CODE reads as 6 and is reported as "Error".
		int response = owned.getInt("RESPONSE_CODE", 6);
		if (response != 0) {
			listener.onQueryInventoryFinished(result(response), null);
			return;
		}
		Inventory inventory = new Inventory();
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				try {
					// If the signature list is shorter than the data list, the purchase gets a
					// null signature, which fails verification.
					Purchase purchase = new Purchase(data.get(i),
							signatures != null && i < signatures.size() ? signatures.get(i) : null);
					// One unverified or unparsable purchase fails the whole query, and no
					// inventory is returned.
					if (!verified(purchase)) {
						listener.onQueryInventoryFinished(result(VERIFICATION_FAILED), null);
						return;
					}
					inventory.addPurchase(purchase);
				} catch (JSONException e) {
					listener.onQueryInventoryFinished(result(BAD_RESPONSE), null);
					return;
				}
			}
		}
		logDebug("owned purchases: " + inventory.getAllPurchases().size());
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	/**
	 * Starts the service's buy screen with activity.startActivityForResult(intent, requestCode);
	 * the activity hands its result to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(result(NOT_SET_UP), null);
			return;
		}
		Bundle reply = BillingService.getBuyIntent(API_VERSION,
				mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
		int response = reply.getInt("RESPONSE_CODE", 6);
		if (response != 0) {
			logDebug("no buy intent for " + sku + ": " + response);
			listener.onIabPurchaseFinished(result(response), null);
			return;
		}
		Intent buyIntent = reply.getParcelable("BUY_INTENT");
		// Stored only once a buy intent exists, so a failed launch leaves any earlier pending flow
		// in place.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		logDebug("launching buy screen for " + sku);
		activity.startActivityForResult(buyIntent, requestCode);
	}

	/**
	 * Returns false when the result is not the one of the pending purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and any that arrive after the flow has already
		// reported, are left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so the flow reports exactly once, and a new flow started by
		// the listener keeps its own listener.
		mPurchaseListener = null;

		int response;
		if (data == null) {
			// With no intent, a cancel counts as code 1 (User canceled); anything else, such as
			// RESULT_OK with no data, is BAD_RESPONSE.
			response = resultCode == Activity.RESULT_CANCELED ? 1 : BAD_RESPONSE;
		} else {
			response = data.getIntExtra("RESPONSE_CODE", 6);
		}
		logDebug("buy screen answered " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			Purchase purchase = null;
			try {
				if (json != null) {
					purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				}
			} catch (JSONException e) {
				purchase = null;
			}
			// A missing or unparsable purchase JSON is reported as BAD_RESPONSE.
			if (purchase == null) {
				listener.onIabPurchaseFinished(result(BAD_RESPONSE), null);
			} else if (!verified(purchase)) {
				listener.onIabPurchaseFinished(result(VERIFICATION_FAILED), null);
			} else {
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			}
		} else {
			// a cancelled screen that tells no reason is the user's cancel
			listener.onIabPurchaseFinished(result(response == 0 ? 1 : response), null);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (!mSetupDone) {
			listener.onConsumeFinished(purchase, result(NOT_SET_UP));
			return;
		}
		// Consumes by the purchase's token, not its sku.
		int response = BillingService.consumePurchase(API_VERSION,
				mContext.getPackageName(), purchase.getToken());
		logDebug("consume " + purchase.getSku() + ": " + response);
		listener.onConsumeFinished(purchase, response == 0 ? new IabResult(0,
				"Successful consume of sku " + purchase.getSku()) : result(response));
	}

	public void dispose() {
		// Afterwards every call reports NOT_SET_UP until startSetup succeeds again, and a pending
		// purchase result is ignored.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/**
	 * Maps a code to its text: the three helper codes first, then MESSAGES for 0 to 8. Any other
	 * code, such as 9 or -4, gives "Unknown response".
	 */
	private static IabResult result(int response) {
		String message;
		if (response == NOT_SET_UP) {
			message = "IAB helper is not set up.";
		} else if (response == BAD_RESPONSE) {
			message = "Bad response from the billing service.";
		} else if (response == VERIFICATION_FAILED) {
			message = "Signature verification failed.";
		} else if (response >= 0 && response < MESSAGES.length) {
			message = MESSAGES[response];
		} else {
			message = "Unknown response";
		}
		return new IabResult(response, message);
	}

	/** Whether the purchase's data was signed (SHA1withRSA) by the private half of the app's key. */
	private boolean verified(Purchase purchase) {
		// An empty key or signature counts as unverified, so without a key no purchase passes.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchase.getSignature())) {
			logDebug("no key or no signature to check " + purchase.getSku() + " with");
			return false;
		}
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signature covers the exact JSON text, which is why Purchase keeps the original
			// string.
			check.update(purchase.getOriginalJson().getBytes(Charset.forName("UTF-8")));
			return check.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("signature of " + purchase.getSku() + " not checked: " + e);
			return false;
		}
	}

	/**
	 * Logs only after enableDebugLogging(true).
	 */
	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
