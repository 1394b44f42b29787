/*
 * Runs a full-screen purchase screen: a list of payment methods, a content area holding the
 * fragment for the chosen method, and two toggles that pick item type 1 or 2. Tapping a row builds
 * that method's fragment, swaps it into the content area and passes it the current item type. A
 * GooglePlay fragment calls back through mBuyListener into onGoogleBuy, which sets up an
 * IabHelper, queries inventory, and then either consumes an owned purchase of the SKU or launches
 * the purchase flow, whose result comes back through onActivityResult. Purchases are posted to the
 * server with retries before and after consumption, and the outcome goes to
 * Xinyd.XYD_PURCHASE_LISTENER and alert dialogs. The billing callbacks share SKU, orderId,
 * mHelper, current_fragment and waitingDialog, which onGoogleBuy sets before setup starts.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.googleplayv3.IabHelper;
import com.bravalio.platform.android.googleplayv3.IabResult;
import com.bravalio.platform.android.googleplayv3.Inventory;
import com.bravalio.platform.android.googleplayv3.Purchase;
import com.bravalio.platform.android.interfaces.OnBuyListener;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.purchases.GooglePlay;
import com.bravalio.platform.android.purchases.PurchaseBaseFragment;
import com.bravalio.platform.android.purchases.UniPinWebView;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends FragmentActivity {

	static final String TAG = "con.xyd.platform.android.purchase";
	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult routes results with this code to
	 * mHelper.
	 */
	static final int RC_REQUEST = 10001;
	private Context context;
	private ImageButton close;
	private TextView buy_yuanbao, buy_tongqian;
	private ListView items, payments;
	private ArrayList<Payment_method> payments_array;
	/**
	 * The views currently marked as selected by being disabled; setButton and setItemType
	 * re-enable the previous one before marking a new one.
	 */
	private View currentButton, current_item_view;
	private ArrayList<String> pay_logos;
	private Payment_method pay_method;
	/**
	 * item_type is 2 for the buy_yuanbao toggle and 1 for buy_tongqian; curr_pos is the index in
	 * payments_array of the selected row.
	 */
	private int item_type, curr_pos;
	/**
	 * The fragment now in pay_content; the callbacks cast it to PurchaseBaseFragment or
	 * GooglePlay, so it must be of that type when they run.
	 */
	private Fragment current_fragment;
	private boolean is_on;
	/**
	 * SKU and orderId are stored by onGoogleBuy so the asynchronous billing listeners can read
	 * them later; page comes from the intent and picks the starting toggle.
	 */
	private String SKU, orderId,page;
	private Dialog secondDialog, waitingDialog;
	private OnBuyListener mBuyListener;
	private IabHelper mHelper;
	private Handler mMainHandler;
	/**
	 * Rebuilt by init_listener on each onGoogleBuy call; they read the activity's fields when they
	 * run, not when they are created.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	private ProgressDialog waiting;

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout is found by name in Xinyd.PACKAGE_NAME at run time; every later view lookup
		// resolves identifiers the same way, so they depend on this layout being set.
		if (!Xinyd.PACKAGE_NAME.equals(null)
				&& Xinyd.PACKAGE_NAME.length() > 0) {
			Log.d(TAG, "onCreate, packageName = " + Xinyd.PACKAGE_NAME);
			setContentView(getResources().getIdentifier("purchase_final",
					"layout", Xinyd.PACKAGE_NAME));
		} else {
			Log.d(TAG, "onCreate, packageName = null");
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// is_on defaults to true when the extra is absent; page has no default, and page.equals
		// runs on it below, so the intent must carry a page extra.
		is_on = getIntent().getBooleanExtra("is_on", true);
		page = getIntent().getStringExtra("page");
		context = this;
		waitingDialog = XinydUtil.createLoadingDialog(context, "Processing");
		secondDialog = XinydUtil.createLoadingDialog(context, "Processing");
		item_type = 1;
		curr_pos = 0;
		current_fragment = null;
		// Handed to the GooglePlay fragment; its handleMessage ignores every message.
		mMainHandler = new Handler() {
			public void handleMessage(Message msg) {

			}
		};
		final FragmentManager fm = getSupportFragmentManager();
		payments_array = new ArrayList<Payment_method>();
		// With is_on true the list holds fourteen methods; otherwise it holds GooglePlay alone.
		if (is_on) {
			payments_array.add(new Payment_method(23, 1, "GooglePlay", 0,
					"GooglePlay"));
			payments_array.add(new Payment_method(8, 11, "Paypal", 0, "Paypal"));
			payments_array.add(new Payment_method(15, 2, "BcaATM", 0, "BcaATM"));
			payments_array.add(new Payment_method(15, 5, "Bersama", 0, "Bersama"));
			payments_array.add(new Payment_method(21, 1, "CodaPay", 0, "CodaPay"));
			payments_array.add(new Payment_method(3, 1, "Easy2Pay", 0, "Easy2Pay"));
			payments_array.add(new Payment_method(19, 1, "GV", 0, "GV"));
			payments_array.add(new Payment_method(16, 1, "GameOn", 0, "GameOn"));
			payments_array.add(new Payment_method(17, 2, "Indomog", 0, "Indomog"));
			payments_array.add(new Payment_method(17, 2, "MOGPlay", 0, "MOGPlay"));
			payments_array.add(new Payment_method(22, 1, "MolPin", 0, "MolPin"));
			payments_array.add(new Payment_method(22, 2, "MolWallet", 0, "MolWallet"));
			payments_array.add(new Payment_method(15, 1, "SmartSevelin", 0, "SmartSevelin"));
			payments_array.add(new Payment_method(14, 1, "UniPin", 0, "UniPin"));
		} else {
			payments_array.add(new Payment_method(23, 1, "GooglePlay", 0,
					"GooglePlay"));
		}
		// The adapter reads a logo with the row's position, so this order must match
		// payments_array; when is_on is false only index 0 is read.
		pay_logos = new ArrayList<String>();
		pay_logos.add("googleplay_logo");
		pay_logos.add("paypal_logo");
		pay_logos.add("bcaatm_logo");
		pay_logos.add("bersama_logo");
		pay_logos.add("codapay_logo");
		pay_logos.add("easy2pay_logo");
		pay_logos.add("gv_logo");
		pay_logos.add("gameon_logo");
		pay_logos.add("indomog_logo");
		pay_logos.add("mogplay_logo");
		pay_logos.add("molpin_logo");
		pay_logos.add("molwallet_logo");
		pay_logos.add("smartsevelin_logo");
		pay_logos.add("unipin_logo");
		buy_yuanbao = (TextView) findViewById(getResources().getIdentifier(
				"buy_yuanbao", "id", Xinyd.PACKAGE_NAME));
		buy_tongqian = (TextView) findViewById(getResources().getIdentifier(
				"buy_tongqian", "id", Xinyd.PACKAGE_NAME));
		close = (ImageButton) findViewById(getResources().getIdentifier(
				"purchase_close", "id", Xinyd.PACKAGE_NAME));
		PaymentAdapter adapter = new PaymentAdapter(context, payments_array,
				pay_logos);
		payments = (ListView) findViewById(getResources().getIdentifier(
				"payments", "id", Xinyd.PACKAGE_NAME));
		payments.setAdapter(adapter);
		payments.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks buy_yuanbao as the current button; the first row click below passes a row view to
		// setButton, which re-enables buy_yuanbao.
		setButton(buy_yuanbao);
		// Lets a GooglePlay fragment start the billing flow in this activity with its SKU and
		// order number.
		mBuyListener = new OnBuyListener() {
			public void onBuy(String skuStr, String order_sn) {
				onGoogleBuy(skuStr, order_sn);
			}
		};
		payments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Saved so onStart and the adapter know which row is selected.
				curr_pos = position;
				setButton(view);
				FragmentTransaction ft = fm.beginTransaction();
				Fragment frg = null;
				try {
					// The GooglePlay row gets a fragment built with a fresh Payment_method, the
					// item type, the handler and mBuyListener; any other row's fragment class must
					// be named after its method name in the purchases package and have a public
					// no-argument constructor.
					if (payments_array.get(position).getMethod_name() == "GooglePlay") {
						frg = new GooglePlay(new Payment_method(23, 1,
								"GooglePlay", 0, "GooglePlay"), item_type,
								mMainHandler, mBuyListener);
					} else {
						// Other payment fragments are looked up by method name
						frg = (Fragment) Class.forName(
								"com.bravalio.platform.android.purchases."
										+ payments_array.get(position)
												.getMethod_name())
								.newInstance();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				// commit only schedules the transaction, so current_fragment is set and
				// updateItemType is called on the new fragment before it is attached.
				ft.replace(getResources().getIdentifier("pay_content", "id",
						Xinyd.PACKAGE_NAME), frg, "Purchase");
				ft.commit();
				current_fragment = frg;
				((PurchaseBaseFragment) current_fragment)
						.updateItemType(item_type);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		// Clicks row 0 while the activity is being created, so a fragment is in place and
		// current_fragment is set before onStart reads it; getView(0, null, null) makes a fresh
		// row view to pass in.
		payments.performItemClick(payments.getAdapter().getView(0, null, null),
				0, payments.getAdapter().getItemId(0));
		buy_yuanbao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// buy_yuanbao selects type 2; the tongqian toggle below selects type 1, and each
				// also pushes the type into the current fragment.
				item_type = 2;
				setItemType(view);
				if (current_fragment != null) {
					((PurchaseBaseFragment) current_fragment)
							.updateItemType(item_type);
				}
			}
		});
		buy_tongqian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				item_type = 1;
				setItemType(view);
				if (current_fragment != null) {
					((PurchaseBaseFragment) current_fragment)
							.updateItemType(item_type);
				}
			}
		});
		// page "1" starts on type 2 through buy_yuanbao; any other value starts on type 1.
		if(page.equals("1")){
			buy_yuanbao.performClick();
		}else{
			buy_tongqian.performClick();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		((PurchaseBaseFragment) current_fragment).updateItemType(item_type);
		if (payments_array.get(curr_pos).getMethod_name()
				.equals("GooglePlay")) {
			((PurchaseBaseFragment) current_fragment)
					.setOnBuyListener(mBuyListener);
		}
	}

	/**
	 * Single-selection marker for the payment rows (and at first the buy_yuanbao toggle): the
	 * selected view is the disabled one.
	 */
	private void setButton(View v) {
		Log.i("setbutton", v.toString());
		if (currentButton != null) {
			currentButton.setPressed(false);
			currentButton.setEnabled(true);
		}
		v.setEnabled(false);
		currentButton = v;
	}

	/**
	 * Same pattern as setButton but with its own tracker, so the type toggles and a payment row
	 * can be marked at the same time.
	 */
	private void setItemType(View v) {
		if (current_item_view != null) {
			current_item_view.setPressed(false);
			current_item_view.setEnabled(true);
		}
		v.setEnabled(false);
		current_item_view = v;
	}

	/**
	 * Shows one row per entry of payments, taking the logo name from the list at the same
	 * position.
	 */
	private class PaymentAdapter extends BaseAdapter {

		protected class ViewHolder {
			ImageView logo;
			TextView name;
		}

		private Context context;
		private ArrayList<Payment_method> payments;
		private ArrayList<String> pay_logoArrayList;

		public PaymentAdapter(Context context,
				ArrayList<Payment_method> payments, ArrayList<String> logos) {
			this.context = context;
			this.payments = payments;
			this.pay_logoArrayList = logos;
		}

		@Override
		public int getCount() {
			return payments.size();
		}

		@Override
		public Object getItem(int position) {
			return payments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the row click listener never reads the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(context.getResources()
						.getIdentifier("pay_item", "layout", Xinyd.PACKAGE_NAME), null);

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.logo = (ImageView) view.findViewById(context
						.getResources().getIdentifier("pay_logo", "id", Xinyd.PACKAGE_NAME));
				viewHolder.name = (TextView) view.findViewById(context
						.getResources().getIdentifier("pay_name", "id", Xinyd.PACKAGE_NAME));
				view.setTag(viewHolder);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row returned is always a newly inflated pay_item view; convertView is not
			// returned.
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(context.getResources()
					.getIdentifier("pay_item", "layout", Xinyd.PACKAGE_NAME), null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.logo = (ImageView) view.findViewById(context
					.getResources().getIdentifier("pay_logo", "id", Xinyd.PACKAGE_NAME));
			viewHolder.name = (TextView) view.findViewById(context
					.getResources().getIdentifier("pay_name", "id", Xinyd.PACKAGE_NAME));

			// The drawable is resolved by its name from pay_logos, for example position 0 gives
			// googleplay_logo.
			viewHolder.logo.setImageDrawable(context
					.getResources()
					.getDrawable(
							context.getResources().getIdentifier(
									pay_logoArrayList.get(position),
									"drawable", Xinyd.PACKAGE_NAME)));
			viewHolder.name.setText(payments.get(position).getPoint_form());
			// Re-rendering the selected row passes the new view to setButton, which moves the
			// selection marker onto it and disables it.
			if (curr_pos == position) {
				setButton(view);
			}
			return view;
		}
	}

	/**
	 * Puts a UniPinWebView for the given url into the same container under the same tag; unlike a
	 * row click it does not call updateItemType.
	 */
	public void unipinChange(String url) {

		final FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment frg = null;
		frg = new UniPinWebView(url);
		ft.replace(getResources().getIdentifier("pay_content", "id", Xinyd.PACKAGE_NAME),
				frg, "Purchase");
		ft.commit();
		current_fragment = frg;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("result", "activity result");
		// With request code 401, RESULT_OK reports code 0 to the purchase listener and shows a
		// toast; RESULT_CANCELED reads the STATUS and ORDER_ID extras, so data must be non-null
		// there, and only logs them.
		if (requestCode == 401) {
			if (resultCode == RESULT_OK) {
				if (Xinyd.XYD_PURCHASE_LISTENER != null) {
					Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
				}
				XinydToastUtil.showMessage(context, "Purchase Success");
			} else if (resultCode == RESULT_CANCELED) {
				String status = data.getStringExtra("STATUS");
				String order_sn = data.getStringExtra("ORDER_ID");
				Log.i("gv", status + ":" + order_sn);
			}
		} else if (requestCode == RC_REQUEST) {
			Log.d(TAG, "fragment result(" + requestCode + "," + resultCode
					+ "," + data);
			// Pass on the activity result to the helper for handling
			if (mHelper != null) {
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// not handled by the helper
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					Log.d(TAG, "onActivityResult handled by IABUtil.");
				}
			}
		}
	}

	/**
	 * waitingDialog is shown first, and every exit path of the billing listeners dismisses it; a
	 * new IabHelper is created for each call.
	 */
	public void onGoogleBuy(String skustr, String orderid) {
		
		waitingDialog.show();
		String base64EncodedPublicKey = Xinyd.base64EncodedPublicKey;
		SKU = skustr;
		orderId = orderid;
		init_listener();
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		Log.d(TAG, "Creating IAB helper.");

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(Xinyd.DEBUG_MODE);

		init_listener();
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous; on failure the user gets an alert and the GooglePlay fragment's
		// async flag is ended, so current_fragment must be a GooglePlay fragment here.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Billing adjustment or set up: " + result);
					waitingDialog.dismiss();
					((GooglePlay) current_fragment).endAsyncFlag();
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					waitingDialog.dismiss();
					return;
				}
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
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
	 * Builds three chained listeners: the inventory result leads to a consume or a purchase flow,
	 * a purchase is posted to the server and then consumed, and consumption is posted again and
	 * reported.
	 */
	private void init_listener() {
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				// Have we been disposed of in the meantime? If so, quit.

				if (mHelper == null) {
					waitingDialog.dismiss();
					((GooglePlay) current_fragment).endAsyncFlag();
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					complain("Query inventory failed: " + result);
					waitingDialog.dismiss();
					((GooglePlay) current_fragment).endAsyncFlag();
					return;
				}

				Log.d(TAG, "Query inventory was successful.");
				inventory.getAllPurchases();

				// Is there an unconsumed purchase of this SKU?
				Purchase gasPurchase = inventory.getPurchase(SKU);
				if (gasPurchase != null
						&& verifyDeveloperPayload(gasPurchase)) {
					mHelper.consumeAsync(inventory.getPurchase(SKU),
							mConsumeFinishedListener);
				} else {
					Log.i(TAG, "launchpurchase");
					// orderId is passed as the extra data argument; the later listeners read the
					// purchase's developer payload as order_sn.
					mHelper.launchPurchaseFlow(PurchaseActivity.this, SKU,
							RC_REQUEST, mPurchaseFinishedListener, orderId);
				}
			}
		};

		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,
					Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ purchase);
				((GooglePlay) current_fragment).endAsyncFlag();
				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					complain("mHelper is null,do this from begin");
					waitingDialog.dismiss();
					return;
				}

				if (result.isFailure()) {
					complain("purchase failed,User canceled");
					waitingDialog.dismiss();
					return;
				}
				if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. verify developerPayload failed.please contact us");
					waitingDialog.dismiss();
					return;
				}
				// Only a purchase of the requested SKU with purchase state 0 is posted and
				// consumed.
				if (purchase.getSku().equals(SKU)
						&& purchase.getPurchaseState() == 0) {
					String sn = purchase.getDeveloperPayload();
					String tradeseq = purchase.getOrderId();
					String purchaseData = purchase.getOriginalJson();
					// Sent as request fields: the raw purchase JSON, the payload as order_sn, the
					// Play order id, the app id and the device id.
					Map<String, String> base = new HashMap<String, String>();
					base.put("purchase", purchaseData);
					base.put("order_sn", sn);
					base.put("tradeseq", tradeseq);
					base.put("app_id", Xinyd.APP_ID);
					base.put("device_id", Xinyd.IMEI);
					try {
						// The first reply decides whether to retry: while error_code is non-zero
						// the loop sends again with i from 1 to 20, so at most 21 requests go out;
						// replies 5, 5, 0 stop after three requests.
						String response = XinydUtil.makeRequest(
								Xinyd.LOGIN_URL, base, 65489);
						JSONObject json = new JSONObject(response);
						int retcode = json.getInt("error_code");
						int i = 1;
						// Retry up to 20 times until the server reports success
						while (!(retcode == 0) && i <= 20) {
							response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
									base, 65487);
							json = new JSONObject(response);
							retcode = json.getInt("error_code");
							i = i + 1;
						}
						if (retcode != 0) {
							complain("Fail to purchase, please try again");
							waitingDialog.dismiss();
						} else {
							// The purchase is consumed only after the server replies with
							// error_code 0.
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);
						}
					} catch (IOException e) {
						e.printStackTrace();
						complain("Please contact with us to assist you");
						waitingDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						waitingDialog.dismiss();
					}
				}
			}
		};

		// Called both for a purchase that was already owned and for a new one; on success it posts
		// the purchase again with the same fields and retry rule.
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					waitingDialog.dismiss();
					((GooglePlay) current_fragment).endAsyncFlag();
					return;
				}
				if (result.isSuccess()) {
					String sn = purchase.getDeveloperPayload();
					String tradeseq = purchase.getOrderId();
					String purchaseData = purchase.getOriginalJson();
					Map<String, String> base = new HashMap<String, String>();
					base.put("purchase", purchaseData);
					base.put("order_sn", sn);
					base.put("tradeseq", tradeseq);
					base.put("app_id", Xinyd.APP_ID);
					base.put("device_id", Xinyd.IMEI);
					try {
						String response = XinydUtil.makeRequest(
								Xinyd.LOGIN_URL, base, 65487);
						JSONObject json = new JSONObject(response);
						int retcode = json.getInt("error_code");
						int i = 1;
						while (!(retcode == 0) && i <= 20) {
							response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
									base, 65487);
							json = new JSONObject(response);
							retcode = json.getInt("error_code");
							i = i + 1;
						}
						// Either way an alert tells the user the outcome and the waiting dialog
						// closes.
						if (retcode != 0) {
							complain("Fail to serve the product, please contact with us");
							waitingDialog.dismiss();
						}else{
							complain("Purchase success");
							waitingDialog.dismiss();
						}
					} catch (IOException e) {
						e.printStackTrace();
						complain("Please contact with us to assist you");
						waitingDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						waitingDialog.dismiss();
					}
					// Runs after the try block on every success path, so the listener's code 0
					// follows the consume result, not the server reply.
					if (Xinyd.XYD_PURCHASE_LISTENER != null) {
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
					}
				} else {
					// A failed consumption reports code 1 with "error consuming".
					complain("Fail to purchase, please try again");
					if (Xinyd.XYD_PURCHASE_LISTENER != null) {
						Xinyd.XYD_PURCHASE_LISTENER.onComplete(1,
								"error consuming");
					}
					waitingDialog.dismiss();
				}
				waitingDialog.dismiss();
			}
		};
	}

	/**
	 * Logs the message and shows it in a non-cancelable alert whose OK button dismisses it,
	 * ignoring any exception from dismiss.
	 */
	private void complain(String message) {
		XinydUtil.logd(TAG, "complain" + message);
		alert(message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {

				}
			}

		});
	}

	private void alert(final String message,
			final DialogInterface.OnClickListener listener) {

		// Built on the UI thread through runOnUiThread, so complain can be called from whatever
		// thread a billing callback runs on.
		this.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message);
				builder.setNeutralButton("OK", listener);
				builder.setCancelable(false);
				builder.create().show();
			}
		});
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Both the inventory check and the purchase check call this method, so it decides whether
		// a purchase proceeds to consumption.
		p.getDeveloperPayload();

		// The payload is not checked; every purchase is accepted.
		return true;
	}

}
