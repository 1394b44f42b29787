/*
 * Holds the state shared by the purchase fragments, which fill items, context and method in
 * onCreateView. updateItemType and setOnBuyListener forward to the list's adapter, and
 * setWaitScreen shows or hides a progress dialog. setOnBuyListener and showing the dialog need
 * onCreateView to have run first.
 */
package com.bravalio.platform.android.purchases;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.bravalio.platform.android.adapter.ItemBaseAdapter;
import com.bravalio.platform.android.interfaces.OnBuyListener;
import com.bravalio.platform.android.model.Pay_amount;
import com.bravalio.platform.android.model.Payment_method;

import java.util.ArrayList;

public class PurchaseBaseFragment extends Fragment {

	/**
	 * Subclasses read this in onCreateView to choose a table; it stays 1 unless the constructor
	 * sets it.
	 */
	protected int item_type = 1;
	protected ListView items;
	protected Context context;

	protected Handler mMainHandler;

	protected ProgressDialog waiting;

	protected Payment_method method;

	protected View.OnClickListener mClickListener;

	protected ArrayList<Pay_amount> packages;

	public PurchaseBaseFragment(Payment_method method, int item_type,
			Handler handler) {
		this.method = method;
		this.item_type = item_type;
		this.mMainHandler = handler;
	}

	/**
	 * Handler() binds to the calling thread's Looper; subclasses hand this handler to their
	 * adapters.
	 */
	public PurchaseBaseFragment() {
		mMainHandler = new Handler();
	}

	public void updateItemType(int type) {
		Log.i("change_type", type + "");
		// An unchanged type does nothing. Before onCreateView only item_type is stored, and
		// onCreateView uses it later.
		if (item_type != type) {
			item_type = type;
			// The adapter must be an ItemBaseAdapter, or the cast throws ClassCastException.
			if (items != null && items.getAdapter() != null) {
				((ItemBaseAdapter)items.getAdapter()).setItemType(item_type);
				((ItemBaseAdapter)items.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public void setOnBuyListener(OnBuyListener onBuyListener) {
		// The listener is not stored, so a call made before the adapter exists is lost, leaving
		// only a log line.
		if (items != null) {
			if (items.getAdapter() != null) {
				Log.i("setbuylistener", "setbuylistener success in parent");
				((ItemBaseAdapter) items.getAdapter())
						.setOnBuyListener(onBuyListener);
			}
		} else {
			Log.i("setbuylistener", "items is null in parent");
		}
	}

	protected void setWaitScreen(boolean set) {
		if (set) {
			waiting = ProgressDialog.show(context, "", "please wait...");
			waiting.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			// Any exception from dismiss is swallowed, and waiting then keeps its old reference.
			try {
				if (waiting != null) {
					waiting.dismiss();
					waiting = null;
				}
			} catch (Exception e) {

			}
		}
	}

}
