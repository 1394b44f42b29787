/*
 * Wraps one writable SQLite database that holds a pay_order table of payment orders and a user
 * table of accounts, shared through a lazily created single instance. Writes bind values by
 * position, so each argument array must match the table's column order; the multi-value inserts
 * run inside a transaction that commits only when the statement completes. Reads walk a Cursor,
 * copy named columns into Order or XinydUser objects, and close the cursor before returning.
 * Orders are looked up, updated and deleted by order_sn, and users by user_id.
 */
package com.bravalio.platform.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravalio.platform.android.model.Order;
import com.bravalio.platform.android.model.XinydOrderListEntity;
import com.bravalio.platform.android.model.XinydUser;

import java.util.ArrayList;

public class XinydDBManager {
	private XinydDBHelper helper;
	private SQLiteDatabase db;
	private static XinydDBManager dbManager = null;
	
	/**
	 * Opens or creates the database once, and every method below reuses this handle; nothing in
	 * this class closes it.
	 */
	private XinydDBManager(Context context) {
		helper = new XinydDBHelper(context);
		// 因为getWritableDatabase内部調用了mContext.openOrCreateDatabase(mName, 0,mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * The first caller's Context builds the instance; any Context passed on later calls is
	 * ignored.
	 */
	public static XinydDBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new XinydDBManager(context);
		}
		return dbManager;
	}

	/**
	 * add data to pay_order table
	 * 
	 * @param order
	 */
	public void add(XinydOrderListEntity order) {
		db.beginTransaction(); // 开始事务
		try {
			// The first column gets null and the ten order fields follow in order; REPLACE deletes
			// any row that conflicts on a unique or primary key before inserting, so a duplicate
			// key overwrites the row instead of failing.
			db.execSQL(
					"REPLACE INTO pay_order VALUES(null,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { order.getUnique_id(), order.getUser_id(),
							order.getUser_name(), order.getOrder_date(),
							order.getOrder_channel(), order.getOrder_info_1(),
							order.getOrder_info_2(), order.getOrder_info_3(),
							order.getOrder_info_4(), order.getOrder_info_5() });
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; if execSQL throws, the
			// insert is rolled back and the exception still propagates.
			db.endTransaction(); // 结束事务
		}
	}
	
	
	public void add_order(Order order){
		Log.i("dbmanager", "insert order");
		db.beginTransaction(); // 开始事务
		try{
			// After null come six values in column order: user_id, get_payment, exchange,
			// order_sn, tradeseq and pay_amount.
			db.execSQL("REPLACE INTO pay_order VALUES(null,?,?,?,?,?,?)", 
					new Object[]{order.getUser_id(), 
								order.getGet_payment(), 
								order.getExchange(), 
								order.getOrder_sn(),
								order.getTradeseq(),
								order.getPay_amount()
								});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	public ArrayList<Order> get_orders_by_uid(String user_id){
		ArrayList<Order> order_list = new ArrayList<Order>();
		// An empty result skips the loop and returns an empty list; each Order takes user_id from
		// the argument, not from the column.
		Cursor cursor = db.rawQuery("SELECT * from pay_order where user_id=?", new String[]{user_id});
		if(cursor.moveToFirst()){
			do{
				Order order = new Order();
				order.setUser_id(user_id);
				order.setGet_payment(cursor.getInt(cursor.getColumnIndex("get_payment")));
				order.setExchange(cursor.getFloat(cursor.getColumnIndex("exchange")));
				order.setPay_amount(cursor.getDouble(cursor.getColumnIndex("pay_amount")));
				order.setOrder_sn(cursor.getString(cursor.getColumnIndex("order_sn")));
				order.setTradeseq(cursor.getString(cursor.getColumnIndex("tradeseq")));
				order_list.add(order);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return order_list;
	}
	
	public ArrayList<Order> get_all_orders(){
		ArrayList<Order> order_list = new ArrayList<Order>();
		// No filter is applied, so every stored order is loaded, each with user_id read from its
		// own row.
		Cursor cursor = db.rawQuery("SELECT * from pay_order", null);
		if(cursor.moveToFirst()){
			do{
				Order order = new Order();
				order.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				order.setGet_payment(cursor.getFloat(cursor.getColumnIndex("get_payment")));
				order.setExchange(cursor.getFloat(cursor.getColumnIndex("exchange")));
				order.setPay_amount(cursor.getDouble(cursor.getColumnIndex("pay_amount")));
				order.setOrder_sn(cursor.getString(cursor.getColumnIndex("order_sn")));
				order.setTradeseq(cursor.getString(cursor.getColumnIndex("tradeseq")));
				order_list.add(order);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return order_list;
		
	}

	public Order get_order_by_sn(String order_sn){
		Order order = new Order();
		// When no row matches, this returns the blank Order created above and never null; with
		// several matches each row overwrites the same object, so the last row wins.
		Cursor cursor = db.rawQuery("SELECT * from pay_order where order_sn=?", new String[]{order_sn});
		if(cursor.moveToFirst()){
			do{
				order.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				order.setGet_payment(cursor.getInt(cursor.getColumnIndex("get_payment")));
				order.setExchange(cursor.getFloat(cursor.getColumnIndex("exchange")));
				order.setPay_amount(cursor.getDouble(cursor.getColumnIndex("pay_amount")));
				order.setOrder_sn(cursor.getString(cursor.getColumnIndex("order_sn")));
				order.setTradeseq(cursor.getString(cursor.getColumnIndex("tradeseq")));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return order;
		
	}
	
	public void update_order_to_get_payment(String order_sn, String tradeseq){
		// Sets get_payment to 1 and records the store's tradeseq, outside any transaction; if no
		// row has this order_sn, nothing changes.
		db.execSQL("UPDATE pay_order SET get_payment=1, tradeseq=? WHERE order_sn=?", new String[]{tradeseq, order_sn});
	}
	
	
	public void delete_order(String order_sn){
		// Removes every row that has this order_sn; an unknown sn deletes nothing.
		db.delete("pay_order","order_sn=?",new String[]{order_sn});
	}

	/**
	 * currently does nothing
	 * 
	 * @param nDay
	 */
	public void deleteOld(int nDay) {
	}

	/**
	 * delete info according to (int)_id
	 * 
	 * @param _id
	 */
	public void delete(int _id) {
		// The integer id is turned into a string because selection arguments are bound as strings.
		db.delete("pay_order", "_id=?", new String[] { String.valueOf(_id) });
	}
	
	/**
	 * delete user account according to user_id
	 * 
	 * @param user_id
	 */
	public void delete_user(String user_id){
		db.delete("user", "user_id=?", new String[]{user_id});
	}
	
	/**
	 * 向user表中添加用户信息
	 * @param xinydUser
	 */
	public void add_user(XinydUser xinydUser){
		db.beginTransaction(); // 开始事务
		try {
			// Fourteen columns: null first, then thirteen values, where the tenth is always an
			// empty string rather than a field of xinydUser.
			db.execSQL("REPLACE INTO user VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
							new Object[]{xinydUser.getUser_id(), 
							xinydUser.getLogin_email(), 
							xinydUser.getQQWSID(), 
							xinydUser.getQQWUID(),
							xinydUser.getQQWUNAME(), 
							xinydUser.getQQWTOKEN(), 
							xinydUser.getUnique_flag(), 
							xinydUser.getAnonymous(), 
							xinydUser.getShow(), 
							"", 
							xinydUser.getTp_data(), 
							xinydUser.getTp_user_id(), 
							xinydUser.getLast_login()});
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	/**
	 * return all users as an array list from user table
	 * @return
	 */
	public ArrayList<XinydUser> get_users() {
		ArrayList<XinydUser> accounts = new ArrayList<XinydUser>();
		XinydUser account;
		// Newest last_login comes first; moveToNext starts before the first row, so it visits each
		// row without moveToFirst, and an empty table gives an empty list.
		Cursor cursor = db.rawQuery("SELECT * FROM user ORDER BY last_login DESC", null);
		while (cursor.moveToNext()) {
			account = new XinydUser();
			account.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			account.setLogin_email(cursor.getString(cursor.getColumnIndex("login_email")));
			account.setQQWSID(cursor.getString(cursor.getColumnIndex("QQWSID")));
			account.setQQWUID(cursor.getString(cursor.getColumnIndex("QQWUID")));
			account.setQQWUNAME(cursor.getString(cursor.getColumnIndex("QQWUNAME")));
			account.setQQWTOKEN(cursor.getString(cursor.getColumnIndex("QQWTOKEN")));
			account.setUnique_flag(cursor.getString(cursor.getColumnIndex("unique_flag")));
			account.setAnonymous(cursor.getInt(cursor.getColumnIndex("anonymous")));
			account.setTp_data(cursor.getString(cursor.getColumnIndex("tp_data")));
			account.setTp_user_id(cursor.getString(cursor.getColumnIndex("tp_user_id")));
			account.setLast_login(cursor.getLong(cursor.getColumnIndex("last_login")));
			accounts.add(account);
			Log.i("dbmanager:", account.getUser_id());
		}
		cursor.close();
		
		// Logs the id and email of each loaded account; this has no effect on the returned list.
		for(int i=0; i< accounts.size(); i++){
			Log.i("db return", accounts.get(i).getUser_id()+accounts.get(i).getLogin_email());
		}
		return accounts;
	}
	
	public XinydUser get_user_by_id(String user_id){
		Cursor cursor = db.rawQuery("SELECT * FROM user where user_id = ?", new String[]{user_id});
		XinydUser account = null;
		// Returns null when no user matches; if several match, only the first row is used.
		if (cursor.moveToFirst()) {
			account = new XinydUser();
			account.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			account.setLogin_email(cursor.getString(cursor.getColumnIndex("login_email")));
			account.setQQWSID(cursor.getString(cursor.getColumnIndex("QQWSID")));
			account.setQQWUID(cursor.getString(cursor.getColumnIndex("QQWUID")));
			account.setQQWUNAME(cursor.getString(cursor.getColumnIndex("QQWUNAME")));
			account.setQQWTOKEN(cursor.getString(cursor.getColumnIndex("QQWTOKEN")));
			account.setUnique_flag(cursor.getString(cursor.getColumnIndex("unique_flag")));
			account.setAnonymous(cursor.getInt(cursor.getColumnIndex("anonymous")));
			account.setTp_data(cursor.getString(cursor.getColumnIndex("tp_data")));
			account.setTp_user_id(cursor.getString(cursor.getColumnIndex("tp_user_id")));
			account.setLast_login(cursor.getLong(cursor.getColumnIndex("last_login")));
		}
		cursor.close();
		return account;
	}
	
	/**
	 * update the QQWSID of the user according to user_id
	 * @param uid
	 * @param sid
	 */
	public void update_sid_by_user_id(String uid, String sid){
		// The user is matched by user_id; no row changes if the id is absent.
		db.execSQL("UPDATE user SET QQWSID=? WHERE user_id=?", new String[]{sid, uid});
	}
	
	/**
	 * 更新最后一次登录时间
	 */
	public void update_last_login(String uid){
		// Stores whole seconds since the epoch as text, for example 12345 ms becomes 12 after
		// integer division.
		db.execSQL("UPDATE user SET last_login=? WHERE user_id =?", new String[]{String.valueOf(System.currentTimeMillis()/1000), uid});
	}

}
