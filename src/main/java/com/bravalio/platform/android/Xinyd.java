/*
 * Holds the SDK's process-wide state as static fields, plus the few calls that use it. Game setup
 * fills the identity fields before any request. makeRequest sends the four QQW* session values as
 * cookies and writes new ones back. saveCookies and getDataFromCookies move those values to and
 * from the silent.preferences store, and get_order_web turns an order into a POST to LOGIN_URL.
 * Each listener field holds one callback, so assigning a new one replaces the previous.
 */
package com.bravalio.platform.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;
import com.sromku.simple.fb.SimpleFacebook;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared state: the game that embeds the SDK sets these fields before it opens a screen.
 */
public class Xinyd {

	public static String PACKAGE_NAME = "";
	public static String APP_ID = "";
	public static String IMEI = "";
	public static String LOGIN_URL = "";
	public static String fb_app_id = "";
	public static String base64EncodedPublicKey = "";
	public static String SERVICE_LOCATION = "";
	public static String COOKIE = "";
	public static String QQWSID = "";
	public static String QQWTOKEN = "";
	public static String QQWUID = "";
	public static String QQWUNAME = "";
	public static String TP_USER_ID = "";
	public static String TP_DATA = "";
	public static String accessToken = "";
	public static int GAME_ID = 0;
	public static int channel_id = 0;
	public static boolean DEBUG_MODE = false;
	public static Context appContext;
	public static SimpleFacebook mSimpleFacebook;
	public static XinydUser XYD_USER_ENTITY;

	public static final int LOGIN_RC = 1001;
	public static final int REGISTER_RC = 1002;
	public static final int UPGRADE_REWARD = 65484;
	public static final int UPDATE_AVATAR = 65485;
	/**
	 * Passed to makeRequest as mid, which becomes the first field of the order POST.
	 */
	private static final int GET_ORDER = 65480;

	public static LoginListener XYD_LOGIN_LISTENER;
	public static LoginListener FB_LGOIN_LISTENER;
	public static LoginListener XYD_WEB_LOGIN_DIALOG_LISTENER;
	public static DialogListener XYD_PURCHASE_LISTENER;
	public static DialogListener INVITE_FRIENDS_LISTENER;
	public static DialogListener POST_FEED_LISTENER;

	public interface LoginListener {
		void onComplete(int code, String msg, XinydUser user);
	}

	public interface DialogListener {
		void onComplete(int code, String msg);
	}

	/**
	 * asks the platform server for an order; returns its JSON text: error_code, order_sn,
	 * initial_res, error_msg
	 */
	public static String get_order_web(int server_id, int pay_type_id, int method_id,
			double pay_amount, String currency_name, int need_initial, int sdk_id,
			int item_type, long total) throws IOException {
		// Each number is sent in its String.valueOf form, so a pay_amount of 0.99 goes out as
		// "0.99" and 3.3 as "3.3". With no logged-in user, uid is sent empty.
		Map<String, String> params = new HashMap<String, String>();
		params.put("server_id", String.valueOf(server_id));
		params.put("pay_type_id", String.valueOf(pay_type_id));
		params.put("method_id", String.valueOf(method_id));
		params.put("pay_amount", String.valueOf(pay_amount));
		params.put("currency_name", currency_name);
		params.put("need_initial", String.valueOf(need_initial));
		params.put("sdk_id", String.valueOf(sdk_id));
		params.put("item_type", String.valueOf(item_type));
		params.put("total", String.valueOf(total));
		params.put("app_id", APP_ID);
		params.put("device_id", IMEI);
		params.put("uid", XYD_USER_ENTITY == null ? "" : XYD_USER_ENTITY.getUser_id());
		return XinydUtil.makeRequest(LOGIN_URL, params, GET_ORDER);
	}

	/**
	 * Resets only the in-memory session values. TP_DATA, TP_USER_ID and whatever saveCookies
	 * stored in preferences stay, so a later getDataFromCookies brings the old session back.
	 */
	public static void clear_cookie() {
		COOKIE = "";
		QQWSID = "";
		QQWTOKEN = "";
		QQWUID = "";
		QQWUNAME = "";
	}

	public static void saveCookies() {
		if (appContext == null) {
			return;
		}
		// commit writes synchronously, so the values are on disk when this returns; isLogin is set
		// true on every save.
		appContext.getSharedPreferences("silent.preferences", Context.MODE_PRIVATE).edit()
				.putString("QQWSID", QQWSID).putString("QQWTOKEN", QQWTOKEN)
				.putString("QQWUID", QQWUID).putString("QQWUNAME", QQWUNAME)
				.putString("TP_DATA", TP_DATA).putString("TP_USER_ID", TP_USER_ID)
				.putBoolean("isLogin", true).commit();
	}

	public static void getDataFromCookies() {
		if (appContext == null) {
			return;
		}
		SharedPreferences sp = appContext.getSharedPreferences("silent.preferences",
				Context.MODE_PRIVATE);
		// Missing keys read as empty strings, the same as the fields' initial values.
		QQWSID = sp.getString("QQWSID", "");
		QQWTOKEN = sp.getString("QQWTOKEN", "");
		QQWUID = sp.getString("QQWUID", "");
		QQWUNAME = sp.getString("QQWUNAME", "");
		TP_DATA = sp.getString("TP_DATA", "");
		TP_USER_ID = sp.getString("TP_USER_ID", "");
	}
}
