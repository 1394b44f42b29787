/*
 * Lists chip or gold tiers as purchasable rows and pays for a tapped tier with a MOL PIN payment
 * after creating an order on the server. The constructor fills chipList and goldList with ten Gold
 * tiers each and selects mList by item type, as setItemType does later. A buy tap calls
 * Xinyd.get_order_web, and only when the reply's error_code is 0 does it hand the returned
 * order_sn to pay. Network and JSON failures become toast messages instead. pay is the single
 * place where the MOL call is made, so a subclass can override it to use another payment flow.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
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

public class MolPinItemAdapter extends ItemBaseAdapter {

	public MolPinItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		// Every tier here has 22 as its first constructor argument, the same value passed to
		// get_order_web below.
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(22, 1, 6, 9000, 240980000, 236250000, 4730000,
				24098000));
		chipList.add(new Gold(22, 1, 6, 10000, 270370000, 262500000, 7870000,
				27037000));
		chipList.add(new Gold(22, 1, 6, 13500, 376300000, 355000000, 21300000,
				37630000));
		chipList.add(new Gold(22, 1, 6, 18000, 510300000, 472500000, 37800000,
				51030000));
		chipList.add(new Gold(22, 1, 6, 20000, 603750000, 525000000, 78750000,
				60375000));
		chipList.add(new Gold(22, 1, 6, 22500, 693510000, 591000000, 102510000,
				69351000));
		chipList.add(new Gold(22, 1, 6, 50000, 1904350000, 1313500000,
				590850000, 190435000));
		// From this tier on, several values exceed the int range and carry the l suffix.
		chipList.add(new Gold(22, 1, 6, 100000, 4201600000l, 2626000000l,
				1575600000, 420160000));
		chipList.add(new Gold(22, 1, 6, 200000, 9733500000l, 5252000000l,
				4481500000l, 973350000));
		chipList.add(new Gold(22, 1, 6, 500000, 28000000000l, 13130500000l,
				14869500000l, 2800000000l));

		goldList.add(new Gold(22, 1, 6, 9000, 5, 5, 0, 1));
		goldList.add(new Gold(22, 1, 6, 10000, 6, 6, 0, 1));
		goldList.add(new Gold(22, 1, 6, 13500, 8, 8, 0, 1));
		goldList.add(new Gold(22, 1, 6, 18000, 11, 10, 1, 1));
		goldList.add(new Gold(22, 1, 6, 20000, 13, 12, 1, 1));
		goldList.add(new Gold(22, 1, 6, 22500, 15, 13, 2, 2));
		goldList.add(new Gold(22, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(22, 1, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(22, 1, 6, 200000, 150, 120, 30, 15));
		goldList.add(new Gold(22, 1, 6, 500000, 400, 300, 100, 40));
		// Other item_type values leave mList untouched here.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
	}

	/**
	 * Rows are recycled through the ViewHolder tag. The texts and the click listener are reset on
	 * every call, so a reused row never keeps a previous position's data.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = (RelativeLayout) layoutInflater.inflate(context
					.getResources().getIdentifier("com_bravalio_amount_item",
							"layout", Xinyd.PACKAGE_NAME), null);

			viewHolder.total = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("total_amount", "id",
							Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("detail_info", "id",
							Xinyd.PACKAGE_NAME));
			// The detail text shows getBasic with a strike-through, set once when the row is
			// inflated.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context
					.getResources().getIdentifier("item_buy", "id",
							Xinyd.PACKAGE_NAME));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.total.setText(new StringBuilder(String.format("%,d",
				mList.get(pos).getTotal())).append(type_name).toString());
		final DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(new StringBuilder(df.format(
				mList.get(pos).getBasic())).append(type_name).toString());
		// getCurrency indexes Constant.CURRENCY_NAME, so its value must be a valid index into that
		// array.
		viewHolder.buy.setText(new StringBuilder(
				Constant.CURRENCY_NAME[mList.get(pos).getCurrency()]).append(
				df.format(mList.get(position).getAmount())).toString());
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			// get_order_web returns its reply as a string, so the payment can only start after the
			// order call has completed.
			@Override
			public void onClick(View v) {
				new GetOrderWeb(context);
				Map<String, String> params = new HashMap<String, String>();
				params.put("pay_type_id",
						String.valueOf(method.getPay_type_id()));
				params.put("method_id",
						String.valueOf(method.getPay_method_id()));
				params.put("pay_amount", String.valueOf(0));
				params.put("server_id", String.valueOf(1));
				params.put("currency_name", "IDR");
				params.put("need_initial", String.valueOf(0));
				params.put("sdk_id", String.valueOf(2));
				try {

					String result;

					// The last argument divides a chip total by 10000 as an integer, e.g. 240980000 /
					// 10000 = 24098 for the first chip tier; a gold total is sent whole.
					result = Xinyd.get_order_web(1, 22, mList.get(pos).getMethod(),
							mList.get(pos).getAmount(), "IDR", 0,
							Xinyd.channel_id, item_type, orderTotal(mList.get(pos)));
					// A reply that is not JSON or lacks error_code throws JSONException. That ends
					// in the initial_order_failed toast, the same as a non-zero code.
					JSONObject orderObject = new JSONObject(result);
					if (orderObject.getInt("error_code") == 0) {
						String orderIdString = orderObject
								.getString("order_sn");
						// Set before the MOLPayment object is built, selecting the non-test mode
						// for this payment.
						MOLPayment.setTestMode(false);

						MOLPayment molpayment = new MOLPayment(
								context,
								"YOUR_MOL_APPLICATION_CODE",
								"YOUR_MOL_SECRET_KEY");
						Bundle inputBundle = new Bundle();
						// The server's order_sn becomes the payment reference, tying the MOL
						// transaction to the order just created.
						inputBundle.putString("referenceId", orderIdString);
						inputBundle.putString("currencyCode", "IDR");
						// The description is the tier amount followed by "gold" with no space,
						// whichever item type is shown.
						inputBundle.putString("description",
								new StringBuilder(String.valueOf(mList.get(pos)
										.getAmount())).append("gold")
										.toString());
						// The amount is cast to long because putLong requires it; any fractional
						// part would be dropped.
						inputBundle
								.putLong("amount", (long) mList.get(pos).getAmount());
						inputBundle.putString("customerId", Xinyd.XYD_USER_ENTITY.getUser_id());

						// The listener only logs the returned bundle; no order state or UI is
						// updated here.
						pay(molpayment,
								context,
								inputBundle,
								new PaymentListener() {

									@Override
									public void onBack(int resultCode,
											Bundle returnBundle) {
										Log.i("molpin", returnBundle.toString());

									}
								});
					} else {
						// A non-zero error_code means no payment is started.
						XinydToastUtil.showMessage(context,
								Constant.tips.get("initial_order_failed"));
					}
				} catch (IOException e) {
					// Network failures show the ensure_network tip instead of the order failure
					// tip.
					e.printStackTrace();
					XinydToastUtil.showMessage(context,
							Constant.tips.get("ensure_network"));
				} catch (JSONException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context,
							Constant.tips.get("initial_order_failed"));
				}
			}
		});

		return convertView;
	}

	/** Starts the MOL payment of an order: a PIN payment here. */
	protected void pay(MOLPayment molpayment, Context context, Bundle details,
			PaymentListener listener) {
		molpayment.pinPay(context, details, listener);
	}

	/**
	 * Keeps mList in step with the item type after construction, in the same way as the
	 * constructor; other values keep the current list.
	 */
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
