/*
 * Lists fixed top-up packs that are paid with a card number. The constructor builds a chip table
 * and a token table and picks one by item_type, and getView binds a pack to a reused row. The buy
 * button opens a dialog that asks for the card number. On OK, the base class's shared loading
 * dialog is shown and a request is sent through XinydUtil.makeRequest. The reply's error_code
 * picks the toast, and every path closes the loading dialog again.
 */
package com.bravalio.platform.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOnItemAdapter extends ItemBaseAdapter{

	public GameOnItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type,
			Handler handler) {
		super(context, method, amounts, item_type, handler);
		// Both tables are rebuilt here, replacing the amounts list the base constructor stored in
		// mList; that list stays in use only when item_type is neither 1 nor 2.
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(16, 1, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(16, 1, 6, 100000, 4201600000l, 2626000000l, 1575600000l, 420160000));
		chipList.add(new Gold(16, 1, 6, 200000, 9733500000l, 5252000000l, 4481500000l, 973350000));
		chipList.add(new Gold(16, 1, 6, 500000, 28000000000l, 13130500000l, 14869500000l, 2800000000l));
		chipList.add(new Gold(16, 1, 6, 1000000, 64338230000l, 26260500000l, 38077730000l, 6433823000l));
		chipList.add(new Gold(16, 1, 6, 2000000, 151000000000l, 51000000000l, 100000000000l, 15100000000l));
		
		// The token table has one more pack than the chip table, so getCount changes with the
		// selected type.
		goldList.add(new Gold(16, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(16, 1, 6, 100000,72, 60, 12 , 7));
		goldList.add(new Gold(16, 1, 6, 200000, 150, 120, 30 , 15));
		goldList.add(new Gold(16, 1, 6, 500000, 400, 300, 100, 40));
		goldList.add(new Gold(16, 1, 6, 1000000, 850, 600, 250, 85));
		goldList.add(new Gold(16, 1, 6, 2000000, 1800, 1200, 600, 180));
		goldList.add(new Gold(16, 1, 6, 3000000, 1800, 1800, 0, 180));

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
		// A row is inflated only when the list offers no recycled view; the layout and ids are
		// looked up by name in Xinyd.PACKAGE_NAME, and the holder kept in the tag spares those
		// lookups when the row is reused.
		if(view==null){
			 viewHolder = new ViewHolder();  
			 LayoutInflater mInflater = LayoutInflater.from(context);
			 view = (RelativeLayout) mInflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME),null);
			 viewHolder.total = (TextView) view.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			 viewHolder.detail = (TextView) view.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			 // strike-through for the base amount
			 viewHolder.detail.getPaint().setFlags(viewHolder.detail.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			 viewHolder.buy = (Button) view.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			 view.setTag(viewHolder);  
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}

		// The total is grouped using the default locale and followed directly by the type name, so
		// 1234567 shows as "1,234,567Chips".
		viewHolder.total.setText(String.format("%,d", mList.get(pos).getTotal()) + type_name );
		DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);
		// The pack's currency index picks the label in Constant.CURRENCY_NAME, so it must lie
		// within that array; the amount is grouped by the same DecimalFormat.
		viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));
		// The listener is replaced on every bind, so a recycled row's button always acts on the
		// pack now at pos.
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(context);
				new AlertDialog.Builder(context)
				.setTitle("input card number")
				.setView(editText)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 myselfDialog.show();
						 try{
							  // Only an exactly empty entry is refused; input made only of spaces
							  // is sent as the card number as typed.
							  if("".equals(editText.getText().toString())){
								  XinydToastUtil.showMessage(context, "can not empty");
								    myselfDialog.dismiss();
							  }else{
								   String gc_code = editText.getText().toString();
								   Map<String, String> params = new HashMap<String, String>();
								   // The payment type and method come from the Payment_method
								   // given at construction and the pay amount from the chosen
								   // pack; card_secret is always sent empty.
								   params.put("pay_type_id", String.valueOf(method.getPay_type_id()));
								   params.put("method_id", String.valueOf(method.getPay_method_id()));
								   params.put("pay_amount", String.valueOf(mList.get(pos).getAmount()));
								   params.put("server_id", String.valueOf(1));
								   params.put("currency_name", "IDR");
								   params.put("need_initial", String.valueOf(1));
								   params.put("sdk_id", String.valueOf(2));
								   params.put("card_number", gc_code);
								   params.put("card_secret", "");
									// The reply's error_code and error_msg are shown to the user as the outcome.
									String result = XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65483);
									// A non-JSON reply, or one without error_code, throws JSONException,
									// which closes the loading dialog through the catch below.
									JSONObject reply = new JSONObject(result);
									XinydToastUtil.showMessage(context, reply.getInt("error_code") == 0 ? "purchase success" : reply.optString("error_msg"));
									myselfDialog.dismiss();
							  }
						} catch (IOException e) {
							 // A network failure shows the ensure_network tip; an unparsable reply
							 // closes the loading dialog without any message.
							 e.printStackTrace();
							    XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
							    myselfDialog.dismiss();
						} catch (JSONException e) {
							 e.printStackTrace();
							    myselfDialog.dismiss();
						}
						
					}
				})
				.show();
			}
		});
		
		return view;
	}

	@Override
	public void setItemType(int item_type) {
		super.setItemType(item_type);
		
		if(item_type == 1){
			mList = chipList;
		} else if (item_type == 2){
			mList = goldList;
		}
	}
	
}
