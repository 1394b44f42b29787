/*
 * Shows a product list for in-app billing and drives one purchase through IabHelper. onCreateView
 * fills GoogleItemAdapter with hard-coded Gold entries for payment id 23, passing mListener from
 * the four-argument constructor. onGoogleBuy stores SKU and orderId, builds the callbacks and
 * starts helper setup. Setup leads to an inventory query, which either consumes an already owned
 * purchase of that SKU or launches the purchase flow. A finished purchase is posted to the server
 * and then consumed, and a finished consume is posted again and reported to
 * Xinyd.XYD_PURCHASE_LISTENER. The host must forward activity results to onActivityResult;
 * onDestroy disposes the helper.
 */
package com.bravalio.platform.android.purchases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.adapter.GoogleItemAdapter;
import com.bravalio.platform.android.adapter.ItemBaseAdapter;
import com.bravalio.platform.android.googleplayv3.IabHelper;
import com.bravalio.platform.android.googleplayv3.IabResult;
import com.bravalio.platform.android.googleplayv3.Inventory;
import com.bravalio.platform.android.googleplayv3.Purchase;
import com.bravalio.platform.android.interfaces.OnBuyListener;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay extends PurchaseBaseFragment {

	/**
	 * Only the four-argument constructor sets this; it reaches the adapter when the view is built,
	 * and later changes go through setOnBuyListener.
	 */
	private OnBuyListener mListener;

	public GooglePlay(Payment_method method, int item_type, Handler mMainHandler) {
		super(method, item_type, mMainHandler);
	}

	public GooglePlay(Payment_method method, int item_type,
			Handler mMainHandler, OnBuyListener listener) {
		super(method, item_type, mMainHandler);
		this.mListener = listener;
	}

	/**
	 * Leaves mListener null and relies on the base class's no-argument constructor.
	 */
	public GooglePlay() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME),
				container, false);
		this.items = (ListView) view.findViewById(getResources().getIdentifier(
				"purchase_items", "id", Xinyd.PACKAGE_NAME));
		// Fills this class's own private context field, which alert, complain and the helper use;
		// alert calls context.runOnUiThread, so any dialog before onCreateView would find it null.
		context = getActivity();

		this.method = new Payment_method(23, 1, "", 0, "GooglePlay");

		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		ArrayList<Gold> mList = new ArrayList<Gold>();

		chipList.add(new Gold(23, 1, 6, 12147, 300000000,
				300000000, 590850000, 190435000));
		chipList.add(new Gold(23, 1, 6, 122577, 5280000000l,
				5280000000l, 1575600000, 420160000));
		chipList.add(new Gold(23, 1, 6, 429327,
				23800000000l, 23800000000l, 4481500000l, 973350000));
		chipList.add(new Gold(23, 1, 6, 797427,
				46000000000l, 46000000000l, 14869500000l, 2800000000l));
		chipList.add(new Gold(23, 1, 6, 1226877,
				79000000000l, 79000000000l, 38077730000l, 6433823000l));
		chipList.add(new Gold(23, 1, 6, 1840377,
				138000000000l, 138000000000l, 100000000000l, 15100000000l));

		goldList.add(new Gold(23, 1, 6, 12147, 45, 30, 5,
				4));
		goldList.add(new Gold(23, 1, 6, 122577, 72, 60, 12,
				7));
		goldList.add(new Gold(23, 1, 6, 429327, 150, 120,
				30, 15));
		goldList.add(new Gold(23, 1, 6, 797427, 400, 300,
				100, 40));
		goldList.add(new Gold(23, 1, 6, 1226877, 850, 600,
				250, 85));
		goldList.add(new Gold(23, 1, 6, 1840377, 1800, 1200,
				600, 180));

		// item_type 1 gives six chip entries and 2 gives six gold entries; any other value leaves
		// the adapter an empty list.
		if (this.item_type == 1) {
			mList = chipList;
		} else if (this.item_type == 2) {
			mList = goldList;
		}

		this.method = new Payment_method(23, 1, "", 0, "GooglePlay");
		this.items.setAdapter(new GoogleItemAdapter(context, this.method, mList,
				this.item_type, this.mMainHandler, mListener));
		this.items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				XinydToastUtil.showMessage(context, "you click list item");
			}
		});
		Log.i("oncreateview", "onbuylistener");

		return view;
	}

	/**
	 * Before onCreateView, items is null and only the base class receives the listener; afterwards
	 * the installed adapter is updated too, which needs it to be an ItemBaseAdapter for the cast.
	 */
	@Override
	public void setOnBuyListener(OnBuyListener onBuyListener) {
		super.setOnBuyListener(onBuyListener);
		ItemBaseAdapter itemAdapter = null;
		if (this.items != null) {
			Log.i("setbuylistener", "setbuylistener success in child");
			itemAdapter = (ItemBaseAdapter) this.items.getAdapter();
			itemAdapter.setOnBuyListener(onBuyListener);
		} else {
			Log.i("setonbuylistener", "item is null in child");
		}
	}

	/**
	 * SKU and orderId are stored first because the callbacks read these fields when they fire, not
	 * when they are created. init_listener must run before startSetup so that
	 * mGotInventoryListener exists when setup succeeds.
	 */
	public void onGoogleBuy(final String SKU, final String orderId) {
		this.SKU = SKU;
		this.orderId = orderId;
		init_listener();
		mHelper = new IabHelper(context, Xinyd.base64EncodedPublicKey);
		mHelper.enableDebugLogging(Xinyd.DEBUG_MODE);
		init_listener();
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(context, Xinyd.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously. A failure ends in complain, whose OK button finishes the
		// activity. The null check covers a helper disposed by onDestroy while setup was pending.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Billing adjustment or set up: " + result);
					return;
				} else {
					if (mHelper != null) {
						Log.d(TAG,
								"Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} else {
						return;
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("destory", "ondestory");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Null until onGoogleBuy and again after onDestroy; every callback checks it so that nothing
	 * runs against a disposed helper.
	 */
	private IabHelper mHelper;
	/**
	 * Product id of the current purchase; inventory lookups and the returned purchase are matched
	 * against it.
	 */
	private String SKU;
	private Activity context;
	/**
	 * Sent as the developer payload of the purchase flow, and read back from the purchase as
	 * order_sn.
	 */
	private String orderId;

	/**
	 * Request code handed to launchPurchaseFlow; handleActivityResult uses it to recognise the
	 * purchase result.
	 */
	static final int RC_REQUEST = 10001;
	static final String TAG = "con.xyd.platform.android.googleplayv3.GooglePlayV3Activity";
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	private ProgressDialog waiting;

	/**
	 * Builds three chained callbacks. The inventory callback consumes or launches a purchase, the
	 * purchase callback verifies with the server and then consumes, and the consume callback
	 * notifies the server and the app's purchase listener. Each callback reads mHelper, SKU and
	 * orderId at the time it runs.
	 */
	private void init_listener() {
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				if (mHelper == null)
					return;

				if (result.isFailure()) {
					complain("Query inventory failed: " + result);
					return;
				} else {
					Log.d(TAG, "Query inventory was successful.");

					inventory.getAllPurchases();
					// A purchase of the same SKU that is still owned is consumed instead of buying
					// again, because the billing service rejects a new purchase of an item that is
					// still owned.
					Purchase gasPurchase = inventory.getPurchase(SKU);
					if (gasPurchase != null
							&& verifyDeveloperPayload(gasPurchase)) {
						mHelper.consumeAsync(inventory.getPurchase(SKU),
								mConsumeFinishedListener);
						return;
					}

					Log.i(TAG, "launchpurchase");
					// orderId travels as the developer payload and comes back through
					// getDeveloperPayload in the purchase and consume callbacks.
					mHelper.launchPurchaseFlow(context, SKU, RC_REQUEST,
							mPurchaseFinishedListener, orderId);
				}
			}
		};

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ purchase);
				if (mHelper == null) {
					complain("mHelper is null,do this from begin");
					return;
				}

				// Every failed result gets the same cancel message, whatever its cause.
				if (result.isFailure()) {
					complain("purchase failed,User canceled");
					return;
				}

				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. verify developerPayload failed.please contact us");
					return;
				}
				// A purchase for a different SKU ends the flow with no message.
				if (!purchase.getSku().equals(SKU))
					return;

				// State 0 is a completed purchase in the billing API; other states fall through
				// with no message and no consume.
				if (purchase.getPurchaseState() == 0) {
					final String orderId = purchase.getDeveloperPayload();
					final String tradeseq = purchase.getOrderId();
					final String purchaseData = purchase.getOriginalJson();
					// The server receives the purchase JSON, the payload as order_sn, the store
					// order id as tradeseq, and the app and device ids.
					Map<String, String> params = new HashMap<String, String>();
					params.put("purchase", purchaseData);
					params.put("order_sn", orderId);
					params.put("tradeseq", tradeseq);
					params.put("app_id", Xinyd.APP_ID);
					params.put("device_id", Xinyd.IMEI);
					try {
						// error_code 0 means accepted. tryc starts at 1 and is raised before each
						// retry, so the loop runs for tryc 2 through 21, which makes at most 21
						// requests in all.
						String response = XinydUtil.makeRequest(
								Xinyd.LOGIN_URL, params, 65489);
						JSONObject json = new JSONObject(response);
						int status = json.getInt("error_code");
						int tryc = 1;
						// retry verification up to 20 times
						while (status != 0 && tryc <= 20) {
							tryc++;
							response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
									params, 65487);
							status = new JSONObject(response)
									.getInt("error_code");
						}
						if (status != 0) {
							complain("Fail to purchase, please try again");
						} else {
							// The purchase is consumed only after the server accepts it. One that
							// fails verification stays owned, so the next onGoogleBuy for that SKU
							// finds it at the inventory step and consumes it there.
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);
						}
					} catch (IOException e) {
						e.printStackTrace();
						complain("Please contact with us to assist you");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);
				if (mHelper == null)
					return;

				// After a successful consume the same parameters are posted again, with the same
				// 21-request retry limit.
				if (result.isSuccess()) {
					final String orderId = purchase.getDeveloperPayload();
					final String tradeseq = purchase.getOrderId();
					final String purchaseData = purchase.getOriginalJson();
					Map<String, String> params = new HashMap<String, String>();
					params.put("purchase", purchaseData);
					params.put("order_sn", orderId);
					params.put("tradeseq", tradeseq);
					params.put("app_id", Xinyd.APP_ID);
					params.put("device_id", Xinyd.IMEI);
					try {
						String response = XinydUtil.makeRequest(
								Xinyd.LOGIN_URL, params, 65487);
						JSONObject json = new JSONObject(response);
						int status = json.getInt("error_code");
						int tryc = 1;
						// retry up to 20 times
						while (status != 0 && tryc <= 20) {
							tryc++;
							response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
									params, 65487);
							status = new JSONObject(response)
									.getInt("error_code");
						}
						if (status != 0) {
							complain("Fail to serve the product, please contact with us");
						}
						complain("Purchase success");
					} catch (IOException e) {
						e.printStackTrace();
						complain("Please contact with us to assist you");
					} catch (JSONException e) {
						e.printStackTrace();			
					}
					// Code 0 follows every successful consume and code 1 every failed one, once
					// the dialogs above have been queued.
					if (Xinyd.XYD_PURCHASE_LISTENER != null)
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(0,"success");
				} else {
					complain("Fail to purchase, please try again");
					if (Xinyd.XYD_PURCHASE_LISTENER != null)
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(1,"error consuming");
				}
			}
		};
	}

	/**
	 * Logs the message and shows a non-cancelable dialog. Pressing OK finishes the host activity
	 * unless it is already finishing, and exceptions from that are ignored. Every call, including
	 * the success notice, therefore ends the activity.
	 */
	private void complain(String message) {
		XinydUtil.logd(TAG, "complain" + message);
		alert(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (GooglePlay.this.context != null	&& !GooglePlay.this.context.isFinishing())
						GooglePlay.this.context.finish();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * runOnUiThread lets callbacks on any thread show the dialog; context must already be set by
	 * onCreateView.
	 */
	private void alert(final String message,
			final DialogInterface.OnClickListener listener) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(context);
				bld.setMessage(message);
				bld.setNeutralButton("OK", listener);
				bld.setCancelable(false);
				bld.create().show();
			}
		});
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	/**
	 * The purchase flow is started with the activity, so the result arrives at the activity and
	 * has to be passed here. If mHelper is null the result is dropped without calling super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "fragment result(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to IAB
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Needs the view to have been created and its adapter to be a GoogleItemAdapter.
	 */
	public void endAsyncFlag() {
		((GoogleItemAdapter) items.getAdapter()).endAsyncFlag();
	}
}
