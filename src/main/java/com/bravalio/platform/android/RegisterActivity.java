/*
 * Runs a sign-in screen: it reads a name and password, checks them on a worker thread, posts them
 * to Xinyd.LOGIN_URL and, when the reply has error_code 0, stores or updates the local user, sets
 * Xinyd.XYD_USER_ENTITY, notifies Xinyd.XYD_LOGIN_LISTENER and finishes with result 2003. The back
 * key finishes with 2001 and the back image button with 2002. The layout and every view are looked
 * up by resource name against Xinyd.PACKAGE_NAME. waitingDialog is shown on the UI thread before
 * the worker starts, and each path that ends the worker's attempt dismisses it.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private Context context;
	private Button LoginButton;// 登录按钮
	private ImageButton back;// 返回按钮
	private EditText user_name;// 用户名
	private EditText password;// 密码
	/**
	 * Shown when the login button is pressed; every failure branch in the worker dismisses it, and
	 * so does the success branch.
	 */
	private Dialog waitingDialog;//等待登录对话框

	/**
	 * Used only by setWaitScreen, separately from waitingDialog.
	 */
	private ProgressDialog waiting;//等待登录对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("oncreate", "oncreate");
		context = this;
		
		// 设置屏幕方向
		if (getRequestedOrientation() < 0) {
			super.setRequestedOrientation(getIntent().getBooleanExtra(
					"isLandscape", false) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		waitingDialog = XinydUtil.createLoadingDialog(context, null);

		// 设置布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("register", "layout", Xinyd.PACKAGE_NAME));

		LoginButton = (Button) findViewById(getResources().getIdentifier("button1", "id", Xinyd.PACKAGE_NAME));
		back = (ImageButton) findViewById(getResources().getIdentifier("login_back", "id", Xinyd.PACKAGE_NAME));
		user_name = (EditText) findViewById(getResources().getIdentifier("editText1", "id", Xinyd.PACKAGE_NAME));
		password = (EditText) findViewById(getResources().getIdentifier("editText2", "id", Xinyd.PACKAGE_NAME));
		setClickListener();
	}

	@Override
	public void onBackPressed() {
		// Hands the caller's own intent back with 2001, so the caller can tell the back key apart
		// from the back button (2002) and from success (2003).
		Intent intent = getIntent();
		this.setResult(2001, intent);
		finish();
	}


	/**
	 * 等待登录窗口
	 */
	protected void setWaitScreen(boolean set) {
		if (set) {
			waiting = ProgressDialog.show(context, "", "please wait...");
		} else {
			try {
				if (waiting != null) {
					waiting.dismiss();
					waiting = null;
				}
			} catch (Exception e) {
			}
		}
	}

	private void setClickListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				RegisterActivity.this.setResult(2002, intent);
				RegisterActivity.this.finish();
			}
		});
		
		LoginButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Shown before the thread starts; the runnable below reads the fields and does the
				// network call off the UI thread.
				waitingDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Cookies are cleared before every attempt, even one that then fails the
						// empty or format checks.
						Xinyd.clear_cookie();// 清空cookie
						String name = user_name.getText().toString();
						String pass = password.getText().toString();
						// Empty fields are reported before any regex check, so the user gets the
						// plain prompt first.
						if ("".equals(name)) {
							XinydToastUtil.showMessage(context, "請輸入用戶民");
							waitingDialog.dismiss();
						} else if ("".equals(pass)) {
							XinydToastUtil.showMessage(context, "請輸入密碼");
							waitingDialog.dismiss();
						} else {
							Pattern p = Pattern.compile("[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]");
							Matcher m = p.matcher(name);
							if (!m.matches()) {
								XinydToastUtil.showMessage(context, context.getResources().getString(getResources().getIdentifier("com_bravalio_invalidate_username", "string", Xinyd.PACKAGE_NAME)));
								waitingDialog.dismiss();
								return;
							}
							// The password must be 6 to 15 letters or digits only: "abc123"
							// passes, "abc12" (five characters) and "abc 123" fail.
							p = Pattern.compile("[A-Za-z0-9]{6,15}");
							m = p.matcher(pass);
							if (!m.matches()) {
								XinydToastUtil.showMessage(context, context.getResources().getString(getResources().getIdentifier("com_bravalio_invalidate_password", "string", Xinyd.PACKAGE_NAME)));
								waitingDialog.dismiss();
								return;
							}
							Map<String, String> params = new HashMap<String, String>();
							params.put("login_email", name);
							params.put("password",pass);
							// uid goes out empty; device_id and app_id come from Xinyd's static
							// fields.
							params.put("uid", "");
							params.put("device_id", Xinyd.IMEI);
							params.put("app_id", Xinyd.APP_ID);

							String result;
							try {
								// The reply is parsed as JSON; a network failure lands in the
								// IOException branch, and an unparsable body or a missing key
								// lands in the JSONException branch.
								result = XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65477);
								JSONObject jo = new JSONObject(result);
								if (jo.getInt("error_code") == 0) {
									String user_id = jo.getString("uid");
									// The local store is searched by the returned uid. When
									// nothing is found, a new user is built with anonymous flag 3
									// and the QQW values from Xinyd, then added. Otherwise, the
									// stored sid is replaced with Xinyd.QQWSID.
									XinydUser u = XinydUtil.get_user_by_id(context, user_id);
									if (u == null) {
										u = new XinydUser();
										u.setAnonymous(3);
										u.setLogin_email(name);
										u.setUser_id(user_id);
										u.setQQWSID(Xinyd.QQWSID);
										u.setQQWTOKEN(Xinyd.QQWTOKEN);
										u.setQQWUID(Xinyd.QQWUID);
										u.setQQWUNAME(Xinyd.QQWUNAME);
										Xinyd.XYD_USER_ENTITY = u;
										XinydUtil.add_user(context, u);
									} else {
										Xinyd.XYD_USER_ENTITY = u;
										XinydUtil.update_sid(context, user_id, Xinyd.QQWSID);
									}
									// The listener gets code 0 and the current user before the
									// activity sets its result and finishes.
									if(Xinyd.XYD_LOGIN_LISTENER != null) Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "登录成功", Xinyd.XYD_USER_ENTITY);
									Intent intent = getIntent();
									RegisterActivity.this.setResult(2003, intent);
									((Activity) context).finish();
									waitingDialog.dismiss();
								} else {
									XinydToastUtil.showMessage(context, "用戶名或密碼錯誤");
									waitingDialog.dismiss();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
								XinydToastUtil.showMessage(context, "Can't connect to server");
								waitingDialog.dismiss();
							} catch (JSONException e1) {
								e1.printStackTrace();
								XinydToastUtil.showMessage(context, "Server Error");
								waitingDialog.dismiss();
							}
							
						}
						
					}
				}).start();
			}

		});

	}
}
