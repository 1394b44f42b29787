/*
 * Shows a two-row purchase list. onCreateView inflates the shared layout, builds chip and gold
 * tables whose fourth values are fractional, and chooses one by item_type. It binds that table to
 * a PaypalItemAdapter with a Payment_method and mMainHandler.
 */
package com.bravalio.platform.android.purchases;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.adapter.PaypalItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class Paypal extends PurchaseBaseFragment {

	public Paypal(Payment_method method, int item_type,Handler handler){
		super(method,item_type,handler);
	}
	public Paypal(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout",
						Xinyd.PACKAGE_NAME), container, false);
		items = (ListView) layout.findViewById(getResources().getIdentifier(
				"purchase_items", "id", Xinyd.PACKAGE_NAME));
		this.context = getActivity();

		
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		ArrayList<Gold> mList=new ArrayList<Gold>();
		
		// Rows start with cur and mtd, the same numbers the Payment_method below is built from.
		// The third value here is 1, where the other fragments use 6.
		int cur=8;
		int mtd=11;
		// The fourth value is a double here, such as 0.99, and the fifth equals the sixth plus the
		// seventh.
		chipList.add(new Gold(cur, mtd, 1, 0.99, 30000, 30000, 0, 3000));
		// In chip rows the eighth is a tenth of the fifth: 100000 + 40000 = 140000, and a tenth of
		// that is 14000.
		chipList.add(new Gold(cur, mtd, 1, 3.3, 140000, 100000, 40000, 14000));
		
		goldList.add(new Gold(cur, mtd, 1, 0.99, 6, 6, 0, 0));
		goldList.add(new Gold(cur, mtd, 1, 3.3, 22, 20, 2, 2));

		// Any item_type but 1 or 2 leaves the list empty.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
		
		// Set after the tables and before the adapter, replacing any method given to the
		// constructor.
		method = new Payment_method(8, 11, "", 0, "Paypal");
		
		items.setAdapter(new PaypalItemAdapter(context,method, mList, item_type, mMainHandler));
		items.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				XinydToastUtil.showMessage(context, "you click list item");
			}
		});
		return layout;
	}

}
