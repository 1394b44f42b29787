/*
 * Offers purchase packs for a second ATM channel with the same flow as BcaItemAdapter: fixed chip
 * and gold tables, a row binder, and a buy handler that requests an order and then starts the ATM
 * payment. It differs in the pay type id, which is 5 in both the Gold rows and the get_order_web
 * call, and in the channel string, atm_bersama. Its tables are shorter, with six chip rows and
 * seven gold rows. Progress is reported through mainHandler with what 1 before the request and
 * what 2 once a handled outcome is reached, and failures surface as toasts.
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

public class BersamaItemAdapter extends MimopayBaseAdapter{

	public BersamaItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		// Each row repeats the matching leading row of the other ATM adapter with 5 in place of 2;
		// positions index straight into whichever list mList holds.
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(15,5,6,50000,1904350000,1313500000,590850000, 190435000L));
		chipList.add(new Gold(15,5,6,100000,4201600000L,2626000000L,1575600000,420160000L));
		chipList.add(new Gold(15,5,6,200000,9733500000L,5252000000L,4481500000L, 973350000L));
		chipList.add(new Gold(15,5,6,500000,28000000000L,13130500000L,14869500000L, 2800000000L));
		chipList.add(new Gold(15,5,6,1000000,64338230000L,26260500000L,38077730000L, 6433823000L));
		chipList.add(new Gold(15,5,6,2000000,151000000000L,51000000000L,100000000000L, 15100000000L));
		goldList.add(new Gold(15,5,6,50000,35,30,5, 4));
		goldList.add(new Gold(15,5,6,100000,72,60,12, 7));
		goldList.add(new Gold(15,5,6,200000,150,120,30, 15));
		goldList.add(new Gold(15,5,6,500000,400,300,100, 40));
		goldList.add(new Gold(15,5,6,1000000,850,600,250, 85));
		goldList.add(new Gold(15,5,6,2000000,1800,1200,600, 180));
		goldList.add(new Gold(15,5,6,3000000,1800,1800,0, 180));
		// 1 picks the six chip rows and 2 the seven gold rows; any other item_type leaves mList as
		// the superclass set it.
		if(item_type == 1)
			mList = chipList;
		else if(item_type == 2)
			mList = goldList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;	
		ItemBaseAdapter.ViewHolder viewHolder = null;
		// The holder is built once per inflated row and kept in the view's tag, so later binds
		// skip the id lookups.
		if(convertView == null){
			viewHolder = new ItemBaseAdapter.ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			// Sets the paint flags to strike-through alone, replacing any flags already on that
			// paint rather than adding to them.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ItemBaseAdapter.ViewHolder) convertView.getTag();
    	// For the second chip row the total 4201600000 is shown as 4,201,600,000 in an English
    	// locale, then a space and type_name.
    	viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal())+" "+type_name);	    	
    	DecimalFormat df = new DecimalFormat("###,###");
    	 // Unlike the total line, the detail text puts type_name straight after the number with no
    	 // space.
    	 viewHolder.detail.setText(df.format(mList.get(pos).getBasic())+type_name);
    	 viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()]+df.format(mList.get(position).getAmount()));
    	 viewHolder.buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Signals the start of the request to the host's handler before any network
					// work is done.
					Message msg = mainHandler.obtainMessage();
					msg.what = 1;
					mainHandler.sendMessage(msg);
			    	new GetOrderWeb(context);
			    	Map<String, String> params = new HashMap<String, String>();
			    	params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
			    	params.put("method_id", String.valueOf(method.getPay_method_id()));
			    	// Here pay_amount carries the row's own amount as text, for example "100000"
			    	// for the second row.
			    	params.put("pay_amount", String.valueOf(mList.get(pos).getAmount()));
			    	params.put("server_id", String.valueOf(1));
			    	params.put("currency_name", "IDR");
			    	params.put("need_initial", String.valueOf(0));
			    	params.put("sdk_id", String.valueOf(2));
			    	try {
						// 5 is this adapter's pay type id, matching the Gold rows; a chip total is
						// sent in units of 10000, a gold total whole.
						String order = Xinyd.get_order_web(1, 15, 5, mList.get(pos).getAmount(), Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
								0, Xinyd.channel_id, item_type, orderTotal(mList.get(pos)));
			    		JSONObject orderObject = new JSONObject(order);
			    		int result_code = orderObject.getInt("error_code");
			    		// A zero error_code is read as success; the what 2 message is sent before
			    		// the order number is read.
			    		if(result_code == 0){
			    			Message msg1 = mainHandler.obtainMessage();
							msg1.what = 2;
							mainHandler.sendMessage(msg1);
			    			String order_sn = orderObject.getString("order_sn");
			    			initMimopay(order_sn);
				    		// The order number has been passed to initMimopay on the line above
				    		// before mMimopay starts this channel.
				    		mMimopay.executeATMs("atm_bersama"); // 初始化订单在mimopay后台
			    		}else{
			    			//error tip
			    			Message msg1 = mainHandler.obtainMessage();
							msg1.what = 2;
							mainHandler.sendMessage(msg1);
			    			XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));					
			    			}
					} catch (IOException e) {
						Message msg1 = mainHandler.obtainMessage();
						msg1.what = 2;
						mainHandler.sendMessage(msg1);
						e.printStackTrace();
						XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
					} catch (JSONException e) {
						Message msg1 = mainHandler.obtainMessage();
						msg1.what = 2;
						mainHandler.sendMessage(msg1);
						e.printStackTrace();
						XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
					}              
				}
		 });
		return convertView;
	}
	/**
	 * Runs the superclass update, then points mList at the chip or gold table; other values keep
	 * the current table.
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
