package com.bravalio.platform.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local store: saved accounts (user) and payment orders (pay_order). The columns are in
 * the order of XinydDBManager's add_user and add_order REPLACE INTO ... VALUES.
 */
public class XinydDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "xinyd.db";
	/**
	 * onUpgrade is empty, so raising this version changes no table and existing installs keep
	 * version 1's columns.
	 */
	private static final int DATABASE_VERSION = 1;

	public XinydDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run over an existing file. user_id is UNIQUE, so REPLACE INTO
		// for a saved user deletes the old row and inserts one with a new _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id VARCHAR UNIQUE, login_email VARCHAR, QQWSID VARCHAR, QQWUID VARCHAR, "
				+ "QQWUNAME VARCHAR, QQWTOKEN VARCHAR, unique_flag VARCHAR, anonymous INTEGER, "
				+ "show INTEGER, password VARCHAR, tp_data VARCHAR, tp_user_id VARCHAR, "
				+ "last_login INTEGER)");
		// order_sn is UNIQUE, so replacing an order by its order_sn keeps one row per order.
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id VARCHAR, get_payment REAL, exchange REAL, order_sn VARCHAR UNIQUE, "
				+ "tradeseq VARCHAR, pay_amount REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
