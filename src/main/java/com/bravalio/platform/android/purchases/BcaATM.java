/*
 * Builds the purchase list screen for the "BcaATM" payment option. onCreateView inflates a layout
 * looked up by name and fills one of two hardcoded catalogs of Gold rows. It then hands that
 * catalog, the payment method and the inherited handler to a BcaItemAdapter. The inherited
 * item_type decides which catalog is shown. The inherited fields method, items and context are all
 * set in this call before the adapter is created.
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
import com.bravalio.platform.android.adapter.BcaItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.util.ArrayList;

public class BcaATM extends PurchaseBaseFragment {
	

	public BcaATM(){
		
	}
	
	/**
	 * Passes the method, item type and handler to the base class, but onCreateView later
	 * overwrites the method with its own fixed value.
	 */
	public BcaATM(Payment_method method,int item_type,Handler handler){
		super(method, item_type, handler);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		method = new Payment_method(15, 2, "", 0, "BcaATM");
		// Layout and view ids are resolved by name against Xinyd.PACKAGE_NAME. A name that does
		// not exist gives id 0, which the inflate cannot resolve.
		RelativeLayout view = (RelativeLayout)inflater.inflate(getResources().getIdentifier("purchase_content", "layout", Xinyd.PACKAGE_NAME), container,false);
		items = (ListView)view.findViewById(getResources().getIdentifier("purchase_items", "id", Xinyd.PACKAGE_NAME));
		context = this.getActivity();
		
		ArrayList<Gold> mList = new ArrayList<Gold>();
		ArrayList<Gold> goldList = new ArrayList<Gold>();
		ArrayList<Gold> chipList = new ArrayList<Gold>();
		
		
		// In each chip row the fifth argument is the sum of the sixth and seventh, and the eighth
		// is one tenth of the fifth. For example, 1313500000 + 590850000 = 1904350000 and
		// 1904350000 / 10 = 190435000.
		chipList.add(new Gold(15, 2, 6, 50000.00, 1904350000, 1313500000, 590850000, 190435000));
		// Values above 2147483647 need the L suffix to compile as long literals; the first row
		// fits in an int without it.
		chipList.add(new Gold(15, 2, 6, 100000.00, 4201600000L, 2626000000L, 1575600000L, 420160000L));
		chipList.add(new Gold(15, 2, 6, 200000.00, 9733500000L, 5252000000L, 4481500000L, 973350000L));
		chipList.add(new Gold(15, 2, 6, 500000.00, 28000000000L, 13130500000L, 14869500000L, 2800000000L));
		chipList.add(new Gold(15, 2, 6, 1000000.00, 64338230000L, 26260500000L, 38077730000L, 6433823000L));
		chipList.add(new Gold(15, 2, 6, 2000000.00, 151000000000L, 51000000000L, 100000000000L, 15100000000L));
		chipList.add(new Gold(15, 2, 6, 3000000.00, 228000000000L, 78781500000L, 149218500000L, 22800000000L));
		chipList.add(new Gold(15, 2, 6, 4000000.00, 304000000000L, 105042000000L, 198958000000L, 30400000000L));
		chipList.add(new Gold(15, 2, 6, 5000000.00, 380000000000L, 131302500000L, 248697500000L, 38000000000L));

		goldList.add(new Gold(15, 2, 6, 50000.00,45, 30, 5,4));
		goldList.add(new Gold(15, 2, 6, 100000.00,72, 60, 12,7));
		goldList.add(new Gold(15, 2, 6, 200000.00,150, 120, 30,15));
		goldList.add(new Gold(15, 2, 6, 500000.00,400, 300, 100,40));
		goldList.add(new Gold(15, 2, 6, 1000000.00,850, 600, 250,85));
		goldList.add(new Gold(15, 2, 6, 2000000.00,1800, 1200, 600,180));
		goldList.add(new Gold(15, 2, 6, 3000000.00,1800, 1800, 0,180));
		goldList.add(new Gold(15, 2, 6, 4000000.00,2400, 2400, 0,240));
		goldList.add(new Gold(15, 2, 6, 5000000.00,3000, 3000, 0,300));
	
		// An item_type other than 1 or 2 leaves mList as the empty list created above, so the
		// screen shows no rows.
		if(item_type == 1){
			mList = chipList;
		}else if(item_type == 2){
			mList = goldList;
		}

		
		items.setAdapter(new BcaItemAdapter(context, method, mList, item_type, mMainHandler));
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Tapping a row here only shows this toast message.
				XinydToastUtil.showMessage(context, "you click list item");
				
			}
		    
		});
		return view;
	}
	
	
	
	

}
