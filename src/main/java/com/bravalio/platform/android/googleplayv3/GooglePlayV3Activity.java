/*
 * Runs one Google Play in-app billing purchase for the SKU and order id passed in the Intent, then
 * reports the outcome through dialogs and Xinyd.XYD_PURCHASE_LISTENER. Control moves through
 * asynchronous callbacks: setup queries the inventory, an owned purchase of the SKU is consumed,
 * and otherwise the purchase flow starts with the order id as developer payload. A finished
 * purchase is checked against that payload, posted to Xinyd.LOGIN_URL with retries, then consumed,
 * and consumption posts it again before notifying the listener. Every callback shares mHelper, SKU
 * and orderId, and onDestroy nulls mHelper so late callbacks return early.
 */
package com.bravalio.platform.android.googleplayv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayV3Activity extends Activity {
	static final String TAG = "con.xyd.platform.android.googleplayv3.GooglePlayV3Activity";
	private IabHelper mHelper;
	/**
	 * Request code passed to launchPurchaseFlow; handleActivityResult uses it to recognise the
	 * purchase flow's result.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Order id from the Intent; it is sent as developer payload and each purchase is checked
	 * against it.
	 */
	private String orderId;
	private String SKU;
	private Activity context;
	private ProgressDialog waiting;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "oncreate");
		// Logs a warning with a stack trace showing how onCreate was reached; the exception is
		// only created, never thrown.
		RuntimeException here = new RuntimeException("here");
		here.fillInStackTrace();
		Log.w(TAG, "Called: " + this, here);

		super.onCreate(savedInstanceState);
		context = this;

		// A negative value means no fixed orientation was requested, so the isLandscape extra
		// decides, with portrait as the default.
		if (getRequestedOrientation() < 0)
			super.setRequestedOrientation(getIntent().getBooleanExtra("isLandscape", false) ?
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// init view
		List<ResolveInfo> r = getPackageManager().queryIntentActivities(getIntent(), PackageManager.GET_INTENT_FILTERS);
		// An activity declared with the dialog theme shows only a spinner on a transparent window;
		// any other theme gets a titled white layout.
		if (r.size() > 0 && r.get(0).activityInfo.theme == android.R.style.Theme_Dialog) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(new ProgressBar(this));
		} else {
			setTitle("Google play Purchase");
			RelativeLayout layout = new RelativeLayout(this);
			layout.setBackgroundColor(Color.WHITE);
			setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
		Intent intent = getIntent();
		// Either extra may be null; a null orderId makes verifyDeveloperPayload reject every
		// purchase.
		SKU = intent.getStringExtra("sku");
		orderId = intent.getStringExtra("orderId");

		mHelper = new IabHelper(context, Xinyd.base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(Xinyd.DEBUG_MODE);

		// The listeners must be built before startSetup, because the setup callback hands
		// mGotInventoryListener to queryInventoryAsync.
		init_listener();
		
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, Xinyd.base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup finishes later on a callback, so mHelper is checked again there in case onDestroy
		// has already disposed it.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Billing adjustment or set up: " + result);
				} else {
					if (mHelper == null)
						return;
					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	private void init_listener() {
		// Listener that's called when we finish querying the items and
		// subscriptions we own 
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				if (mHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					complain("Query inventory failed: " + result);
					return;
				}

				Log.d(TAG, "Query inventory was successful.");
				inventory.getAllPurchases();
				Purchase gasPurchase = inventory.getPurchase(SKU);
				// An owned, unconsumed purchase of this SKU carrying the current order id is
				// consumed instead of bought again; any other case, including a payload from a
				// different order, starts a new purchase flow with orderId as payload.
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					mHelper.consumeAsync(inventory.getPurchase(SKU),
								mConsumeFinishedListener);
				} else {
					Log.i(TAG, "launchpurchase");
					mHelper.launchPurchaseFlow(context, SKU, RC_REQUEST,
							mPurchaseFinishedListener, orderId);
				}
			}
		};

		// Callback for when a purchase is finished
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ purchase);

				if (mHelper == null) {
					complain("mHelper is null,do this from begin");
					return;
				}

				if (result.isFailure()) {
					complain("purchase failed,User canceled");
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. verify developerPayload failed.please contact us");
					return;
				}

				// Only the requested SKU in purchase state 0, which is purchased in Play billing
				// v3, is handled; any other SKU or state ends the callback silently.
				if (purchase.getSku().equals(SKU)) {
					if (purchase.getPurchaseState() == 0) {
						// This local shadows the field, and it equals it because the payload was
						// verified above.
						String orderId = purchase.getDeveloperPayload();
						String tradeseq = purchase.getOrderId();
						String purchaseData = purchase.getOriginalJson();

						Map<String, String> payload = new HashMap<String, String>();
						payload.put("purchase", purchaseData);
						payload.put("order_sn", orderId);
						payload.put("tradeseq", tradeseq);
						payload.put("app_id", Xinyd.APP_ID);
						payload.put("device_id", Xinyd.IMEI);
						try {
							// The server must answer with JSON whose error_code is 0 to accept the
							// purchase; the payload carries the purchase JSON, order_sn, tradeseq,
							// app id and device id.
							String response = XinydUtil.makeRequest(Xinyd.LOGIN_URL, payload, 65489);
							JSONObject js = new JSONObject(response);
							int status_code = js.getInt("error_code");
							// 检测并轮询验证,失败会提示
							int i=1;
							// One first request plus at most 20 retries: i runs from 1 to 20, so
							// at most 21 requests are made before giving up.
							while(status_code != 0 && i<=20){
								response = XinydUtil.makeRequest(Xinyd.LOGIN_URL, 
																payload, 
																65487);
								js = new JSONObject(response);
								status_code = js.getInt("error_code");
								i+=1;
							}
							if(status_code != 0){
								complain("Fail to purchase, please try again");
								return;
							}
							
							// The purchase is consumed only after the server accepts it; an
							// earlier return leaves it owned, so a later run for the same order id
							// consumes it through the inventory listener.
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);

						} catch (IOException e) {
							e.printStackTrace();
							complain("Please contact with us to assist you");
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		// Called when consumption is complete
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null)
					return;

				if (result.isSuccess()) {
					String orderId = purchase.getDeveloperPayload();
					String tradeseq = purchase.getOrderId();
					String purchaseData = purchase.getOriginalJson();

					Map<String, String> payload = new HashMap<String, String>();
					payload.put("purchase", purchaseData);
					payload.put("order_sn", orderId);
					payload.put("tradeseq", tradeseq);
					payload.put("app_id", Xinyd.APP_ID);
					payload.put("device_id", Xinyd.IMEI);

					try {

						// After consumption the same payload is posted again, with the same limit
						// of 20 retries.
						String response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
								payload, 65487);
						JSONObject js = new JSONObject(response);
						int status_code = js.getInt("error_code");
						int i = 1;
						while(status_code != 0 && i<=20){
							response = XinydUtil.makeRequest(Xinyd.LOGIN_URL, 
									payload, 
									65487);
							js = new JSONObject(response);
							status_code = js.getInt("error_code");
							i += 1;
						}
						if(status_code != 0){
							complain("Fail to serve the product, please contact with us");
						}
						complain("Purchase success");
						
					} catch (IOException e) {
						e.printStackTrace();
						complain("Please contact with us to assist you");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The caller's listener, if one is registered, gets code 0 on this path.
					if(Xinyd.XYD_PURCHASE_LISTENER != null)
					{
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
					}
				} else {
					// Consumption failed, so the listener, if registered, gets code 1.
					complain("Fail to purchase, please try again");
					if(Xinyd.XYD_PURCHASE_LISTENER != null)
					{
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(1, "error consuming");
					}
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (mHelper != null)
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
	}

	/**
	 * Developer payload check; a purchase is accepted only when its payload matches the current order.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// A null orderId always fails; for example, orderId "A1" with payload "A1" passes, while
		// any other payload fails.
		return orderId != null && orderId.equals(payload);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RuntimeException here = new RuntimeException("here");
		here.fillInStackTrace();
		Log.w(TAG, "Called: " + this, here);
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// Disposing releases the billing connection, and nulling the field makes every pending
			// callback return at its null check.
			mHelper.dispose();
			mHelper = null;
		}
	}
	/**
	 * Every complaint ends the purchase screen once the user presses OK.
	 */
	private void complain(final String message) {
		XinydUtil.logd(TAG, "complain"+message);
		alert(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The check keeps the activity from being finished twice, and any exception
					// from finish is ignored.
					if(context != null && !context.isFinishing()) {
						context.finish();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void alert(final String message, final DialogInterface.OnClickListener listener) {
		// The dialog is posted to the UI thread so complain works from any callback thread,
		// because dialogs must be shown there.
		context.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
				builder.setMessage(message); 
				builder.setNeutralButton("OK", listener);
				// Because the dialog can't be cancelled, the back key can't dismiss it; OK, and so
				// finishing, is the only way out.
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}
	/**
	 * This and the following lifecycle overrides only log and call through to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "onstart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onrestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onresume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onpause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onstop");
	}
}
