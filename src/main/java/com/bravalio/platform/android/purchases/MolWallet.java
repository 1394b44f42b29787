/*
 * Shows a purchase list. onCreateView inflates the shared layout, builds fixed chip and gold
 * tables of Gold rows, selects one by item_type, and binds it to a MolWalletAdapter together with
 * a Payment_method and mMainHandler. The method field is assigned twice, and the adapter gets the
 * later value.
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
import com.bravalio.platform.android.adapter.MolWalletAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class MolWallet extends PurchaseBaseFragment {

	public MolWallet(Payment_method method, int item_type, Handler handler) {
		super(method, item_type, handler);
	}
	public MolWallet(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout",
						Xinyd.PACKAGE_NAME), container, false);
		items = (ListView) layout.findViewById(getResources().getIdentifier(
				"purchase_items", "id", Xinyd.PACKAGE_NAME));

		// Set before the adapter is built, since the adapter receives it; setWaitScreen in the
		// base class also depends on it.
		this.context = getActivity();
		method = new Payment_method(22, 2, "", 0, "MolWallet");
		
		// cur and mtd copy the two leading numbers of the Payment_method above, and each row
		// starts with them.
		final int cur=22;
		final int mtd=2;
		
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		ArrayList<Gold> mList = new ArrayList<Gold>();

		// Chip rows keep two sums: the fifth value is the sixth plus the seventh, and the eighth
		// is a tenth of the fifth. For the 10000 row that gives 262500000 + 7870000 = 270370000,
		// then 27037000.
		chipList.add(new Gold(cur, mtd, 6, 9000, 240980000, 236250000, 4730000, 24098000));
		chipList.add(new Gold(cur, mtd, 6, 10000, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(cur, mtd, 6, 13500, 376300000, 355000000, 21300000, 37630000));
		chipList.add(new Gold(cur, mtd, 6, 18000, 510300000, 472500000, 37800000, 51030000));
		chipList.add(new Gold(cur, mtd, 6, 20000, 603750000, 525000000, 78750000, 60375000));
		chipList.add(new Gold(cur, mtd, 6, 22500, 693510000, 591000000, 102510000,69351000));

		chipList.add(new Gold(cur, mtd, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		// The fifth amount fits in an int, so it has no L suffix, unlike its neighbours.
		chipList.add(new Gold(cur, mtd, 6, 100000, 4201600000L, 2626000000L, 1575600000, 420160000));
		chipList.add(new Gold(cur, mtd, 6, 200000, 9733500000L, 5252000000L, 4481500000L, 973350000));
		chipList.add(new Gold(cur, mtd, 6, 500000, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		
		
		// Gold rows also keep fifth = sixth + seventh. The eighth is the fifth over ten rounded
		// half up, so 15 gives 2, 13 gives 1 and 5 gives 1.
		goldList.add(new Gold(cur, mtd, 6, 9000, 5, 5, 0, 1));
		goldList.add(new Gold(cur, mtd, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(cur, mtd, 6, 13500, 8, 8, 0, 1));
		goldList.add(new Gold(cur, mtd, 6, 18000, 11, 10, 1, 1));
		goldList.add(new Gold(cur, mtd, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(cur, mtd, 6, 22500, 15, 13, 2,2));

		goldList.add(new Gold(cur, mtd, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(cur, mtd, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(cur, mtd, 6, 200000, 150, 120, 30, 15));
		goldList.add(new Gold(cur, mtd, 6, 500000, 400, 300, 100, 40));

		// Only 1 and 2 pick a table; for any other item_type mList stays the empty list made
		// above.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
		
		// The adapter is given this method, not the one set from cur and mtd, because this
		// assignment comes last.
		method = new Payment_method(3, 1, "", 0, "Mimopay");
		
		items.setAdapter(new MolWalletAdapter(context, method, mList, item_type, mMainHandler));

		// A row tap only shows a toast message.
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
