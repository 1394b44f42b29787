/*
 * Base adapter for the payment pack lists. It holds the selected table mList, the item type and
 * its display name, the payment method and the dialogs, and it serves count and items from mList.
 * Subclasses fill goldList and chipList, override getView to bind rows, and override setItemType
 * to swap tables after this class has updated type_name.
 */
package com.bravalio.platform.android.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravalio.platform.android.interfaces.OnBuyListener;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.util.XinydUtil;

import java.util.ArrayList;

/**
 * 充值界面中的充值项Item,适配商品列表
 */
public class ItemBaseAdapter extends BaseAdapter  {
	protected ArrayList<Gold> goldList;
	protected ArrayList<Gold> chipList;
	/**
	 * Backs getCount and getItem; it starts as the list passed to the constructor, and subclasses
	 * may replace it with their own tables.
	 */
	protected ArrayList<Gold> mList;
	protected Context context;
	protected int item_type;
	/**
	 * Set only for types 1 and 2; if the constructor gets another type, it stays null and shows as
	 * "null" when joined into row text.
	 */
	protected String type_name;
	protected Handler mainHandler;
	protected Payment_method method;
	/**
	 * Created once per adapter and reused for every show and dismiss of the loading state.
	 */
	protected Dialog myselfDialog;
	protected ProgressDialog waiting;
	protected OnBuyListener mListener;

	public ItemBaseAdapter(Context context, Payment_method method, ArrayList<Gold> amounts,int item_type,Handler handler){
		this.mList = amounts;
		this.method = method;
		this.context = context;
		this.mainHandler = handler;
		myselfDialog = XinydUtil.createLoadingDialog(context, "processing");
		this.item_type = item_type;
		if(item_type == 1){
			type_name = "Chips";
		} else if (item_type == 2){
			type_name = "Token";
		}
	}
	
	public ItemBaseAdapter(Context context, Payment_method method, ArrayList<Gold> amounts,int item_type,Handler handler,OnBuyListener mListener ){
		this.mList = amounts;
		this.method = method;
		this.context = context;
		this.mainHandler = handler;
		myselfDialog = XinydUtil.createLoadingDialog(context, "processing");
		this.mListener = mListener;
		this.item_type = item_type;
		if(item_type == 1){
			type_name = "Chips";
		} else if (item_type == 2){
			type_name = "Token";
		}
	}
	
	/**
	 * The total an order is requested with: a chip total in units of 10000, a token total whole.
	 */
	protected long orderTotal(Gold gold) {
		return item_type == 2 ? gold.getTotal() : gold.getTotal() / 10000;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
	
	protected class ViewHolder{  
	    TextView total;
	    TextView detail;
	    Button buy;
	}
	
	/**
	 * Only the last dialog shown is kept in waiting. Dismissing clears it, so a second false call
	 * does nothing, and any exception while dismissing is ignored.
	 */
	protected void setWaitScreen(boolean set) {
		if(set) {
			waiting = ProgressDialog.show(this.context,"", "please wait...");
			waiting.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else {
			try{
				if(waiting!=null) 
				{
					waiting.dismiss();
					waiting = null;
				}
			}
			catch(Exception e){};
		}      
	}
	
	/**
	 * Any other value still updates item_type but keeps the previous type_name.
	 */
	public void setItemType(int item_type) {
		this.item_type = item_type;
		if(item_type == 1){
			type_name = "Chips";
		} else if (item_type == 2){
			type_name = "Token";
		}
	}
	
	public void setOnBuyListener(OnBuyListener onBuyListener) {
		this.mListener = onBuyListener;
		
	}
}
