/*
 * Groups the SDK's helpers: a form POST to the platform server with its session-cookie exchange, a
 * loading dialog, a network check, thin calls into XinydDBManager for saved accounts, and a
 * private-file writer. makeRequest is the one that shares state. It reads Xinyd's QQW* values
 * before sending and overwrites them from Set-Cookie headers afterwards, so calls on two threads
 * can interleave those updates.
 */
package com.bravalio.platform.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.db.XinydDBManager;
import com.bravalio.platform.android.model.XinydUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XinydUtil {

	/**
	 * Cookie names, in the same order as the values array built in makeRequest.
	 */
	private static final String[] SESSION_COOKIES = { "QQWSID", "QQWUID", "QQWUNAME", "QQWTOKEN" };

	/**
	 * HTTP POST of mid and params to the platform server. The session values go out as cookies
	 * and the ones the server sets come back into Xinyd. Returns the reply text.
	 */
	public static String makeRequest(String url, Map<String, String> params, int mid)
			throws IOException {
		// mid comes first, then each param URL-encoded in HashMap order, e.g.
		// mid=65480&server_id=1&pay_amount=0.99. A null value is sent as an empty one.
		StringBuilder body = new StringBuilder("mid=").append(mid);
		for (Map.Entry<String, String> param : params.entrySet()) {
			body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		StringBuilder cookie = new StringBuilder();
		String[] values = { Xinyd.QQWSID, Xinyd.QQWUID, Xinyd.QQWUNAME, Xinyd.QQWTOKEN };
		for (int i = 0; i < SESSION_COOKIES.length; i++) {
			// Empty session values are left out, so with only QQWSID and QQWUID set the header
			// reads "QQWSID=a; QQWUID=b". With none set, no Cookie header is sent.
			if (values[i] != null && values[i].length() > 0) {
				cookie.append(cookie.length() > 0 ? "; " : "").append(SESSION_COOKIES[i])
						.append('=').append(values[i]);
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Connecting and reading may each take up to 15 seconds before a
			// SocketTimeoutException, which is an IOException, reaches the caller.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			if (cookie.length() > 0) {
				connection.setRequestProperty("Cookie", cookie.toString());
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For status 400 and up the error body is read instead, so the caller still gets the
			// server's text. getErrorStream may return null, which the loop below treats as an
			// empty reply.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			// The status line's header key is null, which equalsIgnoreCase rejects without
			// throwing.
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String value : header.getValue()) {
					// Only the name=value before the first ';' counts: "QQWSID=abc; Path=/" stores
					// abc. A pair with no name (eq 0) or no '=' (eq -1) is skipped.
					String pair = value.split(";")[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						store_cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Cookies with other names are ignored.
	 */
	private static void store_cookie(String name, String value) {
		if (name.equals("QQWSID")) {
			Xinyd.QQWSID = value;
		} else if (name.equals("QQWUID")) {
			Xinyd.QQWUID = value;
		} else if (name.equals("QQWUNAME")) {
			Xinyd.QQWUNAME = value;
		} else if (name.equals("QQWTOKEN")) {
			Xinyd.QQWTOKEN = value;
		}
	}

	/**
	 * The layout and the text view are found by name under Xinyd.PACKAGE_NAME, so it must be set
	 * first. The Back key cannot cancel the dialog.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = View.inflate(context, context.getResources().getIdentifier("loading_dialog",
				"layout", Xinyd.PACKAGE_NAME), null);
		TextView tip = (TextView) view.findViewById(context.getResources().getIdentifier(
				"tipTextView", "id", Xinyd.PACKAGE_NAME));
		tip.setText(msg);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}

	public static boolean checkNetwork(Activity activity) {
		return isNetAvailable(activity);
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both read as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static ArrayList<XinydUser> get_users(Context context) {
		return XinydDBManager.getInstance(context).get_users();
	}

	public static XinydUser get_user_by_id(Context context, String user_id) {
		return XinydDBManager.getInstance(context).get_user_by_id(user_id);
	}

	public static void add_user(Context context, XinydUser user) {
		XinydDBManager manager = XinydDBManager.getInstance(context);
		// The last-login time is updated after the row is written, so it applies to the stored
		// user.
		manager.add_user(user);
		manager.update_last_login(user.getUser_id());
	}

	public static void delete_user(Context context, String user_id) {
		XinydDBManager.getInstance(context).delete_user(user_id);
	}

	public static void update_sid(Context context, String user_id, String sid) {
		XinydDBManager manager = XinydDBManager.getInstance(context);
		manager.update_sid_by_user_id(user_id, sid);
		manager.update_last_login(user_id);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * keeps value in the app's private file named key
	 */
	public static void saveData(Context context, String key, String value) throws IOException {
		// MODE_PRIVATE replaces any earlier file of that name. key is used as a file name, so a
		// path separator in it makes openFileOutput throw.
		FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
		try {
			out.write(value.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
