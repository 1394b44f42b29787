/*
 * Lists purchase packs for one ATM payment channel and starts an order when a pack's buy button is
 * tapped. The constructor fills two fixed nine-row tables, chip and gold, and points the inherited
 * mList at one of them by item_type; setItemType can swap it later. getView binds each row's
 * total, crossed-out detail and price. The click handler posts what 1 to mainHandler, asks
 * Xinyd.get_order_web for an order, and on an error_code of 0 passes the returned order_sn to
 * initMimopay before calling executeATMs. The success path, a non-zero error_code, and a caught
 * IOException or JSONException each post what 2 and, on failure, show a toast text from
 * Constant.tips.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.asynctask.GetOrderWeb;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BcaItemAdapter extends MimopayBaseAdapter{


	public BcaItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		// Each instance gets fresh lists. Every row shares the first three Gold arguments 15, 2
		// and 6, and the 2 matches the third argument passed to get_order_web below.
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(15,2,6,50000,1904350000,1313500000,590850000, 190435000L));
		chipList.add(new Gold(15,2,6,100000,4201600000L,2626000000L,1575600000,420160000L));
		chipList.add(new Gold(15,2,6,200000,9733500000L,5252000000L,4481500000L, 973350000L));
		chipList.add(new Gold(15,2,6,500000,28000000000L,13130500000L,14869500000L, 2800000000L));
		chipList.add(new Gold(15,2,6,1000000,64338230000L,26260500000L,38077730000L, 6433823000L));
		chipList.add(new Gold(15,2,6,2000000,151000000000L,51000000000L,100000000000L, 15100000000L));
		chipList.add(new Gold(15,2,6,3000000,228000000000L,78781500000L,149218500000L, 22800000000L));
		chipList.add(new Gold(15,2,6,4000000,304000000000L,105042000000L,198958000000L, 30400000000L));
		chipList.add(new Gold(15,2,6,5000000,380000000000L,131302500000L,248697500000L, 38000000000L));
		goldList.add(new Gold(15,2,6,50000,35,30,5, 4));
		goldList.add(new Gold(15,2,6,100000,72,60,12, 7));
		goldList.add(new Gold(15,2,6,200000,150,120,30, 15));
		goldList.add(new Gold(15,2,6,500000,400,300,100, 40));
		goldList.add(new Gold(15,2,6,1000000,850,600,250, 85));
		goldList.add(new Gold(15,2,6,2000000,1800,1200,600, 180));
		goldList.add(new Gold(15,2,6,3000000,1800,1800,0, 180));
		goldList.add(new Gold(15,2,6,4000000,2400,2400,0, 240));
		goldList.add(new Gold(15,2,6,5000000,3000,3000,0, 300));
		// item_type 1 selects chips and 2 selects gold; any other value keeps whatever mList the
		// superclass constructor left.
		if(item_type == 1)
			mList = chipList;
		else if(item_type == 2)
			mList = goldList;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;	
		// Reuses the holder type declared on ItemBaseAdapter, so the amount item layout must
		// contain the total_amount, detail_info and item_buy ids it fills.
		ItemBaseAdapter.ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ItemBaseAdapter.ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			// ORs strike-through into the current paint flags, keeping any already set, so the
			// detail line shows the basic amount crossed out.
			viewHolder.detail.getPaint().setFlags(viewHolder.detail.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ItemBaseAdapter.ViewHolder) convertView.getTag();
    	// "%,d" groups digits by the default locale, so a total of 1904350000 shows as
    	// 1,904,350,000 in an English locale, followed by a space and type_name.
    	viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal())+" "+type_name);	    	
    	DecimalFormat df = new DecimalFormat("###,###");
    	 viewHolder.detail.setText(df.format(mList.get(pos).getBasic())+type_name);
    	 // The price prefix is Constant.CURRENCY_NAME at the row's currency index, so that index
    	 // must lie inside the array; the amount is grouped by threes, with 50000 shown as 50,000.
    	 viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()]+df.format(mList.get(position).getAmount()));
    	 viewHolder.buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// what 1 is posted before the order request and what 2 after it on each
					// handled path below, so the handler gets a start signal and an end signal.
					Message msg = mainHandler.obtainMessage();
					msg.what = 1;
					mainHandler.sendMessage(msg);
			    	new GetOrderWeb(context);
			    	Map<String, String> params = new HashMap<String, String>();
			    	params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
			    	params.put("method_id", String.valueOf(method.getPay_method_id()));
			    	params.put("pay_amount", String.valueOf(0));
			    	params.put("server_id", String.valueOf(1));
			    	params.put("currency_name", "IDR");
			    	params.put("need_initial", String.valueOf(0));
			    	params.put("sdk_id", String.valueOf(2));
			    	try {
						// The last argument is a chip total divided by 10000 with integer division,
						// e.g. 1904350000 / 10000 = 190435; a gold total is sent whole.
						String order = Xinyd.get_order_web(1, 15, 2, mList.get(pos).getAmount(), Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
								0, Xinyd.channel_id, item_type, orderTotal(mList.get(pos)));
			    		JSONObject orderObject = new JSONObject(order);
			    		int result_code = orderObject.getInt("error_code");
			    		// 0 means success; any other error_code ends with the initial_order_failed
			    		// toast and no order number is read.
			    		if(result_code == 0){
			    			Message msg1 = mainHandler.obtainMessage();
							msg1.what = 2;
							mainHandler.sendMessage(msg1);
			    			String order_sn = orderObject.getString("order_sn");
			    			// initMimopay gets the new order number before mMimopay is used on the
			    			// next line.
			    			initMimopay(order_sn);
				    		mMimopay.executeATMs("atm_bca"); // 初始化订单在mimopay后台

			    		}else{
			    			Message msg1 = mainHandler.obtainMessage();
							msg1.what = 2;
							mainHandler.sendMessage(msg1);
			    			XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
			    		}
					} catch (IOException e) {
						e.printStackTrace();
						Message msg1 = mainHandler.obtainMessage();
						msg1.what = 2;
						mainHandler.sendMessage(msg1);
						XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg1 = mainHandler.obtainMessage();
						msg1.what = 2;
						mainHandler.sendMessage(msg1);
						XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));


					}              
				}
		 });
		return convertView;
	}
	/**
	 * Calls the superclass first and then repoints mList; a value other than 1 or 2 leaves the
	 * previously selected table in place.
	 */
	@Override
	public void setItemType(int item_type){
		super.setItemType(item_type);
		if(item_type == 1)
			mList = chipList;
		else if(item_type == 2)
			mList = goldList;
	};


}
