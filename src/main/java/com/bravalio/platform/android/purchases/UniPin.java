/*
 * Shows a purchase list. onCreateView inflates the shared layout, fills chip and gold tables of
 * Gold rows, and picks one by item_type. It gives that table to a UniPinItemAdapter with a
 * Payment_method and mMainHandler.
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
import com.bravalio.platform.android.adapter.UniPinItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class UniPin extends PurchaseBaseFragment {

	public UniPin(Payment_method method, int item_type, Handler handler) {
		super(method, item_type, handler);
	}

	public UniPin() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME), container, false);
		items = (ListView) layout.findViewById(getResources().getIdentifier(
				"purchase_items", "id", Xinyd.PACKAGE_NAME));
		this.context = getActivity();

		// The tables below take cur and mtd from this method's numbers, and a later assignment
		// replaces this method before the adapter is made.
		method = new Payment_method(14
				, 1, "", 0, "UniPin");

		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		ArrayList<Gold> mList = new ArrayList<Gold>();
		
		int cur=14;
		int mtd=1;
		
		// Chip rows keep fifth = sixth + seventh and eighth = fifth / 10. The 3000000 row gives
		// 7878000000 + 7405320000 = 15283320000, then 1528332000.
		chipList.add(new Gold(cur, mtd, 6, 10000, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(cur, mtd, 6, 20000, 603750000, 525000000, 78750000, 60375000));
		chipList.add(new Gold(cur, mtd, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(cur, mtd, 6, 100000, 4201600000L, 2626000000L, 1575600000L, 420160000));
		chipList.add(new Gold(cur, mtd, 6, 3000000, 15283320000L, 7878000000L, 7405320000L, 1528332000));
		chipList.add(new Gold(cur, mtd, 6, 500000, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		

		
		// Gold rows keep fifth = sixth + seventh, with the sixth being the fourth × 6 / 10000:
		// 300000 gives 180, and adding 50 makes 230.
		goldList.add(new Gold(cur, mtd, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(cur, mtd, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(cur, mtd, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(cur, mtd, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(cur, mtd, 6, 300000, 230, 180, 50, 23));
		goldList.add(new Gold(cur, mtd, 6, 500000, 400, 300, 100, 40));

		// Any other item_type leaves mList empty.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
		// Only this second Payment_method reaches the adapter, and its first number differs from
		// cur.
		method = new Payment_method(1, 1, "", 0, "UniPin");
		items.setAdapter(new UniPinItemAdapter(context, method, mList, item_type, mMainHandler));
		// Row taps only show a toast.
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
