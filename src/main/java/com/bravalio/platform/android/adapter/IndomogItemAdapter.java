/*
 * Lists fixed top-up packs for another payment route. The constructor builds chip and token tables
 * and selects one by item_type, and getView binds a pack to a reused row. A click requests an
 * order from Xinyd.get_order_web, passing the pack's total through orderTotal. On success, the
 * initial_res URL from the reply goes to PurchaseActivity.unipinChange; otherwise a tip from
 * Constant.tips is shown. The context therefore has to be a PurchaseActivity.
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
import com.bravalio.platform.android.PurchaseActivity;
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

public class IndomogItemAdapter extends ItemBaseAdapter {

	public IndomogItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type,
			Handler handler) {
		super(context, method, amounts, item_type, handler);
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		// There are five chip packs and five token packs, so getCount is 5 for either type.
		chipList.add(new Gold(17, 2, 6, 9000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(17, 2, 6, 45000, 4201600000l, 2626000000l, 1575600000l, 420160000));
		chipList.add(new Gold(17, 2, 6, 90000, 9733500000l, 5252000000l, 4481500000l, 973350000));
		chipList.add(new Gold(17, 2, 6, 450000, 28000000000l, 13130500000l, 14869500000l, 2800000000l));
		chipList.add(new Gold(17, 2, 6, 900000, 64338230000l, 26260500000l, 38077730000l, 6433823000l));
		
		goldList.add(new Gold(17, 2, 6, 9000, 5, 5, 0, 1));
		goldList.add(new Gold(17, 2, 6, 45000,31, 27, 4 , 3));
		goldList.add(new Gold(17, 2, 6, 90000, 64, 54, 10 , 6));
		goldList.add(new Gold(17, 2, 6, 450000, 350, 270, 80, 35));
		goldList.add(new Gold(17, 2, 6, 900000, 740, 540, 200, 74));

		if(item_type == 1){
			mList = chipList;
		} else if (item_type == 2){
			mList = goldList;
		}

	}
	
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final int pos = position;
		ViewHolder viewHolder;
		if(view==null){
			 viewHolder = new ViewHolder();  
			 LayoutInflater mInflater = LayoutInflater.from(context);
			 // A row is inflated only when nothing can be recycled; the holder stored as the tag
			 // skips the id lookups on reuse.
			 view = (RelativeLayout) mInflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME),null);
			 viewHolder.total = (TextView) view.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			 viewHolder.detail = (TextView) view.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			 // strike-through for the base amount
			 viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			 viewHolder.buy = (Button) view.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			 view.setTag(viewHolder);  
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}

		viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) + type_name );
		DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);
		// The currency label comes first, with no space, followed by the grouped amount, so 45000
		// shows as the label directly followed by "45,000".
		viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));
		// The listener is rebound on each getView call, so a click always uses the pack currently
		// shown at pos.
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetOrderWeb(context);
				Map<String, String> params = new HashMap<String, String>();
				params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
				params.put("method_id", String.valueOf(method.getPay_method_id()));
				params.put("pay_amount", String.valueOf(mList.get(pos).getAmount()));
				params.put("server_id", String.valueOf(1));
				params.put("currency_name", "IDR");
				params.put("need_initial", String.valueOf(0));
				params.put("sdk_id", String.valueOf(2));
				try {
					// orderTotal divides a chip total by 10000 and passes a token total unchanged;
					// for example, a chip total of 9733500000 is sent as 973350.
					String order = Xinyd.get_order_web(1, 
							17, 
							2, mList.get(pos).getAmount(), 
							Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 
							1, 
							Xinyd.channel_id, 
							item_type, 
							orderTotal(mList.get(pos)));
					JSONObject orderObject = new JSONObject(order);
					if(orderObject.getInt("error_code") == 0){					
						orderObject.getString("order_sn");
						// A missing initial_res yields an empty string from optString, and that
						// string is still passed to unipinChange.
						String redirect_url = orderObject.optString("initial_res");
						((PurchaseActivity)context).unipinChange(redirect_url);
					}else{
						XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
					}
				} catch (IOException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
				} catch (JSONException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
				}
				
			}
		});
		
		return view;
	}

	@Override
	public void setItemType(int item_type) {
		super.setItemType(item_type);
		
		// Types other than 1 and 2 keep the current table.
		if(item_type == 1){
			mList = chipList;
		} else if (item_type == 2){
			mList = goldList;
		}
	}
	
}
