/*
 * Shows saved accounts in a list where every row but the last is an account entry and the last is
 * a fixed footer layout. getItemViewType picks the row kind from the position alone. getView
 * inflates and caches a holder for each kind, looking up layouts, ids and drawables by name under
 * Xinyd.PACKAGE_NAME. Each account row has a delete button whose confirm dialog clears the static
 * session fields when the row is the signed-in user, removes the stored record through XinydUtil,
 * drops the row from mList and redraws. mList is the caller's own list object, so removals and
 * refresh change it in place for the caller too.
 */
package com.bravalio.platform.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;

import java.util.List;

public class AccountAdapter extends BaseAdapter{

	
	/**
	 * Held by reference from the constructor; its last element is always drawn as the footer row,
	 * whatever that element contains.
	 */
	private List<XinydUser> mList;
	/**
	 * Used for inflation, resource lookup and the dialog; the delete path also casts it to
	 * Activity.
	 */
	private Context context;
	/**
	 * Must equal the number of distinct values getItemViewType returns, two here, so the list only
	 * hands back a recycled view of the same kind.
	 */
	private final int VIEW_TYPE = 2;  
    private final int TYPE_1 = 0;  
    private final int TYPE_2 = 1;  
	
	public AccountAdapter(Context pContext, List<XinydUser> list){
		super();
		this.mList = list;
		this.context = pContext;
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
	/**
	 * Only the final position is the footer: with three items, positions 0 and 1 give TYPE_1 and
	 * position 2 gives TYPE_2; with one item that single row is the footer.
	 */
	@Override  
    public int getItemViewType(int position) {  
        // 判断当前position下position参数，根据不同的position返回不同的TYPE_ID
        return position != (getCount()-1)? TYPE_1 : TYPE_2;  
    }  
  
    @Override  
    public int getViewTypeCount() {  
        return VIEW_TYPE;  
    }  
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A final copy lets the dialog listener read it; the listener is set again on every bind,
	    // so a recycled row always deletes the position it currently shows.
	    final int pos = position;
	    LayoutInflater inflater = LayoutInflater.from(context);
	    ViewHolder viewHolder = null;
	    Viewholder2 viewholder2 = null;
	    if(getItemViewType(position) == TYPE_1)   
        {  
	    	// Because the view types are kept apart, a non-null convertView here came from a
	    	// TYPE_1 row, so its tag is a ViewHolder.
	    	if(convertView == null){
	    		convertView = inflater.inflate(context.getResources().getIdentifier("com_bravalio_account_item", "layout", Xinyd.PACKAGE_NAME), null);
	    		viewHolder = new ViewHolder();
	    		viewHolder.layout = (RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("dropdown_layout", "id", Xinyd.PACKAGE_NAME));
	    		viewHolder.textView = (TextView) convertView.findViewById(context.getResources().getIdentifier("dropdown_txt", "id", Xinyd.PACKAGE_NAME));
	    		viewHolder.imageView1 = (ImageView) convertView.findViewById(context.getResources().getIdentifier("imageView1", "id", Xinyd.PACKAGE_NAME));
	    		viewHolder.delete_account = (ImageButton) convertView.findViewById(context.getResources().getIdentifier("delete_account", "id", Xinyd.PACKAGE_NAME));
	    		
	    		convertView.setTag(viewHolder);
	    	}else{
	    		viewHolder = (ViewHolder) convertView.getTag();
	    	}
	    		// Values 0 to 3 each select one drawable by name; any other value sets no icon on
	    		// this pass.
	    		int tp_type = mList.get(position).getAnonymous();
	    		if(tp_type == 0){
	    			viewHolder.imageView1.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("anony", "drawable", Xinyd.PACKAGE_NAME)));
	    		}else if(tp_type == 1){
	    			viewHolder.imageView1.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("facebook", "drawable", Xinyd.PACKAGE_NAME)));
	    		}else if(tp_type == 2){
	    			viewHolder.imageView1.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("google", "drawable", Xinyd.PACKAGE_NAME)));
	    		}else if(tp_type == 3){
	    			viewHolder.imageView1.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("platform", "drawable", Xinyd.PACKAGE_NAME)));
	    		}
	    			viewHolder.textView.setText(mList.get(position).getLogin_email());
				viewHolder.delete_account.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setTitle("删除")
						.setMessage("确定删除账户记录")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Session fields are wiped only when the deleted row belongs to
								// the user in Xinyd.XYD_USER_ENTITY; deleting any other account
								// leaves the current session as it is.
								if(Xinyd.XYD_USER_ENTITY != null && mList.get(pos).getUser_id().equals(Xinyd.XYD_USER_ENTITY.getUser_id())){
								//clear cache
								Xinyd.COOKIE = "";
					            Xinyd.QQWSID = "";
					            Xinyd.QQWTOKEN = "";
					            Xinyd.QQWUID = "";
					            Xinyd.QQWUNAME = "";
								}
								// The stored record is deleted before the in-memory row is
								// removed, so pos still points at the same user when its id is
								// read.
								XinydUtil.delete_user(context, mList.get(pos).getUser_id());
								mList.remove(pos);
								// With only the footer row left the host Activity is rebuilt;
								// the cast requires context to be an Activity.
								if(mList.size() == 1){	
									((Activity)context).recreate();
								}
								// Redraws with the shorter list; without this the removed row
								// would stay on screen.
								notifyDataSetChanged();
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
						
					
					}
				});
	    }else if(getItemViewType(position) == TYPE_2){  
	  	          // Footer views are built once and then reused from their tag; no per-position
	  	          // data is bound to them.
	  	          if(convertView ==null){
	  	        	  viewholder2 = new Viewholder2();
	  	        	  viewholder2.layout = (LinearLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_account_last", "layout", Xinyd.PACKAGE_NAME), null);			  	        	  
		  	        	convertView = (LinearLayout) inflater.inflate(context.getResources().getIdentifier("com_bravalio_account_last", "layout", Xinyd.PACKAGE_NAME), null);
		  	        viewholder2.textView = (TextView) convertView.findViewById(context.getResources().getIdentifier("other_account", "id", Xinyd.PACKAGE_NAME));
		  	        convertView.setTag(viewholder2);		  	        	 

	  	          }else{
	  	        	  viewholder2 =(Viewholder2) convertView.getTag();
	  	          }
	    }  
		return convertView;
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows are left to BaseAdapter, which builds them through getView.
		return super.getDropDownView(position, convertView, parent);
	}

	/**
	 * Caches the account row's child views so findViewById runs only when a row is first inflated.
	 */
	protected class ViewHolder{
		RelativeLayout layout;
		TextView textView;
		ImageButton delete_account;
		ImageView imageView1;
		
	}
	protected class Viewholder2{	 
		LinearLayout layout;
		TextView textView;
	}
	
	/**
	 * Replaces the contents in place with clear then addAll on the list the constructor received,
	 * then redraws.
	 */
	public void refresh(List<XinydUser> l){
		mList.clear();
		mList.addAll(l);
		notifyDataSetChanged();
	}

}
