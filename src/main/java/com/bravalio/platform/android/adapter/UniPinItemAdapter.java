/*
 * Shows the UniPin purchase tiers as list rows and, on a buy tap, requests an order and hands the
 * returned redirect address to the hosting PurchaseActivity. The constructor builds chip and gold
 * tier lists and picks one by type, as setItemType does later; getView binds rows from mList only.
 * The tap posts message 1 to mainHandler before the order call and message 2 on each handled
 * outcome, so the request is bracketed for whatever mainHandler does with those messages. On
 * success the activity takes over with the URL.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class UniPinItemAdapter extends ItemBaseAdapter {

	public UniPinItemAdapter(Context context, Payment_method method, ArrayList<Gold> amounts, int type, Handler handler) {
		super(context, method, amounts, type, handler);

		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();

		// Each chip entry's fifth argument is the sum of the sixth and seventh, e.g. 262500000 +
		// 7870000 = 270370000, and the eighth is a tenth of the fifth.
		chipList.add(new Gold(14, 1, 6, 10000, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(14, 1, 6, 20000, 603750000, 525000000, 78750000, 60375000));
		chipList.add(new Gold(14, 1, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		chipList.add(new Gold(14, 1, 6, 100000, 4201600000l, 2626000000l, 1575600000, 420160000));
		// The larger tiers pass 15283320000 and 28000000000, far beyond the int maximum of
		// 2147483647, so the long suffix is required; 2800000000 needs it too.
		chipList.add(new Gold(14, 1, 6, 300000, 15283320000l, 7878000000l, 7405320000l, 1528332000));
		chipList.add(new Gold(14, 1, 6, 500000, 28000000000l, 13130500000l, 14869500000l, 2800000000l));
		
		// Gold tiers mirror the chip amounts from 10000 to 500000 with the same sum rule, e.g. 180
		// + 50 = 230.
		goldList.add(new Gold(14, 1, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(14, 1, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(14, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(14, 1, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(14, 1, 6, 300000, 230, 180, 50, 23));
		goldList.add(new Gold(14, 1, 6, 500000, 400, 300, 100, 40));

		// Only types 1 and 2 select a list; other values leave mList unassigned here.
		if (type == 1) {
			mList = this.chipList;
		} else if (type == 2) {
			mList = this.goldList;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int pos = position;
		ViewHolder viewHolder;
		// Inflation and id lookup run only for a fresh row; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			// Set on creation only, since a recycled row keeps the strike-through in its paint.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			convertView.setTag(viewHolder);
		} else

		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With %,d a total of 270370000 reads 270,370,000 in an English locale, then a space and
		// type_name.
		viewHolder.total.setText(String.format("%,d", new Object[] { mList.get(pos).getTotal() }) + " " + type_name);

		DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);

		// The currency index must fit Constant.CURRENCY_NAME; an amount of 300000 shows as
		// 300,000.
		viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));

		// Bound anew on every call so that a reused row orders the tier now at its position.
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 = order request started, 2 = order request finished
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

					// Unlike the Mimopay adapters, this call passes the real tier amount and 1 as
					// the sixth argument. A chip tier is still identified by total / 10000; for
					// example, 270370000 gives 27037. A gold total is sent whole.
					String jo = Xinyd.get_order_web(1, 14, 1, mList.get(pos).getAmount(), Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 1, Xinyd.channel_id,
							item_type, orderTotal(mList.get(pos)));
					JSONObject json = new JSONObject(jo);
					// A missing error_code throws JSONException and ends in the catch that sends
					// message 2.
					int errorCode = json.getInt("error_code");
					if (0 == errorCode) {
						msg = mainHandler.obtainMessage();
						msg.what = 2;
						mainHandler.sendMessage(msg);
						// The value is discarded; the call still throws JSONException if order_sn
						// is absent.
						json.getString("order_sn");
						// optString gives an empty string when initial_res is missing; either way
						// the value is logged and passed to unipinChange, and the context must be
						// a PurchaseActivity or that cast throws ClassCastException.
						String redirect_url = json.optString("initial_res");
						Log.i("redirect_url", redirect_url);
						((PurchaseActivity) context).unipinChange(redirect_url);

					} else {
						// A non-zero code still sends message 2, so the request is marked finished
						// before the toast.
						msg = mainHandler.obtainMessage();
						msg.what = 2;
						mainHandler.sendMessage(msg);
						XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
					}
				} catch (IOException e) {

					e.printStackTrace();
					// Each catch also sends message 2, so a network or parse failure also closes
					// the started state.
					msg = mainHandler.obtainMessage();
					msg.what = 2;
					mainHandler.sendMessage(msg);
					XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
				} catch (JSONException e) {

					e.printStackTrace();
					msg = mainHandler.obtainMessage();
					msg.what = 2;
					mainHandler.sendMessage(msg);
					XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
				}

			}
		});

		return convertView;
	}

	@Override
	public void setItemType(int type) {
		// The base class handles the type first; then mList follows the constructor's rule of 1
		// for chips and 2 for gold.
		super.setItemType(type);

		if (type == 1) {
			mList = this.chipList;
		} else if (type == 2) {
			mList = this.goldList;
		}
	}
}
