/*
 * Shows the purchase list for the "GV" option and handles the activity result that arrives with
 * request code 401. onCreateView picks a chip or gold catalog by item_type and gives it to a
 * GVItemAdapter. On a successful result, onActivityResult reports the order and reference number
 * through XinydUtil.makeRequest. It then tells Xinyd.XYD_PURCHASE_LISTENER that the purchase
 * succeeded.
 */
package com.bravalio.platform.android.purchases;

import android.app.Activity;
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
import com.bravalio.platform.android.adapter.GVItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GV extends PurchaseBaseFragment {
	

	public GV(){
		
	}
	public GV(Payment_method method,int item_type,Handler handler){
		super(method, item_type, handler);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		method = new Payment_method(19, 1, "", 0, "GV");
		RelativeLayout view = (RelativeLayout)inflater.inflate(getResources().getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME), container,false);
		items = (ListView)view.findViewById(getResources().getIdentifier("purchase_items", "id", Xinyd.PACKAGE_NAME));
		context = this.getActivity();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		
		ArrayList<Gold> chipList = new ArrayList<Gold>();

		ArrayList<Gold> mList = new ArrayList<Gold>();
		 	
		// This catalog starts at a 10000.00 tier, and the chip rows keep the same rule: 262500000
		// + 7870000 = 270370000, with 27037000 as one tenth.
		chipList.add(new Gold(19, 1, 6, 10000.00, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(19, 1, 6, 50000.00, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(19, 1, 6, 100000.00, 4201600000L, 2626000000L, 1575600000L, 420160000L));
		chipList.add(new Gold(19, 1, 6, 200000.00, 9733500000L, 5252000000L, 4481500000L, 973350000L));
		chipList.add(new Gold(19, 1, 6, 500000.00, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		chipList.add(new Gold(19, 1, 6, 1000000.00, 64338230000L, 26260500000L, 38077730000L, 6433823000L));
		
		goldList.add(new Gold(19, 1, 6, 10000.00,6, 6, 12,7));
		goldList.add(new Gold(19, 1, 6, 50000.00,35, 30, 5,4));
		goldList.add(new Gold(19, 1, 6, 100000.00,72, 60, 12,7));
		goldList.add(new Gold(19, 1, 6, 200000.00,150, 120, 30,15));
		goldList.add(new Gold(19, 1, 6, 500000.00,400, 300, 100,40));
		goldList.add(new Gold(19, 1, 6, 1000000.00,850, 600, 250,85));
		
	
		// Any other item_type leaves mList empty, so no rows are shown.
		if(item_type == 1){
			mList = chipList;
		}else if(item_type == 2){
			mList = goldList;
		}
		
		// Replaces the method made at the top. The adapter gets this one, while the Gold rows
		// above keep the first pair of arguments.
		method = new Payment_method(4, 1, "", 0, "GV");
		items.setAdapter(new GVItemAdapter(context, method, mList, item_type, mMainHandler));
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				XinydToastUtil.showMessage(context, "you click list item");
				
			}
		    
		});
		return view;
		
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Other request codes are only logged.
	  Log.i("result", "fragment result");
	  // request code used when the GV purchase screen was started
	  if(requestCode == 401){
		  if (resultCode == Activity.RESULT_OK) {
				// Of the extras read here, only ORDER_ID and REF_NUMBER go into the payload,
				// together with the app id and device id from Xinyd.
				String status = data.getStringExtra("STATUS");
				String order_sn = data.getStringExtra("ORDER_ID");
				String amount = data.getStringExtra("AMOUNT");
				String trcode = data.getStringExtra("REF_NUMBER");
				Map<String, String> payload = new HashMap<String,String>();
				payload.put("order_sn", order_sn);
				payload.put("tradeseq", trcode);
				payload.put("app_id", Xinyd.APP_ID);
				payload.put("device_id", Xinyd.IMEI);
				try {
					// The payload goes to Xinyd.LOGIN_URL with this number passed as given. An
					// IOException is logged and the flow continues.
					XinydUtil.makeRequest(Xinyd.LOGIN_URL, payload,65479);
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("offer_service", "error");
				}

				// Success is reported to the listener and shown as a toast even when the request
				// above failed.
				Xinyd.XYD_PURCHASE_LISTENER.onComplete(0, "success");
				XinydToastUtil.showMessage(context, "purchase success");
			} else if(resultCode == Activity.RESULT_CANCELED){
				// A cancel only logs the status and order id, and the purchase listener is not
				// called. Result codes other than OK and CANCELED are ignored.
				String status = data.getStringExtra("STATUS");
				String order_sn = data.getStringExtra("ORDER_ID");
				Log.i("gv", status + ":" + order_sn);
			}
	  }
	  
	}
	

}
