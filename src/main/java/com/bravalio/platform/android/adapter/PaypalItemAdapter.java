/*
 * Shows the chip or gold package rows and runs the order request behind each Buy button. The
 * constructor builds both lists and points mList at the one that item type picks; setItemType
 * switches it later. A click shows the dialog, sends message 1 and requests the order on a new
 * thread, then sends message 2 and toasts any failure. Back on the main thread it dismisses the
 * dialog and passes the page URL to PurchaseActivity.
 */
package com.bravalio.platform.android.adapter;

import android.app.Activity;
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
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the two Paypal packages, priced in USD. Buying a package requests an order on
 * a background thread, and on success the returned page is handed to PurchaseActivity.
 */
public class PaypalItemAdapter extends ItemBaseAdapter {

	public PaypalItemAdapter(Context context, Payment_method method, ArrayList<Gold> amounts, int type, Handler handler) {
		super(context, method, amounts, type, handler);

		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();

		// The same rows as the Paypal page: currency 1 is USD.
		chipList.add(new Gold(8, 11, 1, 0.99, 30000, 30000, 0, 3000));
		chipList.add(new Gold(8, 11, 1, 3.3, 140000, 100000, 40000, 14000));

		goldList.add(new Gold(8, 11, 1, 0.99, 6, 6, 0, 0));
		goldList.add(new Gold(8, 11, 1, 3.3, 22, 20, 2, 2));

		// A type other than 1 or 2 leaves mList as the base constructor set it.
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = (RelativeLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_amount_item", "layout", Xinyd.PACKAGE_NAME), null);
			viewHolder.total = (TextView) convertView.findViewById(context.getResources().getIdentifier("total_amount", "id", Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context.getResources().getIdentifier("detail_info", "id", Xinyd.PACKAGE_NAME));
			// Set once, when the row is inflated; a recycled row keeps the flag, so it is not set
			// again.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context.getResources().getIdentifier("item_buy", "id", Xinyd.PACKAGE_NAME));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With the default locale's grouping, a total of 140000 shows as "140,000" followed by
		// type_name.
		viewHolder.total.setText(String.format("%,d", new Object[] { mList.get(pos).getTotal() }) + " " + type_name);

		DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(df.format(mList.get(pos).getBasic()) + type_name);

		// USD prices have cents, e.g. USD0.99.
		DecimalFormat priceFormat = new DecimalFormat("###,##0.00");
		// Currency 1 indexes "USD", so 3.3 shows as "USD3.30" and 0.99 as "USD0.99".
		viewHolder.buy.setText(Constant.CURRENCY_NAME[mList.get(pos).getCurrency()] + priceFormat.format(mList.get(pos).getAmount()));

		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 = order request started, 2 = order request finished
				Message msg = mainHandler.obtainMessage();
				msg.what = 1;
				mainHandler.sendMessage(msg);
				myselfDialog.show();
				// Read here on the main thread, so the worker thread uses the row that was
				// clicked.
				final Gold gold = mList.get(pos);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String redirect_url = null;
						String tip = null;
						try {
							String jo = Xinyd.get_order_web(1, 8, 11, gold.getAmount(), Constant.CURRENCY_NAME[gold.getCurrency()], 1, Xinyd.channel_id,
									item_type, orderTotal(gold));
							JSONObject json = new JSONObject(jo);
							if (0 == json.getInt("error_code")) {
								// The value is not kept, but a reply without order_sn throws
								// JSONException and counts as a failed order.
								json.getString("order_sn");
								// optString yields an empty string, not null, when initial_res is
								// absent.
								redirect_url = json.optString("initial_res");
								Log.i("redirect_url", redirect_url);
							} else {
								tip = Constant.tips.get("initial_order_failed");
							}
						} catch (IOException e) {
							e.printStackTrace();
							tip = Constant.tips.get("ensure_network");
						} catch (JSONException e) {
							e.printStackTrace();
							tip = Constant.tips.get("initial_order_failed");
						}
						Message msg = mainHandler.obtainMessage();
						msg.what = 2;
						mainHandler.sendMessage(msg);
						if (tip != null) {
							// XinydToastUtil posts to the main looper when called off it, so this
							// works from the worker thread.
							XinydToastUtil.showMessage(context, tip);
						}
						// The dialog and the page switch touch views, so they run on the main
						// thread; context must be a PurchaseActivity for the cast below.
						final String url = redirect_url;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myselfDialog.dismiss();
								if (url != null) {
									((PurchaseActivity) context).unipinChange(url);
								}
							}
						});
					}
				}).start();
			}
		});

		return convertView;
	}

	@Override
	public void setItemType(int type) {
		super.setItemType(type);

		if (type == 1) {
			mList = this.chipList;
		} else if (type == 2) {
			mList = this.goldList;
		}
	}
}
