/*
 * Shows a purchase list. onCreateView inflates the shared layout, builds chip and gold tables of
 * Gold rows, picks one by item_type, and binds it to a SmartfrenSevelinAdapter with a
 * Payment_method and mMainHandler. Unlike the other fragments here, item_type 1 selects the gold
 * table and 2 selects the chip table.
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
import com.bravalio.platform.android.adapter.SmartfrenSevelinAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class SmartSevelin extends PurchaseBaseFragment {
	
	public SmartSevelin(Payment_method method, int item_type, Handler handler) {
		super(method, item_type, handler);

	}
	public SmartSevelin() {
		// super() gives mMainHandler a new Handler and leaves item_type at 1.
		super();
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

		// Replaced before the adapter is made, by the assignment that follows the tables.
		method = new Payment_method(15, 1, "", 0, "SmartSevelin");
		
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		ArrayList<Gold> mList=new ArrayList<Gold>();
		
		// cur and mtd match this Payment_method's two leading numbers and open every row.
		int cur=15;
		int mtd=1;
		
		// In chip rows the fifth value is the sixth plus the seventh, and the eighth is the fifth
		// over ten: 131250000 + 2630000 = 133880000, then 13388000.
		chipList.add(new Gold(cur, mtd, 6, 5000, 133880000, 131250000, 2630000, 13388000));
		chipList.add(new Gold(cur, mtd, 6, 10000, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(cur, mtd, 6, 20000, 603750000, 525000000, 78750000, 60375000));
		chipList.add(new Gold(cur, mtd, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(cur, mtd, 6, 100000, 4201600000L, 2626000000L, 1575600000L, 420160000));
		
		// Gold rows round a tenth of the fifth value half up to get the eighth, so 3 gives 0 and
		// 35 gives 4.
		goldList.add(new Gold(cur, mtd, 6, 5000, 3, 3, 0, 0));
		goldList.add(new Gold(cur, mtd, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(cur, mtd, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(cur, mtd, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(cur, mtd, 6, 100000, 72, 60, 12, 7));


		// With the default item_type of 1 this screen lists gold; any value other than 1 or 2
		// lists nothing.
		if (item_type == 1) {
			mList = goldList;
		} else if (item_type == 2) {
			mList = chipList;
		}
		method = new Payment_method(3, 1, "", 0, "Mimopay");
		items.setAdapter(new SmartfrenSevelinAdapter(context,method, mList, item_type, mMainHandler));
		// A tap shows only a toast.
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
