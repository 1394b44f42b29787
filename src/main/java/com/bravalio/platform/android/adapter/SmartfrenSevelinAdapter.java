/*
 * Lists fixed purchase tiers for one payment method as rows, and turns a tap on a row's buy button
 * into a server order followed by a Mimopay top-up. The constructor fills two hard-coded tier
 * lists and points mList at one of them by type, and setItemType repeats that choice later.
 * getView reads only mList, so the rows shown follow the last type given. A tap asks
 * Xinyd.get_order_web for an order, and only an error_code of 0 with an order_sn leads on to
 * initMimopay and the top-up; non-zero codes, network errors and unreadable replies end in a
 * toast.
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

public class SmartfrenSevelinAdapter extends MimopayBaseAdapter {

	public SmartfrenSevelinAdapter(Context context, Payment_method method, ArrayList<Gold> amounts, int type, Handler handler) {
		super(context, method, amounts, type, handler);
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();

		// In each chip entry the fifth argument is the sixth plus the seventh, e.g. 131250000 +
		// 2630000 = 133880000, and the eighth is a tenth of the fifth.
		chipList.add(new Gold(15, 1, 6, 5000, 133880000, 131250000, 2630000, 13388000));
		chipList.add(new Gold(15, 1, 6, 10000, 270370000, 262500000, 7870000, 27037000));
		chipList.add(new Gold(15, 1, 6, 20000, 603750000, 525000000, 78750000, 60375000));
		chipList.add(new Gold(15, 1, 6, 50000, 1904350000, 1313500000, 590850000, 190435000));
		// Values above the int maximum of 2147483647, such as 4201600000 and 2626000000, need the
		// long suffix to compile.
		chipList.add(new Gold(15, 1, 6, 100000, 4201600000l, 2626000000l, 1575600000l, 420160000));
		
		// Gold entries keep the same sum rule, e.g. 12 + 1 = 13 for the 20000 tier, over the same
		// 5000 to 100000 steps as the chips.
		goldList.add(new Gold(15, 1, 6, 5000, 3, 3, 0, 0));
		goldList.add(new Gold(15, 1, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(15, 1, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(15, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(15, 1, 6, 100000, 72, 60, 12, 7));
		// Type 1 shows chips and type 2 gold; any other value leaves mList unassigned by this
		// constructor.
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
		// A row is inflated only when no recycled view is offered; its child views are found once
		// and kept in a ViewHolder tag so later binds skip the lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Layout and ids are looked up by name in Xinyd.PACKAGE_NAME at run time; a name that
			// is not found yields 0, which inflate rejects.
			convertView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));

			viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			// The strike-through is set only here because a recycled row keeps its paint flags.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// %,d groups digits by locale, so a total of 133880000 shows as 133,880,000 in an English
		// locale, followed by a space and type_name.
		viewHolder.total.setText(String.format("%,d", new Object[] { mList.get(pos).getTotal() }) + " " + type_name);

		DecimalFormat df = new DecimalFormat("###,###");
		// Unlike the total, this text has no space before type_name.
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);

		// getCurrency indexes Constant.CURRENCY_NAME and must lie within it; an amount of 5000
		// shows as 5,000 after the currency name.
		viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + df.format(mList.get(position).getAmount()));
		// The listener is replaced on every bind, so a recycled row's button always orders the
		// tier at its current position.
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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

					// The order is requested with amount 0, and the tier is identified by total /
					// 10000 for chips (a total of 133880000 gives 13388) and by the total for gold.
					String jo = Xinyd.get_order_web(1, 15, 1, 0, Constant.CURRENCY_NAME[mList.get(pos).getCurrency()], 0, Xinyd.channel_id, item_type,
							orderTotal(mList.get(pos)));
					JSONObject json = new JSONObject(jo);
					// getInt throws JSONException when error_code is absent, which lands in the
					// same toast as a rejected order.
					int errorCode = json.getInt("error_code");
					if (0 == errorCode) {
						String order_id = json.getString("order_sn");
						// initMimopay receives the order number before mMimopay starts the top-up,
						// so the top-up is tied to this order.
						initMimopay(order_id);
						mMimopay.executeTopup();
					} else {
						XinydToastUtil.showMessage(context, com.bravalio.platform.android.Constant.tips.get("initial_order_failed"));
					}
				} catch (IOException e) {

					e.printStackTrace();
					// An IOException from the request is shown as a network hint rather than as an
					// order failure.
					XinydToastUtil.showMessage(context, Constant.tips.get("ensure_network"));
				} catch (JSONException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context, Constant.tips.get("initial_order_failed"));
				}
			}
		});

		return convertView;
	}

	@Override
	public void setItemType(int type) {
		// The base type handling runs first, then mList is switched as in the constructor; other
		// type values keep the current list.
		super.setItemType(type);

		if (type == 1) {
			mList = this.chipList;
		} else if (type == 2) {
			mList = this.goldList;
		}
	}
}
