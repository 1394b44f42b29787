/*
 * Collects a user name and two password entries, checks them locally, then registers the account
 * on a background thread by posting to the URL given in the "login_url" extra. The checks run in a
 * fixed order: the two passwords must match, then the name must fit its pattern, then the password
 * must fit its pattern. The first check that fails shows a toast and stops. The "anony" extra
 * decides whether the request carries the existing "uid" or clears cookies first. On success the
 * new user is written to the local database, becomes Xinyd.XYD_USER_ENTITY and is passed to
 * Xinyd.XYD_LOGIN_LISTENER before the activity finishes. myselfDialog is shown at the start of
 * each register tap, and each handled outcome dismisses it.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravalio.platform.android.db.XinydDBManager;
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

/**
 * Account registration screen
 *
 */
public class LoginActivity extends Activity {
    final static String TAG = "com.bravalio.platform.android.LoginActivity";

    private EditText username;

    private EditText password;

    private EditText repassword;

    private Button checkin_button;

    private ImageButton backButton;

    /**
     * Set to this activity in onCreate; the toasts, the loading dialog, the user helpers and the
     * database manager all use it, including from the registration thread.
     */
    private Context context;

    /**
     * Target of the registration request, read from the "login_url" extra; it is logged and then
     * passed unchanged to XinydUtil.makeRequest.
     */
    private String login_url;

    /**
     * Holds all launch extras; the registration thread reads "anony" from here and, when that is
     * true, also "uid".
     */
    private Bundle inputParams;


    /**
     * Loading dialog built once in onCreate; shown at the start of each register tap and dismissed
     * by whichever branch ends that tap.
     */
    private Dialog myselfDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        myselfDialog = XinydUtil.createLoadingDialog(context, "请稍后");

