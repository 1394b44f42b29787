/*
 * Shows the purchase list for the "CodaPay" option and starts a payment through the Coda payments
 * SDK. onCreateView first installs a click listener that starts a CodaSDK payment. It then fills a
 * Gold catalog chosen by item_type and gives it to a CodaItemAdapter. Results come back through
 * the PaymentResultHandler callbacks, which forward success, pending and cancel codes to
 * Xinyd.XYD_PURCHASE_LISTENER. The method field is shared state: onCreateView sets it, and
 * onMethodChanged can replace it afterwards.
 */
package com.bravalio.platform.android.purchases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.adapter.CodaItemAdapter;
import com.bravalio.platform.android.interfaces.PayMethodChange;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;

import java.util.ArrayList;

public class CodaPay extends PurchaseBaseFragment implements PaymentResultHandler,PayMethodChange{


	public CodaPay(){
		
	}
	
	public CodaPay(Payment_method method,int item_type,Handler handler){
		super(method, item_type, handler);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Runs first, so the inherited mClickListener is set again each time a view is created.
		init_listener();
		// This value is replaced further down before the adapter is built. Only the Gold rows
		// below reuse its first two arguments.
		method = new Payment_method(21, 1, "", 0, "CodaPay");
		RelativeLayout view = (RelativeLayout)inflater.inflate(getResources().getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME), container,false);
		items = (ListView)view.findViewById(getResources().getIdentifier("purchase_items", "id", Xinyd.PACKAGE_NAME));
		context = this.getActivity();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		
		ArrayList<Gold> mList = new ArrayList<Gold>();
		 	
		chipList.add(new Gold(21, 1, 6, 50000.00, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(21, 1, 6, 100000.00, 4201600000L, 2626000000L, 1575600000L, 420160000L));
		chipList.add(new Gold(21, 1, 6, 200000.00, 9733500000L, 5252000000L, 4481500000L, 973350000L));
		// This catalog adds a 300000.00 tier, and it keeps the chip-row rule: 7878000000 +
		// 7405320000 = 15283320000, with 1528332000 as one tenth.
		chipList.add(new Gold(21, 1, 6, 300000.00, 15283320000L, 7878000000L, 7405320000L, 1528332000L));
		chipList.add(new Gold(21, 1, 6, 500000.00, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		chipList.add(new Gold(21, 1, 6, 1000000.00, 64338230000L, 26260500000L, 38077730000L, 6433823000L));
		chipList.add(new Gold(21, 1, 6, 2000000.00, 151000000000L, 51000000000L, 100000000000L, 15100000000L));
		
		goldList.add(new Gold(21, 1, 6, 50000.00,35, 30, 5,4));
		goldList.add(new Gold(21, 1, 6, 100000.00,72, 60, 12,7));
		goldList.add(new Gold(21, 1, 6, 200000.00,150, 120, 30,15));
		goldList.add(new Gold(21, 1, 6, 300000.00,230, 180, 50,23));
		goldList.add(new Gold(21, 1, 6, 500000.00,400, 300, 100,40));
		goldList.add(new Gold(21, 1, 6, 1000000.00,850, 600, 250,85));
		goldList.add(new Gold(21, 1, 6, 2000000.00,1800, 1200, 600,180));
		goldList.add(new Gold(21, 1, 6, 3000000.00,1800, 1800, 0,180));
		

		
		// Item types other than 1 and 2 leave mList empty.
		if(item_type == 1){
			mList = chipList;
		}else if(item_type == 2){
			mList = goldList;
		}
		
		// The adapter receives this second Payment_method, not the one created at the top of the
		// method.
		method = new Payment_method(11, 1, "", 0, "CodaPay");
		items.setAdapter(new CodaItemAdapter(context, method, mList, item_type, mMainHandler));
		return view;
		
	
	}
	
	/**
	 * This and the lifecycle overrides below only delegate to the base class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}


	private void init_listener(){
		mClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order id is the current time in whole seconds, so two taps within the same
				// second produce the same id string.
				long orderId = System.currentTimeMillis() / 1000;
				ArrayList<ItemInfo> infos = new ArrayList<ItemInfo>();
				// The item list is fixed to one item named Coins priced 1000d, and nothing from
				// the clicked view is read.
				ItemInfo  itemInfo = new ItemInfo("Coins", "Coins", 1000d, (short)0);
				infos.add(itemInfo);
				CodaSDK codaPay = CodaSDK.getInstance(context,CodaPay.class);
				// The key, country, currency and environment come from Constant, and the order id
				// is passed as its decimal string.
				PayInfo payInfo =  new PayInfo(Constant.IDN_API_KEY, String.valueOf(orderId), Constant.IDN_COUNTRY_CODE, Constant.IDN_CURRENCY_CODE, Constant.ENVIRONMENT,infos);
			    codaPay.pay(payInfo);

			
			}
		};
		
	}
	
	@Override
	protected void setWaitScreen(boolean set) {
		// Shows a progress dialog with an empty title and resizes its window to wrap its content.
		if (set) {
            waiting= ProgressDialog.show(context, "", "please wait...");
            waiting.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
        	// Dismiss errors are swallowed, and the field is cleared so a repeated hide call does
        	// nothing.
        	try{
        		if (waiting != null) {
        			waiting.dismiss();
        			waiting = null;
            	}
        	} catch(Exception e) { }
            
        }
		
	}
	
	@Override
	public void onMethodChanged(Payment_method method) {

		// Replaces the shared method, but a later onCreateView call sets it back to its fixed
		// value.
		this.method = method;
		
	}
	
	@Override
	public void handleClose(PayResult payResult) {
		Short resultCode = payResult.getResultCode();
		String resultDesc = payResult.getResultDesc();
		String orderId = payResult.getOrderId();
		String transactionId = payResult.getTxnId();
		Log.i("codapay result handleclose fr", payResult.toString());
		// handleClose forwards only codes 0 and 403; any other code, 213 included, produces no
		// listener call here.
		if(resultCode == 0){
			Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
			
		}else if (resultCode == 403){
			Xinyd.XYD_PURCHASE_LISTENER.onComplete(403, "pending");
		}
	}

	@Override
	public void handleResult(PayResult payResult) {
		Log.i("codapay result handleresult fr", payResult.toString());
		
		Short resultCode = payResult.getResultCode();
		String msisdn = payResult.getMsisdn();
		String totalPrice = payResult.getTotalPrice();
		// handleResult also maps 213 to a cancel message; other codes are only logged above.
		if(resultCode == 0){
			Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
			
		}else if (resultCode == 403){
			Xinyd.XYD_PURCHASE_LISTENER.onComplete(403, "pending");
		}else if (resultCode == 213){
			Xinyd.XYD_PURCHASE_LISTENER.onComplete(213,  "user cancled");
		}
		
	}

}
