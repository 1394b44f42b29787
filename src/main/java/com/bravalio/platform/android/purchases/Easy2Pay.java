/*
 * Builds the purchase list for the "Easy2Pay" option. It uses a single hardcoded catalog of nine
 * Gold rows and passes it, with the payment method, item_type and the inherited handler, to an
 * Easy2PayItemAdapter.
 */
package com.bravalio.platform.android.purchases;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.adapter.Easy2PayItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class Easy2Pay extends PurchaseBaseFragment {
	

	public Easy2Pay(){
		
	}
	public Easy2Pay(Payment_method method,int item_type,Handler handler){
		super(method, item_type, handler);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout view = (RelativeLayout)inflater.inflate(getResources().getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME), container,false);
		items = (ListView)view.findViewById(getResources().getIdentifier("purchase_items", "id", Xinyd.PACKAGE_NAME));
		context = this.getActivity();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		
		// There is no chip catalog here. The same gold rows are shown whatever item_type holds,
		// and item_type is only passed through to the adapter.
		goldList.add(new Gold(3, 1, 6, 50000.00,45, 30, 5,4));
		goldList.add(new Gold(3, 1, 6, 100000.00,72, 60, 12,7));
		goldList.add(new Gold(3, 1, 6, 200000.00,150, 120, 30,15));
		goldList.add(new Gold(3, 1, 6, 500000.00,400, 300, 100,40));
		goldList.add(new Gold(3, 1, 6, 1000000.00,850, 600, 250,85));
		goldList.add(new Gold(3, 1, 6, 2000000.00,1800, 1200, 600,180));
		goldList.add(new Gold(3, 1, 6, 3000000.00,1800, 1800, 0,180));
		goldList.add(new Gold(3, 1, 6, 4000000.00,2400, 2400, 0,240));
		goldList.add(new Gold(3, 1, 6, 5000000.00,3000, 3000, 0,300));
		
		// The method is created after the rows and before the adapter, so the adapter gets this
		// instance. Its first two arguments match those in each Gold row.
		method = new Payment_method(3, 1, "", 0, "Easy2Pay");
		items.setAdapter(new Easy2PayItemAdapter(context, method, goldList, item_type, mMainHandler));
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Row taps only show this toast.
				XinydToastUtil.showMessage(context, "you click list item");
				
			}
		    
		});
		return view;
	}

}