        // apply the orientation from "isLandscape" only if the activity
        // has no requested orientation yet.
        if (getRequestedOrientation() < 0) {
            // getRequestedOrientation returns -1 when nothing has been set; if the "isLandscape"
            // extra is missing it defaults to false, which gives portrait.
            super.setRequestedOrientation((getIntent().getBooleanExtra(
                    "isLandscape", false) ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
        // Android requires requestWindowFeature to be called before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layouts and view ids are looked up by name in Xinyd.PACKAGE_NAME at runtime;
        // getIdentifier returns 0 when no resource has that name.
        setContentView(getResources().getIdentifier("login_activity", "layout", Xinyd.PACKAGE_NAME));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // On SDKs above Gingerbread, permitAll turns off StrictMode's thread-policy checks for
            // the current thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // initialize view
        username = (EditText) findViewById(getResources().getIdentifier(
                "input_user_name", "id", Xinyd.PACKAGE_NAME));
        password = (EditText) findViewById(getResources().getIdentifier(
                "input_password", "id", Xinyd.PACKAGE_NAME));
        repassword = (EditText) findViewById(getResources().getIdentifier(
                "repassword", "id", Xinyd.PACKAGE_NAME));
        checkin_button = (Button) findViewById(getResources().getIdentifier(
                "register", "id", Xinyd.PACKAGE_NAME));
        backButton = (ImageButton) findViewById(getResources().getIdentifier(
                "back", "id", Xinyd.PACKAGE_NAME));


        inputParams = getIntent().getExtras();

        login_url = getIntent().getStringExtra("login_url");


        // Attached last because the listeners use the views and extras loaded above.
        setClickListener();
    }

    /**
     * Listen to the return key
     */
    @Override
    public void onBackPressed() {
        // The system back key returns the launching intent with result code 2001, while the
        // on-screen back button gives 2002, so the two exits produce different codes.
        Intent intent = getIntent();
        setResult(2001, intent);
        finish();
    }

    /**
     * Passing true shows a ProgressDialog with an empty title and message, sized to wrap its
     * content. Passing false dismisses it and sets the field to null, so a second false call does
     * nothing; any exception thrown by dismiss is ignored.
     */
    protected void setWaitScreen(boolean set) {
        if (set) {
            waiting = ProgressDialog.show(context, "", "");
            waiting.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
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
     * Holds the dialog shown by setWaitScreen(true); null when none is showing.
     */
    private ProgressDialog waiting;

    private void setClickListener() {

        backButton.setOnClickListener(new View.OnClickListener() {

            /**
             * Set the onClick listener to listen to click on the back button
             */
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Result code 2002 marks the on-screen back button, as opposed to 2001 for the
                // system back key in onBackPressed.
                setResult(2002, intent);
                finish();

            }

        });
        checkin_button.setOnClickListener(new View.OnClickListener() {
            /**
             * Validate the input and register the account
             */
            @Override
            public void onClick(View v) {
                // Shown before any check runs; every branch below, including the one for no
                // network, dismisses it.
                myselfDialog.show();

                Log.i(TAG, "check in");
                if (XinydUtil.isNetAvailable(LoginActivity.this.context)) {

                    final String nameString = username.getText().toString();
                    final String passwordString = password.getText().toString();
                    final String repasswordString = repassword.getText()
                            .toString();
                    // This check comes first, so mismatched passwords are reported even when the
                    // name or password format is also wrong.
                    if(!passwordString.equals(repasswordString)){
                        XinydToastUtil.showMessage(context, "两次密码不一致");
                        myselfDialog.dismiss();
                    }else {
                    	Pattern pattern = Pattern.compile("[A-Za-z0-9]+[A-Za-z0-9-._@]*[A-Za-z0-9]");
                        Matcher matcher = pattern.matcher(nameString);
                        if (!matcher.matches()) {
                            //username has an invalid format
                            XinydToastUtil
                                    .showMessage(
                                            context,
                                            context.getResources()
                                                    .getString(
                                                            getResources()
                                                                    .getIdentifier(
                                                                            "com_bravalio_invalidate_username",
                                                                            "string",
                                                                            Xinyd.PACKAGE_NAME)));
                            myselfDialog.dismiss();
                        } else {

                            // Six to fifteen letters or digits only: "abc123" passes, while
                            // "abc12" (five characters) and "abc 1234" (contains a space) fail.
                            Pattern password_pattern = Pattern.compile("[A-Za-z0-9]{6,15}");
                            if (!password_pattern.matcher(passwordString).matches()) {

                                //password has an invalid format
                                XinydToastUtil
                                        .showMessage(
                                                context,
                                                context.getResources()
                                                        .getString(
                                                                getResources()
                                                                        .getIdentifier(
                                                                                "com_bravalio_invalidate_password",
                                                                                "string",
                                                                                Xinyd.PACKAGE_NAME)));
                                myselfDialog.dismiss();

                            } else {

                                // The request and the JSON parsing run on a new thread; the final
                                // strings above are captured by this Runnable.
                                new Thread(new Runnable() {

                                    public void run() {

                                        // Form fields sent with every request; "uid" is added only
                                        // in the anony branch below.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("login_email", nameString);
                                        params.put("password", passwordString);
                                        params.put("repassword", repasswordString);
                                        params.put("app_id", Xinyd.APP_ID);
                                        params.put("device_id", Xinyd.IMEI);
                                        Log.i(TAG, params.keySet().toString());
                                        Log.i(TAG, login_url);
                                        // register the user
                                        int mid = 0;
                                        // When "anony" is true, the stored uid is sent and
                                        // makeRequest gets a different third argument; otherwise
                                        // stored cookies are cleared before the request. Exactly
                                        // one of the two branches runs.
                                        if (inputParams.getBoolean("anony")) {
                                            params.put("uid",
                                                    inputParams.getString("uid"));
                                            mid = 65474;
                                        } else if (!inputParams.getBoolean("anony")) {
                                            Xinyd.clear_cookie();

                                            mid = 65475;
                                        }
                                        try {
                                            String result = XinydUtil
                                                    .makeRequest(login_url, params,
                                                            mid);
                                            JSONObject resultJsonObject = new JSONObject(
                                                    result);

                                            // If the response has no "error_code", this throws
                                            // JSONException and the tap ends in the "server error"
                                            // branch.
                                            int retcode = resultJsonObject.getInt("error_code");

                                            if (retcode == 0) {
                                                //success
                                                String uid = resultJsonObject
                                                        .getString("uid");
                                                XinydUser sessionUser = new XinydUser();


                                                // Any locally stored user with the same uid is
                                                // deleted before add_user below stores the new
                                                // record.
                                                XinydUser oldUser = XinydUtil.get_user_by_id(context, uid);
                                                if (oldUser != null) {
                                                    XinydUtil.delete_user(context, uid);

                                                }
                                                String login_email = resultJsonObject.getString("login_email");

                                                sessionUser.setUser_id(uid);
                                                // The QQW fields are copied from the current static
                                                // values in Xinyd, not from the response.
                                                sessionUser.setQQWSID(Xinyd.QQWSID);
                                                sessionUser.setQQWTOKEN(Xinyd.QQWTOKEN);
                                                sessionUser.setQQWUID(Xinyd.QQWUID);
                                                sessionUser.setQQWUNAME(Xinyd.QQWUNAME);
                                                sessionUser.setLogin_email(login_email);
                                                sessionUser.setAnonymous(3);
                                                sessionUser.setShow(1);

                                                sessionUser.setPassword(passwordString);

                                                XinydDBManager dbManager = XinydDBManager
                                                        .getInstance(context);

                                                dbManager.add_user(sessionUser);

                                                // Reads the same key as retcode, so on this branch
                                                // the result code set below is 0.
                                                int error_code = resultJsonObject.getInt("error_code");
                                                Xinyd.XYD_USER_ENTITY = sessionUser;
                                                // sessionUser and XYD_USER_ENTITY are the same
                                                // object, so this also blanks the password on
                                                // sessionUser, after add_user has already received
                                                // it.
                                                Xinyd.XYD_USER_ENTITY.setPassword("");
                                                // The listener receives retcode, which is 0 here,
                                                // before the activity finishes.
                                                Xinyd.XYD_LOGIN_LISTENER.onComplete(retcode, "登录成功", sessionUser);
                                                Intent intent = getIntent();

                                                setResult(error_code, intent);
                                                myselfDialog.dismiss();
                                                finish();
                                            } else if (retcode == 14) {
                                                //邮箱已被注册
                                                XinydToastUtil.showMessage(context, "邮箱已被注册");
                                                myselfDialog.dismiss();
                                            } else {
                                                //失败
                                                XinydToastUtil.showMessage(context, "注册失败");
                                                // Reached for any non-zero code other than 14, which
                                                // has its own message above.
                                                myselfDialog.dismiss();
                                            }
                                        } catch (JSONException e1) {
                                            // Reached when the response is not valid JSON or lacks
                                            // a key read above, such as "error_code", "uid" or
                                            // "login_email".
                                            myselfDialog.dismiss();
                                            Log.i(TAG, e1.getMessage());
                                            e1.printStackTrace();
                                            XinydToastUtil.showMessage(context, "server error");
                                        } catch (IOException e1) {
                                            // Reached when makeRequest throws IOException.
                                            myselfDialog.dismiss();
                                            e1.printStackTrace();
                                            XinydToastUtil.showMessage(context, "can't connect to server");
                                        }
                                    }
                                }).start();
                            }
                        }
                    }

                } else

                {
                    // With no network, only a debug log is written; no toast is shown.
                    myselfDialog.dismiss();
                    XinydUtil.logd(TAG, "please check your network");
                }
                }
            });

        }

    }
