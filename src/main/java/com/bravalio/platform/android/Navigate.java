/*
 * Runs the SDK's login screen and opens the account-picker layout when saved accounts exist,
 * otherwise the register/fast-login layout. Every login path (saved account, anonymous fast login,
 * Facebook through SimpleFacebook, Google through GoogleLoginActivity) posts a parameter map and a
 * message id to login_url with XinydUtil.makeRequest and reads "error_code" from the JSON reply.
 * On success a path sets Xinyd.XYD_USER_ENTITY, and the new-account paths also store the user,
 * before notifying Xinyd.XYD_LOGIN_LISTENER and finishing. selectedUser and the Xinyd static
 * session fields (QQWSID, QQWTOKEN, QQWUID, QQWUNAME) are shared between the dropdown, the buttons
 * and the request code. Results from child activities come back through onActivityResult, keyed by
 * request code.
 */
package com.bravalio.platform.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.bravalio.platform.android.adapter.AccountAdapter;
import com.bravalio.platform.android.db.XinydDBManager;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigate extends Activity {

    private static final String TAG = "com.bravalio.platform.android.Navigate";
    private Button loginButton;
    private Button fastLogin;
    /**
     * Saved users from XinydUtil.get_users. When the list is non-empty, onCreate appends one blank
     * XinydUser, so the last index is the dropdown's "open RegisterActivity" row rather than a
     * real account.
     */
    private ArrayList<XinydUser> accounts;
    /**
     * Chosen once in onCreate; initClick reads it to decide which listener loginButton gets and
     * whether fastLogin exists.
     */
    private boolean hasAccount = false;
    private ListView listView;
    /**
     * Account that loginButton logs in with and that checkinButton inspects; stays null in the
     * no-account layout.
     */
    private XinydUser selectedUser = null;
    private Context context;
    private String login_url;
    /**
     * Package whose resources every layout, id and drawable is looked up in by name via
     * getIdentifier; a name missing there resolves to id 0.
     */
    private String packageName;
    private LinearLayout layout;
    private PopupWindow popupWindow;
    private boolean popupWindowShow = false;
    private TextView textView;
    private AccountAdapter adapter;
    private ImageView imgView;
    private RelativeLayout spinnerLayout;
    private ImageView imageview1;
    private Button checkinButton;
    private ProgressDialog progressDialog;
    /**
     * Loading dialog shown by the fast, saved-account and Facebook logins; each failure branch of
     * those paths dismisses it again.
     */
    private Dialog waitDialog;

    private UiLifecycleHelper uiHelper;
    private ProgressDialog waiting;
    private Button fButton;
    private Button gButton;

    private SimpleFacebook mSimpleFacebook;
    /**
     * Profile fields requested from Facebook after login; onProfileListener reads id, names, email
     * and gender from them.
     */
    private Profile.Properties properties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Built before any content view, because the button listeners and the Facebook listener
        // all show or dismiss this same instance.
        waitDialog = XinydUtil.createLoadingDialog(context, "logining");
        packageName = getIntent().getStringExtra("packageName");
        Log.i(TAG, "navigate avtivity" + packageName);
        login_url = getIntent().getStringExtra("login_url");
        Log.i(TAG, "navigate avtivity" + login_url);
        // A negative requested orientation means none was declared, so only then is the
        // "isLandscape" extra applied; a declared orientation is left as is.
        if (getRequestedOrientation() < 0) {
            super.setRequestedOrientation(getIntent().getBooleanExtra(
                    "isLandscape", false) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must run before setContentView, which both branches below call; requesting a window
        // feature after content is added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Permission[] permissions = new Permission[] { Permission.EMAIL,
                Permission.USER_ABOUT_ME, Permission.USER_PHOTOS,
                Permission.PUBLIC_PROFILE };
        properties = new Profile.Properties.Builder().add("id")
                .add("first_name").add("last_name").add("gender").add("picture").add("birthday").add("work")
                .add("email").build();
        // The global configuration has to be set before SimpleFacebook.getInstance, which picks it
        // up along with Xinyd.fb_app_id.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(Xinyd.fb_app_id).setPermissions(permissions).build();
        SimpleFacebook.setConfiguration(configuration);
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Load...");
        accounts = XinydUtil.get_users(this);
        if (!accounts.isEmpty()) {
            Log.i(TAG, "has account");
            // The first stored account is preselected; its anonymity code decides the avatar and
            // the registration button label.
            selectedUser = accounts.get(0);
            // The sentinel is added after selectedUser is taken and before the adapter is built,
            // so the adapter shows it as the last row.
            accounts.add(new XinydUser());
            setContentView(getResources().getIdentifier("navigate_count",
                    "layout", packageName));
            imageview1 = (ImageView) findViewById(getResources().getIdentifier(
                    "avator", "id", packageName));
            set_avatar(this, selectedUser, imageview1);
            hasAccount = true;
            adapter = new AccountAdapter(this, accounts);
            loginButton = (Button) findViewById(getResources().getIdentifier(
                    "button2", "id", packageName));
            checkinButton = (Button) findViewById(getResources().getIdentifier(
                    "button3", "id", packageName));
            spinnerLayout = (RelativeLayout) findViewById(getResources()
                    .getIdentifier("spinnerid", "id", packageName));
            fButton = (Button) findViewById(getResources().getIdentifier(
                    "button4", "id", packageName));
            gButton = (Button) findViewById(getResources().getIdentifier(
                    "button5", "id", packageName));
            // Code 0 marks an anonymous account (set_avatar shows "anony" for it), so the register
            // button offers to bind an email to that account.
            if (selectedUser.getAnonymous() == 0) {
                checkinButton.setText("注册（绑定邮箱）");
            }
            textView = (TextView) findViewById(getResources().getIdentifier(
                    "account_name", "id", packageName));
            imgView = (ImageView) findViewById(getResources().getIdentifier(
                    "drop", "id", packageName));
            textView.setText(selectedUser.getLogin_email());
            // Tapping the arrow flips it to the "up" drawable and opens the dropdown; the popup's
            // onDismiss listener puts back "down".
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imgView.setImageDrawable(getResources().getDrawable(
                            getResources().getIdentifier("up", "drawable",
                                    packageName)));
                    showWindows(spinnerLayout, textView);
                }
            });

        } else {
            // No saved accounts: this layout has the extra fastLogin button, and selectedUser
            // stays null.
            setContentView(getResources().getIdentifier("navigate", "layout",
                    packageName));
            loginButton = (Button) findViewById(getResources().getIdentifier(
                    "login_button", "id", packageName));
            checkinButton = (Button) findViewById(getResources().getIdentifier("register_button", "id", packageName));
            fastLogin = (Button) findViewById(getResources().getIdentifier(
                    "fastLogin", "id", packageName));
            fButton = (Button) findViewById(getResources().getIdentifier(
                    "fbLogin", "id", packageName));
            gButton = (Button) findViewById(getResources().getIdentifier(
                    "googleLogin", "id", packageName));
        }

        // fb登录
        uiHelper = new UiLifecycleHelper(this, callback);
        // UiLifecycleHelper must see onCreate; onResume, onActivityResult, onSaveInstanceState and
        // onDestroy forward to it as well.
        uiHelper.onCreate(savedInstanceState);

        // Runs after both branches because it needs the buttons found above and the final value of
        // hasAccount.
        initClick();
        Log.i(TAG, "login_url:" + login_url);
        // A permit-all thread policy stops StrictMode from flagging network calls on the calling
        // thread; onActivityResult, which runs on the main thread, calls makeRequest directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Builds a fresh popup on every open; popupWindow is nulled on dismiss, so no instance is
     * reused.
     */
    protected void showWindows(RelativeLayout spinnerLayout2,
            final TextView textView2) {
        layout = (LinearLayout) LayoutInflater.from(this).inflate(
                getResources().getIdentifier("spinner_dropdown", "layout",
                        packageName), null);
        listView = (ListView) layout.findViewById(getResources().getIdentifier(
                "listView", "id", packageName));
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(spinnerLayout2);
        // Width comes from the spinnerLayout field; the only caller passes that same layout as
        // spinnerLayout2.
        popupWindow.setWidth(spinnerLayout.getWidth());
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                getResources().getIdentifier("shape_background", "drawable",
                        packageName)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(spinnerLayout2, 0, 0);
        // Clearing popupWindow here means it is null between opens; only code that runs while the
        // popup is showing may use it.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "onDismiss:" + popupWindowShow);
                popupWindowShow = false;
                popupWindow = null;
                imgView.setImageDrawable(getResources().getDrawable(
                        getResources().getIdentifier("down", "drawable",
                                packageName)));
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Any row but the last picks a real account. For example, with two saved accounts
                // the list size is 3, so positions 0 and 1 select and position 2 is the sentinel.
                if (position != (accounts.size() - 1)) {
                    textView2
                            .setText(accounts.get(position).getLogin_email());
                    selectedUser = accounts.get(position);
                    set_avatar(context, selectedUser, imageview1);
                    // Copies the chosen account's session tokens into the Xinyd statics at once,
                    // before any login request is made.
                    Xinyd.QQWSID = selectedUser.getQQWSID();
                    Xinyd.QQWTOKEN = selectedUser.getQQWTOKEN();
                    Xinyd.QQWUID = selectedUser.getQQWUID();
                    Xinyd.QQWUNAME = selectedUser.getQQWUNAME();
                    // Keeps the register label in step with the newly selected account, 0 meaning
                    // anonymous.
                    if (selectedUser.getAnonymous() == 0) {
                        checkinButton.setText("注册（绑定邮箱）");
                    }else{
                        checkinButton.setText("注册");
                    }
                } else if (position == (accounts.size() - 1)) {
                    // The sentinel row starts RegisterActivity under LOGIN_RC with this activity's
                    // extras, so it receives packageName and login_url too.
                    Intent intent = new Intent(context, RegisterActivity.class);
                    Intent parentIntent = getIntent();
                    Bundle extras = parentIntent.getExtras();
                    intent.putExtras(extras);
                    ((Activity) context)
                            .startActivityForResult(intent, Xinyd.LOGIN_RC);
                }
                // Dismisses after either branch; this fires onDismiss, which clears popupWindow
                // and resets the arrow icon.
                popupWindow.dismiss();
            }
        });

        // A touch delivered to the popup's content view itself closes it and is consumed.
        popupWindow.getContentView().setOnTouchListener(
                new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                        return true;
                    }
                });
    }

    private void initClick() {
        // The wait dialog is shown before the network check, so the failed-check branch must
        // dismiss it; with a network, onLoginListener handles it from then on.
        fButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                waitDialog.show();
                if (!XinydUtil.checkNetwork((Activity) context)) {
                    XinydToastUtil.showMessage(context, "请检查网络连接");
                    waitDialog.dismiss();
                } else {
                    mSimpleFacebook.login(onLoginListener);
                }
            }
        });
        // Google login shows no wait dialog; GoogleLoginActivity answers with request code 1004 in
        // onActivityResult.
        gButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XinydUtil.checkNetwork((Activity) context)) {
                    XinydToastUtil.showMessage(context, "请检查网络连接");
                } else {
                   Intent intent = new Intent(context, GoogleLoginActivity.class);
                   startActivityForResult(intent, 1004);
                }
			}
		});
        // Opens LoginActivity under REGISTER_RC and passes this activity's extras plus an "anony"
        // flag.
        checkinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!XinydUtil.checkNetwork((Activity) context)) {
                    XinydToastUtil.showMessage(context, "请检查网络连接");
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    Intent parentIntent = getIntent();
                    Bundle extras = parentIntent.getExtras();
                    if(selectedUser != null){
                    	// An anonymous selected account sends "anony" true and its uid; any other
                    	// account, or none, sends false.
                    	if(selectedUser.getAnonymous() == 0){
                    		extras.putBoolean("anony", true);
                    		extras.putString("uid", selectedUser.getUser_id());
                        }else {
    						extras.putBoolean("anony", false);
    					}
                    }else {
                    	extras.putBoolean("anony", false);
					}
                    intent.putExtras(extras);
                    startActivityForResult(intent, Xinyd.REGISTER_RC);
                }
            }
        });
        /*
         * 无已保存账号：显示注册/登陆按钮和快速登录；有账号：用所选账号登录
         */
        if (!hasAccount) {
            // Without saved accounts, loginButton opens RegisterActivity under LOGIN_RC; a 2003
            // result finishes the login in onActivityResult.
            loginButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!XinydUtil.checkNetwork((Activity) context)) {
                        XinydToastUtil.showMessage(context, "请检查网络连接");
                    } else {
                        Intent intent = new Intent(context,
                                RegisterActivity.class);
                        Intent parentIntent = getIntent();
                        Bundle extras = parentIntent.getExtras();
                        intent.putExtras(extras);
                        startActivityForResult(intent, Xinyd.LOGIN_RC);
                    }
                }
            });
            fastLogin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    waitDialog.show();
                    if (!XinydUtil.checkNetwork((Activity) context)) {
                        XinydToastUtil.showMessage(context, "请检查网络连接");
                        waitDialog.dismiss();
                    } else {
                        // The request runs on a worker thread, so the code after start() returns
                        // to the click handler at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                /*
                                 * mid: anonymous_login { app_id:
                                 * Xinyd.APP_ID, device_id: Xinyd.IMEI,
                                 * tp_code: "anonymous", tp_data: "",
                                 * tp_user_id: "" }
                                 */
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("tp_code", "anonymous");
                                params.put("tp_data", "");
                                params.put("tp_user_id", "");
                                params.put("app_id", Xinyd.APP_ID);
                                params.put("device_id", Xinyd.IMEI);
                                try {
                                    // Message id 65478 is the same one get_mid_payload uses for
                                    // its anonymous_login case.
                                    String result = XinydUtil.makeRequest(
                                            login_url, params, 65478);
                                    JSONObject resultJson = new JSONObject(
                                            result);
                                    int error_code = resultJson.getInt("error_code");
                                    // Only error_code 0 is acted on here.
                                    if(error_code == 0){
	                                    String uid = resultJson.getString("uid");
	                                    // An empty login_email is replaced by a guest label plus
	                                    // random_id's number, which lies between 0 and 999999.
	                                    String login_email = resultJson.optString("login_email").equals("")?"游客-"+random_id(6): resultJson.optString("login_email");
	                                    String tp_code = resultJson.optString("tp_code");
	                                    // Type 0 is anonymous; a reply with tp_code "email" gives
	                                    // 3, the code that get_mid_payload maps to uid/password
	                                    // login.
	                                    int user_type = 0;
	                                    if(tp_code.equals("email")){
	                                    	user_type = 3;
	                                    }
	                                    XinydUser sessionUser = new XinydUser();
	                                    sessionUser.setUser_id(uid);
	                                    sessionUser.setLogin_email(login_email);
	                                    sessionUser.setAnonymous(user_type);
	                                    // The stored tokens are whatever the Xinyd statics hold
	                                    // after makeRequest returns.
	                                    sessionUser.setQQWSID(Xinyd.QQWSID);
	                                    sessionUser.setQQWTOKEN(Xinyd.QQWTOKEN);
	                                    sessionUser.setQQWUID(Xinyd.QQWUID);
	                                    sessionUser.setQQWUNAME(Xinyd.QQWUNAME);
	                                    XinydDBManager dbManager = XinydDBManager
	        	   								.getInstance(context);
	        	   						// Storing the user is what lets the next launch show it in
	        	   						// the account-picker layout.
	        	   						dbManager.add_user(sessionUser);
	        	   						Xinyd.XYD_USER_ENTITY = sessionUser;
	        	   						if (Xinyd.XYD_LOGIN_LISTENER != null) {
	        	   							Xinyd.XYD_LOGIN_LISTENER
	        	   									.onComplete(0, "登录成功",
	        	   											sessionUser);
	        	   						}
	        	   						waitDialog.dismiss();
	        	   						finish();
                                    }
                                } catch (JSONException e) {
                                	XinydToastUtil.showMessage(context, "server error");
                                    e.printStackTrace();
                                    waitDialog.dismiss();
                                } catch (IOException e) {
                                	XinydToastUtil.showMessage(context, "can't connect to server");
                                    e.printStackTrace();
                                    waitDialog.dismiss();
                                }
                            }
                        }).start();
                    }
                }
            });
        } else {
            // With saved accounts, loginButton logs in again as selectedUser, using the request
            // that matches its type.
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	waitDialog.show();
                	// This path checks with isNetAvailable, while the other buttons use
                	// checkNetwork.
                	if(!XinydUtil.isNetAvailable(context)){
                		XinydToastUtil.showMessage(context, "网络不可用");
                		waitDialog.dismiss();
                	} else {
                		new Thread(new Runnable() {
    						@Override
    						public void run() {
    							Map<String, String> params = new HashMap<String, String>();
    							params.put("device_id", Xinyd.IMEI);
    							params.put("app_id", Xinyd.APP_ID);
                                // get_mid_payload fills params and returns the message id. For
                                // example, a Facebook account (type 1) adds tp_code "fb" and its
                                // stored tp_data and tp_user_id, and returns 65476.
                                int mid = get_mid_payload(selectedUser, params);
                                // The statics are set from the account before the request so they
                                // match the account being logged in.
                                Xinyd.QQWSID = selectedUser.getQQWSID();
                                Xinyd.QQWTOKEN = selectedUser.getQQWTOKEN();
                                Xinyd.QQWUID = selectedUser.getQQWUID();
                                Xinyd.QQWUNAME = selectedUser.getQQWUNAME();
                                try {
                                    String response = XinydUtil.makeRequest(login_url, params, mid);
                                    JSONObject data = new JSONObject(response);
                                    int error_code = data.getInt("error_code");
                                    // 0 completes the login, 403 asks for a username/password
                                    // login, 1 reports a failed sign check; other codes take no
                                    // branch.
                                    if(error_code == 0){
                                    	Xinyd.XYD_USER_ENTITY = selectedUser;
                                    	XinydToastUtil.showMessage(context, "登录成功");
                                    	// Saves the current Xinyd.QQWSID against this user's id in
                                    	// local storage.
                                    	XinydUtil.update_sid(context, selectedUser.getUser_id(), Xinyd.QQWSID);
                                    	if (Xinyd.XYD_LOGIN_LISTENER != null) {
    	   							Xinyd.XYD_LOGIN_LISTENER.onComplete(error_code, "登陆成功",
    	   									selectedUser);
                                    	}
                                        waitDialog.dismiss();
                                        finish();
                                    }else if(error_code == 403){
                                    	XinydToastUtil.showMessage(context, "请使用用户名密码登陆");
                                    	waitDialog.dismiss();
                                    }else if(error_code == 1){
                                    	waitDialog.dismiss();
                                    	XinydToastUtil.showMessage(context, "check sign failed");
                                    }
                                } catch (JSONException e) {
                                	waitDialog.dismiss();
                                    e.printStackTrace();
                                    XinydToastUtil.showMessage(context, "server error");
                                } catch (IOException e) {
                                	waitDialog.dismiss();
	   							e.printStackTrace();
	   							XinydToastUtil.showMessage(context, "can't connect to server");
	   						}
    						}
    					}).start();
                	}
                }
            });
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Fetches the SimpleFacebook instance again, so it is bound to this activity when it
        // resumes.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both Facebook helpers see every result first, whatever the request code.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Xinyd.REGISTER_RC) {
            // A 0 result from LoginActivity closes this screen too; 2001 only shows a toast.
            if (resultCode == 0) {
                finish();
            } else if (resultCode == 2001) {
                XinydToastUtil.showMessage(context, "onbackpress");
            }
        }
        if (requestCode == Xinyd.LOGIN_RC)
            if (resultCode == 2001) {
                XinydToastUtil.showMessage(context, "onbackpress");
            } else if (resultCode == 2002) {
                XinydToastUtil.showMessage(context, "back");
            } else if (resultCode == 2003) {
                // 2003 means login finished; the listener gets whatever Xinyd.XYD_USER_ENTITY
                // holds at that moment.
                XinydToastUtil.showMessage(context, "登陸成功");
                Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "ok",
                        Xinyd.XYD_USER_ENTITY);
                finish();
            }
        // 1004 is the Google request code used in initClick; 2001 means the OAuth step was
        // cancelled.
        if(requestCode == 1004){
        	if(resultCode == 2001){
        		XinydToastUtil.showMessage(context, "oauth cancle");
        	}else{
        		// Cookies are cleared before the third-party login request, as in the Facebook
        		// path.
        		Xinyd.clear_cookie();
        		String profileString = data.getStringExtra("profile");
        		String email = data.getStringExtra("email");
        		Log.i("google", profileString);
        		try {
					JSONObject profile = new JSONObject(profileString);
					String tp_user_id = profile.getString("id");
					String tp_user_name = profile.getString("name");
					String tp_user_gender = profile.getString("gender");
					// Values are joined without quotes or escaping. For example, name x, email y@z
					// and gender m give {"name":x;"email":y@z;"gender":m}.
					String tp_data = "{\"name\":"+tp_user_name+";\"email\":"+email+";\"gender\":"+tp_user_gender+"}";
					Map<String, String> params = new HashMap<String, String>();
        			params.put("tp_code", "google");
        			params.put("tp_data", tp_data);
        			params.put("tp_user_id", tp_user_id);
        			params.put("device_id", Xinyd.IMEI);
        			params.put("app_id", Xinyd.APP_ID);
				    // 65476 is get_mid_payload's third_party_login id, which the Google and
				    // Facebook paths both use.
				    String result = XinydUtil.makeRequest(login_url, params, 65476);
                    JSONObject resultObject = new JSONObject(result);
                    if (resultObject.getInt("error_code") == 0) {
                        String uid = resultObject.getString("uid");
                        // A uid already stored locally reuses that record; otherwise a type-2
                        // (Google) user is built and saved.
                        XinydUser oldUser = XinydUtil.get_user_by_id(context, uid);
                        if(oldUser == null){
                        	XinydUser newUser = new XinydUser();
                        	newUser.setAnonymous(2);
                        	newUser.setLogin_email(tp_user_name);
                        	newUser.setUser_id(uid);
                        	newUser.setQQWSID(Xinyd.QQWSID);
                        	newUser.setQQWTOKEN(Xinyd.QQWTOKEN);
                        	newUser.setQQWUID(Xinyd.QQWUID);
                        	newUser.setQQWUNAME(Xinyd.QQWUNAME);
                        	newUser.setTp_data(tp_data);
                        	newUser.setTp_user_id(tp_user_id);
                        	Xinyd.XYD_USER_ENTITY = newUser;
                        	XinydUtil.add_user(context, newUser);
                        	
                        }else{
                        	Xinyd.XYD_USER_ENTITY = oldUser;
                        }
                        ((Activity) context).finish();
                        Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "登录成功",
                                Xinyd.XYD_USER_ENTITY);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }

    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Every failure callback dismisses waitDialog; onLogin moves on to the profile fetch and
     * leaves the dialog showing.
     */
    private OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            Log.i("fail", "login failed");
            waitDialog.dismiss();
        }

        @Override
        public void onException(Throwable throwable) {
            Log.i("exception", "login exception");
            waitDialog.dismiss();
        }

        @Override
        public void onThinking() {
            Log.i("thinking", "login thinking");
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            Log.i("not accept permission", "not accept");
            XinydToastUtil.showMessage(context, "Authorization Cancelled");
            waitDialog.dismiss();

        }

        @Override
        public void onLogin() {
            Log.i("login", "login");
            mSimpleFacebook.getProfile(properties, onProfileListener);
        }
    };

    /**
     * Passed to UiLifecycleHelper; onSessionStateChange only logs an opened session.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private OnProfileListener onProfileListener = new OnProfileListener() {

        @Override
        public void onFail(String reason) {
            super.onFail(reason);

            Log.i("fail", reason);
        }

        @Override
        public void onThinking() {
            super.onThinking();
            Log.i("thinking", "thinking");
        }

        @Override
        public void onComplete(Profile response) {
            String uid = response.getId();
            // First and last names are joined with no separator, so "Jo" and "Lee" become "JoLee",
            // which is also stored as the login_email.
            String username = response.getFirstName() + response.getLastName();
            String email = response.getEmail();
            String gender = response.getGender();
            JSONObject data = new JSONObject();
            // Keys are unquoted here, unlike the Google format: {name:JoLee;email:...;gender:...}.
            String tp_data = "{name:" + username + ";email:" + email
                    + ";gender:" + gender + "}";
            Log.i("fblogin",
                    response.getName() + ":" + response.getUsername()
                            + response.getMiddleName() + response.getFirstName()
                            + response.getLastName() + ";"
                            + response.toString());
            Log.i("fblogin", "new");
            Map<String, String> params = new HashMap<String, String>();
            params.put("tp_code", "fb");
            params.put("tp_data", tp_data);
            params.put("tp_user_id", uid);
            params.put("device_id", Xinyd.IMEI);
            params.put("app_id", Xinyd.APP_ID);
            // Clears cookies before asking the server to log in with Facebook.
            Xinyd.clear_cookie();
            try {
                data.put("name", username);
               String result = XinydUtil.makeRequest(
                        login_url, params, 65476);
                JSONObject resultObject = new JSONObject(
                        result);
                if (resultObject.getInt("error_code") == 0) {
                    String user_id = resultObject.getString("uid");
                    XinydUser oldUser = XinydUtil
							.get_user_by_id(context, user_id);
	   				// A new uid is saved as type 1 (Facebook avatar); a known one keeps its record
	   				// and only has its sid refreshed.
	   				if (oldUser == null) {
                    XinydUser newUser = new XinydUser();
                    newUser.setAnonymous(1);
                    newUser.setLogin_email(username);
                    newUser.setUser_id(user_id);
                    newUser.setQQWSID(Xinyd.QQWSID);
                    newUser.setQQWTOKEN(Xinyd.QQWTOKEN);
                    newUser.setQQWUID(Xinyd.QQWUID);
                    newUser.setQQWUNAME(Xinyd.QQWUNAME);
                    newUser.setTp_data(tp_data);
                    // tp_user_id keeps the Facebook id, while user_id holds the server's uid.
                    newUser.setTp_user_id(uid);
                    Xinyd.XYD_USER_ENTITY = newUser;
                    XinydUtil.add_user(context, newUser);
                    }else {
	   					Xinyd.XYD_USER_ENTITY = oldUser;
	   					XinydUtil.update_sid(context, user_id, Xinyd.QQWSID);
	   				}
                    Log.i("fblogin", Xinyd.XYD_USER_ENTITY.getLogin_email()
                            + Xinyd.XYD_USER_ENTITY.getUser_id());
                    Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "登录成功",
                            Xinyd.XYD_USER_ENTITY);
                    // Closes the waiting dialog from setWaitScreen if one was shown; waitDialog is
                    // not touched here.
                    setWaitScreen(false);
                    ((Activity) context).finish();
                    // Closes the active Facebook session and clears its token once the server
                    // login has succeeded.
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
            } catch (IOException e) {
                setWaitScreen(false);
                e.printStackTrace();
            } catch (JSONException e) {
                setWaitScreen(false);
                e.printStackTrace();
            }

        }

    };

    private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
        if (state.isOpened() && session != null) {
            Log.i(TAG + "@" + "onSessionStateChange", "session opened");
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps the account type to an icon: 0 anonymous, 1 Facebook, 2 Google, 3 platform. Any other
     * value leaves the image unchanged.
     */
    private void set_avatar(Context context, XinydUser user, ImageView view) {
        int tp_type = user.getAnonymous();
        if (tp_type == 0) {
            view.setImageDrawable(context.getResources().getDrawable(
                    getResources().getIdentifier("anony", "drawable",
                            packageName)));
        } else if (tp_type == 1) {
            view.setImageDrawable(context.getResources().getDrawable(
                    getResources().getIdentifier("facebook", "drawable",
                            packageName)));
        } else if (tp_type == 2) {
            view.setImageDrawable(context.getResources().getDrawable(
                    getResources().getIdentifier("google", "drawable",
                            packageName)));
        } else if (tp_type == 3) {
            view.setImageDrawable(context.getResources().getDrawable(
                    getResources().getIdentifier("platform", "drawable",
                            packageName)));
        }
    }

    /**
     * Only logs, and only when an exception is supplied.
     */
    protected void onError(String msg, Exception e) {
        if (e != null) {
            Log.e(TAG, "Exception: ", e);
        }
    }

    /**
     * true shows a fresh progress dialog; false dismisses it and clears the field. Errors during
     * dismissal are swallowed.
     */
    protected void setWaitScreen(boolean set) {
        if (set) {
            waiting = ProgressDialog.show(context, "", "please wait...");
            waiting.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
    
    /**
     * Truncates Math.random() times 1000000, for example 0.4236 gives 423600, so the result is
     * always 0 to 999999.
     */
    private int random_id(int length) {
        return (int) (Math.random()*1000000);
    }
    
    /**
     * Adds the login fields for the user's type to params and returns the matching message id.
     * Types 1 and 2 share id 65476 and differ only in tp_code. A type outside 0..3 adds nothing
     * and returns 0.
     */
    private int get_mid_payload(XinydUser user, Map<String, String> params){
    	int tp_type = user.getAnonymous();
    	int mid = 0;
    	if(tp_type == 0){
    		//anonymous_login
    		mid = 65478;
    		params.put("tp_code", "anonymous");
            params.put("tp_data", "");
            params.put("tp_user_id", "");
            params.put("device_id", Xinyd.IMEI);
    	}
    	if(tp_type == 1 || tp_type == 2){
    		//third_party_login
    		mid = 65476;
    		params.put("tp_code", tp_type == 1?"fb":"google");
            params.put("tp_data", user.getTp_data());
            params.put("tp_user_id", user.getTp_user_id());
            params.put("device_id", Xinyd.IMEI);
    	}
    	if(tp_type == 3){
    		//uid_password_login
    		mid = 65477;
    		// Type 3 sends the stored email and uid with an empty password field.
    		params.put("login_email", user.getLogin_email());
    		params.put("password", "");
    		params.put("uid", user.getUser_id());
    		params.put("device_id", Xinyd.IMEI);
    	}
    	return mid;
    }
}
