/*
 * Shows a purchase list. onCreateView inflates the shared layout, builds fixed chip and gold
 * tables of Gold rows, and picks one by item_type. It passes that table, a Payment_method and the
 * inherited mMainHandler to an adapter. item_type is read only here, so switching it later goes
 * through the base class's updateItemType.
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
import com.bravalio.platform.android.adapter.MOGPlayItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class MOGPlay extends PurchaseBaseFragment {

	public MOGPlay() {
	}

	public MOGPlay(Payment_method method, int item_type, Handler handler) {
		super(method, item_type, handler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces any method given to the constructor, so the adapter gets this one.
		method = new Payment_method(17, 2, "", 0, "MOGPlay");
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources()
				.getIdentifier("purchase_content", "layout",
						Xinyd.PACKAGE_NAME), container, false);
		items = (ListView) layout.findViewById(getResources().getIdentifier(
				"purchase_items", "id", Xinyd.PACKAGE_NAME));

		this.context = getActivity();
		ArrayList<Gold> mList = new ArrayList<Gold>();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();

		// Every row starts with the method's two leading numbers. In chip rows the fifth value is
		// the sixth plus the seventh, and the eighth is a tenth of the fifth: 1313500000 +
		// 590850000 = 1904350000, and 1904350000 / 10 = 190435000.
		chipList.add(new Gold(17, 2, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(17, 2, 6, 100000, 4201600000L, 2626000000L, 1575600000L, 420160000));
		chipList.add(new Gold(17, 2, 6, 200000, 9733500000L, 5252000000L, 4481500000L, 973350000));
		chipList.add(new Gold(17, 2, 6, 500000, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		chipList.add(new Gold(17, 2, 6, 1000000, 64338230000L, 26260500000L, 38077730000L, 6433823000L));
		chipList.add(new Gold(17, 2, 6, 2000000, 151000000000L, 51000000000L, 100000000000L, 15100000000L));

		// In gold rows the sixth value is the fourth × 6 / 10000, so 50000 gives 30, and 30 + 5
		// gives the fifth, 35.
		goldList.add(new Gold(17, 2, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(17, 2, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(17, 2, 6, 200000, 150, 120, 30, 15));
		goldList.add(new Gold(17, 2, 6, 500000, 400, 300, 100, 40));
		goldList.add(new Gold(17, 2, 6, 1000000, 850, 600, 250, 85));
		goldList.add(new Gold(17, 2, 6, 2000000, 1800, 1200, 600, 180));
		goldList.add(new Gold(17, 2, 6, 3000000, 1800, 1800, 0, 180));

		// Any other item_type leaves mList as the empty list made above, so no rows show.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
		items.setAdapter(new MOGPlayItemAdapter(context, method, mList, item_type, mMainHandler));
		// A tap only shows a toast.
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
