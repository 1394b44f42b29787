/*
 * Builds a purchase list screen for one payment method. onCreateView inflates the shared
 * purchase_content layout and replaces method with a fixed Payment_method whose id is 16. It then
 * picks a hard-coded list of Gold entries by item_type and gives that list, the method, item_type
 * and the base class's mMainHandler to GameOnItemAdapter. Row clicks on the ListView itself only
 * show a toast.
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
import com.bravalio.platform.android.adapter.GameOnItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class GameOn extends PurchaseBaseFragment {
	public GameOn() {
		super();
	}

	public GameOn(Payment_method method, int item_type,Handler mMainHandler) {
		super(method, item_type, mMainHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Set on every view creation, so a Payment_method passed to the constructor is replaced
		// before the adapter receives it.
		this.method = new Payment_method(16, 1, "", 0, "gameon");
		// Layout and view id are looked up by name under Xinyd.PACKAGE_NAME rather than through R
		// constants, so a renamed resource only shows up as a failure at runtime.
		RelativeLayout view = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout",Xinyd.PACKAGE_NAME),container, false);
		this.items = (ListView) view.findViewById(getResources()
				.getIdentifier("purchase_items", "id",Xinyd.PACKAGE_NAME));
		context = getActivity();

		ArrayList<Gold> mList = new ArrayList<Gold>();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();

		// Each entry repeats the method id 16; amounts past the int range need the long suffix, as
		// in the second entry's 4201600000l.
		chipList.add(new Gold(16, 1, 6, 50000, 1904350000,
				1313500000, 590850000, 190435000));
		chipList.add(new Gold(16, 1, 6, 100000,
				4201600000l, 2626000000l, 1575600000, 420160000));
		chipList.add(new Gold(16, 1, 6, 200000,
				9733500000l, 5252000000l, 4481500000l, 973350000));
		chipList.add(new Gold(16, 1, 6, 500000,
				28000000000l, 13130500000l, 14869500000l, 2800000000l));
		chipList.add(new Gold(16, 1, 6, 1000000,
				64338230000l, 26260500000l, 38077730000l, 6433823000l));
		chipList.add(new Gold(16, 1, 6, 2000000,
				151000000000l, 51000000000l, 100000000000l, 15100000000l));

		goldList.add(new Gold(16, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(16, 1, 6, 100000, 72, 60, 12,
				7));
		goldList.add(new Gold(16, 1, 6, 200000, 150, 120,
				30, 15));
		goldList.add(new Gold(16, 1, 6, 500000, 400, 300,
				100, 40));
		goldList.add(new Gold(16, 1, 6, 1000000, 850, 600,
				250, 85));
		goldList.add(new Gold(16, 1, 6, 2000000, 1800, 1200,
				600, 180));
		goldList.add(new Gold(16, 1, 6, 3000000, 1800, 1800,
				0, 180));

		// item_type 1 gives the six chip entries and 2 the seven gold entries; any other value
		// keeps the empty mList, so the list shows no rows.
		if (this.item_type == 1) {
			mList = chipList;
		} else if (this.item_type == 2) {
			mList = goldList;
		}

		this.items.setAdapter(new GameOnItemAdapter(context, this.method, mList,this.item_type,this.mMainHandler));
		this.items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				XinydToastUtil.showMessage(context,"you click list item");
			}
		});
		return view;
	}
}
