/*
 * Shows purchasable tiers of chips or gold as list rows, and turns a tap on a row's buy button
 * into a card-number prompt followed by a server request. The constructor fills chipList and
 * goldList with six Gold tiers each and points mList at one of them by item type, and setItemType
 * repoints it the same way later. getView binds each row from mList and attaches a new click
 * listener on every bind. That listener's dialog handler reads the same position, shows
 * myselfDialog during the request and dismisses it on each outcome it handles.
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

public class MOGPlayItemAdapter extends ItemBaseAdapter {

	private boolean	mShow;

	public MOGPlayItemAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		// When item_type is 1 or 2, the rows shown come from these fixed lists rather than from
		// the amounts list passed to the constructor.
		goldList = new ArrayList<Gold>();
		chipList = new ArrayList<Gold>();
		chipList.add(new Gold(17, 1, 6, 10000, 270370000, 262500000, 7870000,
				27037000));
		chipList.add(new Gold(17, 1, 6, 50000, 1904350000, 1313500000,
				590850000, 190435000));
		// Literals above 2147483647, such as 4201600000, exceed the int range and need the l
		// suffix to compile as long.
		chipList.add(new Gold(17, 1, 6, 100000, 4201600000l, 2626000000l,
				1575600000, 420160000));
		chipList.add(new Gold(17, 1, 6, 200000, 9733500000l, 5252000000l,
				4481500000l, 973350000));
		chipList.add(new Gold(17, 1, 6, 500000, 28000000000l, 13130500000l,
				14869500000l, 2800000000l));
		chipList.add(new Gold(17, 1, 6, 1000000, 64338230000l, 26260500000l,
				38077730000l, 6433823000l));

		goldList.add(new Gold(17, 1, 6, 10000, 6, 6, 12, 7));
		goldList.add(new Gold(17, 1, 6, 50000, 35, 30, 5, 4));
		goldList.add(new Gold(17, 1, 6, 100000, 72, 60, 12, 7));
		goldList.add(new Gold(17, 1, 6, 200000, 150, 120, 30, 15));
		goldList.add(new Gold(17, 1, 6, 500000, 400, 300, 100, 40));
		goldList.add(new Gold(17, 1, 6, 1000000, 850, 600, 250, 85));
		// Any item_type other than 1 or 2 leaves mList untouched here.
		if (item_type == 1) {
			mList = chipList;
		} else if (item_type == 2) {
			mList = goldList;
		}
	}

	/**
	 * A recycled row is reused through the ViewHolder stored in its tag, so the view lookups run
	 * once per inflated row. The texts and the click listener are set on every call because a
	 * recycled row may have shown another position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// The layout and view ids are resolved by name in Xinyd.PACKAGE_NAME at runtime, so
			// these names must exist in that package's resources.
			convertView = (RelativeLayout) layoutInflater.inflate(context
					.getResources().getIdentifier("com_bravalio_amount_item",
							"layout", Xinyd.PACKAGE_NAME), null);

			viewHolder.total = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("total_amount", "id",
							Xinyd.PACKAGE_NAME));
			viewHolder.detail = (TextView) convertView.findViewById(context
					.getResources().getIdentifier("detail_info", "id",
							Xinyd.PACKAGE_NAME));
			// The flag is set only at inflation; it stays on recycled rows because it lives on the
			// view's paint.
			viewHolder.detail.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.buy = (Button) convertView.findViewById(context
					.getResources().getIdentifier("item_buy", "id",
							Xinyd.PACKAGE_NAME));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With "%,d" in an English default locale, a total of 270370000 renders as "270,370,000"
		// followed by type_name.
		viewHolder.total.setText(new StringBuilder(String.format("%,d",
				mList.get(pos).getTotal())).append(type_name).toString());
		// This pattern groups digits the same way as "%,d", so 10000 becomes "10,000".
		final DecimalFormat df = new DecimalFormat("###,###");
		viewHolder.detail.setText(new StringBuilder(df.format(
				mList.get(pos).getBasic())).append(type_name).toString());
		// getCurrency is used as an index into Constant.CURRENCY_NAME, so its value must fall
		// within that array's bounds.
		viewHolder.buy.setText(new StringBuilder(
				Constant.CURRENCY_NAME[mList.get(pos).getCurrency()]).append(
				df.format(mList.get(position).getAmount())).toString());
		viewHolder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(context);
				new AlertDialog.Builder(context)
						.setTitle("input card number")
						.setView(editText)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog is shown before validation, so every branch
										// below has to dismiss it.
										myselfDialog.show();
										try {
											// An empty field stops here without a request; input
											// made only of spaces passes this check.
											if (("")
													.equals(editText.getText()
															.toString())) {
												XinydToastUtil.showMessage(
														context,
														"can not empty");
												myselfDialog.dismiss();
											} else {
												String numberString = editText
														.getText().toString();
												// pay_amount comes from the tapped row through pos.
												// The other entries are fixed values or come from
												// the adapter's payment method.
												Map<String, String> params = new HashMap<String, String>();
												params.put(
														"pay_type_id",
														String.valueOf(method
																.getPay_type_id()));
												params.put(
														"method_id",
														String.valueOf(method
																.getPay_method_id()));
												params.put(
														"pay_amount",
														String.valueOf(mList
																.get(pos)
																.getAmount()));
												params.put("server_id",
														String.valueOf(1));
												params.put("currency_name",
														"IDR");
												params.put("need_initial",
														String.valueOf(1));
												params.put("sdk_id",
														String.valueOf(2));
												params.put("card_number",
														numberString);
												params.put("card_secret",
														"34532452345");

												String result = XinydUtil
														.makeRequest(
																Xinyd.LOGIN_URL,
																params,
																65483);

												// only checks that the response is valid JSON
												new JSONObject(result);
												myselfDialog.dismiss();

											}
										} catch (IOException e) {
											// A network failure and a non-JSON response are both
											// only logged; the user sees no message, just the
											// progress dialog closing.
											e.printStackTrace();
											myselfDialog.dismiss();
										} catch (JSONException e) {
											e.printStackTrace();
											myselfDialog.dismiss();
										}
									}
								}).show();
			}
		});

		return convertView;
	}

	/**
	 * Mirrors the constructor's selection, so switching the type after construction shows the
	 * matching tier list; any other value keeps the current list.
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
