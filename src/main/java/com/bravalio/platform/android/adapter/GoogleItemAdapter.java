/*
 * Lists Google Play packs, each tied to a product id, and starts a purchase from the buy button. A
 * click asks Xinyd.get_order_web for an order. When error_code is 0, the order_sn and the pack's
 * product id go to the OnBuyListener, and async_in_progress blocks further clicks until
 * endAsyncFlag is called. init_data fills fixed chip and token tables, and both constructors and
 * setItemType choose one of them by item_type.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.asynctask.GetOrderWeb;
import com.bravalio.platform.android.interfaces.OnBuyListener;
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

public class GoogleItemAdapter extends ItemBaseAdapter {

	/**
	 * Set only after an order is created and just before the listener is called; it stays true
	 * until endAsyncFlag runs, and until then every buy button in the list does nothing.
	 */
	private boolean async_in_progress = false;

	public GoogleItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		init_data();
			
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}

	}
	
	/**
	 * This constructor also stores the OnBuyListener; with the other one, setOnBuyListener has to
	 * be called before a successful order reaches mListener.onBuy.
	 */
	public GoogleItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler,
			OnBuyListener mListener) {
		super(context, method, amounts, item_type, handler, mListener);
		init_data();
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}

	}

	/**
	 * Replaces both tables with fresh lists each time it runs but does not reselect mList, which
	 * is why each constructor assigns mList after calling it.
	 */
	public void init_data() {
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(23, 1, 1, 0.99, 30000, 30000, 0, 0 , "c_1"));
		chipList.add(new Gold(23, 1, 1, 9.99, 528000, 300000, 0, 0 , "c_10"));
		chipList.add(new Gold(23, 1, 1, 34.99, 2380000, 1050000, 0, 0 , "c_35"));
		chipList.add(new Gold(23, 1, 1, 64.99, 4600000, 1950000, 0, 0 , "c_65"));
		chipList.add(new Gold(23, 1, 1, 99.99, 7900000, 3000000, 0, 0 , "c_100"));
		chipList.add(new Gold(23, 1, 1, 149.99, 13800000, 4500000, 0, 0 , "c_150"));
		
		// Token packs use the t_ product ids and chip packs the c_ ones; getView hands the id of
		// the selected pack to onBuy unchanged.
		goldList.add(new Gold(23, 1, 1, 0.99, 6, 6, 0, 0 , "t_1"));
		goldList.add(new Gold(23, 1, 1, 9.99, 73, 60, 0, 0 , "t_10"));
		goldList.add(new Gold(23, 1, 1, 34.99, 280, 210, 0, 0 , "t_35"));
		goldList.add(new Gold(23, 1, 1, 64.99, 545, 390, 0, 0 , "t_65"));
		goldList.add(new Gold(23, 1, 1, 99.99, 870, 600, 0, 0 , "t_100"));
		goldList.add(new Gold(23, 1, 1, 149.99, 1350, 900, 0, 0 , "t_150"));
	}
	
	/**
	 * Re-enables the buy buttons; nothing in this adapter clears the flag otherwise, so without
	 * this call the list stays locked after the first order.
	 */
	public void endAsyncFlag(){
		async_in_progress = false;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final int pos = position;
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = (RelativeLayout) mInflater
					.inflate(
							context.getResources().getIdentifier(
									"com_bravalio_amount_item", "layout",
									Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) view.findViewById(context
					.getResources().getIdentifier("total_amount", "id",
							Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) view.findViewById(context
					.getResources().getIdentifier("detail_info", "id",
							Xinyd.PACKAGE_NAME));
			// strike-through for the base amount
			viewHolder.detail.getPaint().setFlags(viewHolder.detail.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) view.findViewById(context.getResources()
					.getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// This adapter puts a space before the type name, which some of the other adapters do not.
		viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) +" "+ type_name);
		DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic())
				+ type_name);
		// The amount is printed as a raw decimal followed by a space and the currency label, so a
		// pack of 9.99 reads "9.99" and then the label.
		viewHolder.buy
				.setText(String.valueOf(mList.get(position).getAmount()) +" "+
						 Constant.CURRENCY_NAME[mList
								.get(pos).getCurrency()] );
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ignore clicks while an order is in progress
				if(!async_in_progress){
					new GetOrderWeb(context);  
				    Map<String, String> params = new HashMap<String, String>();
					params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
					params.put("method_id", String.valueOf(method.getPay_method_id()));
					params.put("pay_amount", String.valueOf(mList.get(pos).getAmount()));
					params.put("server_id", String.valueOf(1));
					params.put("currency_name", "USD");
					params.put("need_initial", String.valueOf(0));
					params.put("sdk_id", String.valueOf(2)); 
					try {
						// The order is requested with the pack's amount, its currency label, the
						// current item_type and the pack's full total; the remaining arguments are
						// fixed for this payment route.
						String order = Xinyd.get_order_web(1, 
								23, 
								1, mList.get(pos).getAmount(), 
								Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
								0, 
								Xinyd.channel_id, 
								item_type, 
								mList.get(pos).getTotal());
						JSONObject orderObject = new JSONObject(order);
						
						// The flag is raised before onBuy, so a later click is ignored even while
						// the listener is still working; the failure paths below leave it false,
						// so the user can try again.
						if(orderObject.getInt("error_code") == 0){					
							String orderId = orderObject.getString("order_sn");
							String goodsId = mList.get(pos).getProduct_id();
							async_in_progress = true;
							mListener.onBuy(goodsId, orderId);
						}else{
							XinydToastUtil.showMessage(context, "initial order failed"+orderObject.optString("error_msg"));
						}
					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "network error,initial order failed");
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "initial order failed");
					}
				}


			}
		});

		return view;
	}

	@Override
	public void setItemType(int item_type) {
		super.setItemType(item_type);

		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
	}
}
