/*
 * Shows a centered progress spinner while signing the user into the game account server through
 * Facebook. onCreate first tries a saved-cookie login: when the saved session id, token and
 * third-party user id are all non-empty and this is not an upgrade, a background thread posts them
 * to Xinyd.LOGIN_URL. Otherwise, or when the server rejects them, useSimpleFbLogin starts an
 * interactive SimpleFacebook login. onLoginListener then fetches the profile, and
 * onProfileListener posts it to the server on another background thread. A successful login stores
 * a new XinydUser in Xinyd.XYD_USER_ENTITY and notifies XYD_LOGIN_LISTENER, most failures report
 * negative codes through FB_LGOIN_LISTENER, and both server paths close the active Facebook
 * session afterward.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.bravalio.platform.android.model.FBUserInfo;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity {

	/**
	 * Holds this activity so the anonymous listeners and threads below can finish it through
	 * ((Activity) context).finish().
	 */
	private Context context;

	private SimpleFacebook mSimpleFacebook;
	/**
	 * True when the intent links Facebook to the already signed-in user. It skips the cookie
	 * login, sends the current uid with request id 65482, and requests the upgrade reward after
	 * success.
	 */
	private boolean is_update;
	/**
	 * Profile fields to fetch after login. They are built in useSimpleFbLogin, so they are set
	 * before onLogin reads them.
	 */
	Profile.Properties properties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("fblogin", "onstart");
		context = this;
		is_update = getIntent().getBooleanExtra("is_update", false);

		// A negative value means no orientation was fixed in the manifest (UNSPECIFIED is -1).
		// Only then does the isLandscape extra choose landscape or portrait, so a manifest setting
		// wins.
		if (getRequestedOrientation() < 0) {
			Boolean isLand = getIntent().getBooleanExtra("isLandscape", false);
			if (isLand) {
				super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Writing TRUE into the CENTER_IN_PARENT slot of the rules array centers the spinner, just
		// as addRule(CENTER_IN_PARENT) would.
		params.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;

		ProgressBar bar = new ProgressBar(context);
		bar.setLayoutParams(params);

		layout.addView(bar);
		setContentView(layout);

		// load the saved cookie info
		// if is_update is true, need to skip this step

		if (!is_update) {
			Xinyd.getDataFromCookies();
			if (Xinyd.appContext != null) {
				SharedPreferences sharedPreferences = Xinyd.appContext
						.getSharedPreferences("silent.preferences",
								Context.MODE_PRIVATE);
				Boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
				Log.d("fblogin cookie record", Xinyd.QQWUID + " , "
						+ Xinyd.QQWUNAME);
				Log.d("fblogin cookie isLogin", String.valueOf(isLogin));
			}
		}

		// The cookie login needs all three saved values. For example, an empty TP_USER_ID skips
		// straight to the interactive login in the else branch.
		if ((!Xinyd.QQWSID.equals("")) && (!Xinyd.QQWTOKEN.equals(""))
				&& (!Xinyd.TP_USER_ID.equals("")) && (!is_update)) {
			// The server request runs off the UI thread, since Android forbids network calls on
			// the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					((Activity) context).finish();
					// Sends the saved TP_DATA and TP_USER_ID under tp_code "fb". Unlike the
					// interactive path, it sends no access_token, game_source or tp_app_id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("tp_code", "fb");
					params.put("tp_data", Xinyd.TP_DATA);
					params.put("tp_user_id", Xinyd.TP_USER_ID);
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);

					try {
						// Uses the same request id as the non-upgrade interactive login.
						String result = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
								params, 65476);
						JSONObject resultObject = new JSONObject(result);
						Log.d("fb cookie login result",
								resultObject.toString());
						// An error_code of 0 means the saved credentials were accepted. Any other
						// code falls back to the interactive Facebook login.
						if (resultObject.getInt("error_code") == 0) {
							// login success. return login info and save into
							// user
							Xinyd.saveCookies();
							String user_id = resultObject
									.getString("uid");
							// The anonymous flag is set to 1 here as in the interactive path, and
							// login_email takes the saved QQWUNAME.
							XinydUser newUser = new XinydUser();
							newUser.setAnonymous(1);
							newUser.setLogin_email(Xinyd.QQWUNAME);
							newUser.setUser_id(user_id);
							newUser.setQQWSID(Xinyd.QQWSID);
							newUser.setQQWTOKEN(Xinyd.QQWTOKEN);
							newUser.setQQWUID(Xinyd.QQWUID);
							newUser.setQQWUNAME(Xinyd.QQWUNAME);
							newUser.setTp_data(Xinyd.TP_DATA);
							newUser.setTp_user_id(Xinyd.TP_USER_ID);

							// The user becomes the current entity and is also handed to
							// XinydUtil.add_user before the login listener is told.
							Xinyd.XYD_USER_ENTITY = newUser;
							XinydUtil.add_user(context, newUser);

							if (Xinyd.XYD_LOGIN_LISTENER != null) {
								Xinyd.XYD_LOGIN_LISTENER.onComplete(0,
										"success", newUser);
							}
						} else {
							useSimpleFbLogin();
						}
					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context,
								"Can't Connect to Server");
						// Network and JSON failures both report -1 together with the message shown
						// in the toast.
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Can't Connect to Server", null);
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Server Error");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Server Error", null);
					} finally {
						// Runs after every outcome of the try, so the Facebook token is closed and
						// cleared once the server call is done.
						if (Session.getActiveSession() != null) {
							Session.getActiveSession()
									.closeAndClearTokenInformation();
						}
					}
				}
			}).start();
		} else {
			useSimpleFbLogin();
		}

		// Created last in onCreate, and onResume, onPause, onSaveInstanceState and onDestroy all
		// forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	// 当无法使用记住的密码进行登录的时候，使用simpleFacebook进行登录
	private void useSimpleFbLogin() {
		// Requested during the interactive login; a refusal ends in onNotAcceptingPermissions.
		Permission[] permissions = new Permission[] { Permission.USER_PHOTOS,
				Permission.EMAIL, Permission.USER_ABOUT_ME,
				Permission.PUBLISH_ACTION, Permission.PUBLIC_PROFILE,
				Permission.USER_FRIENDS };

		// Asks for a 100x100 square picture, whose URL later becomes the avatar sent to the
		// server.
		PictureAttributes pa = Attributes.createPictureAttributes();
		pa.setHeight(100);
		pa.setWidth(100);
		pa.setType(PictureAttributes.PictureType.SQUARE);
		properties = new Profile.Properties.Builder().add(Profile.Properties.ID)
				.add(Profile.Properties.FIRST_NAME)
				.add(Profile.Properties.NAME).add(Profile.Properties.GENDER)
				.add(Profile.Properties.PICTURE, pa)
				.add(Profile.Properties.BIRTHDAY)
				.add(Profile.Properties.WORK).add(Profile.Properties.EMAIL)
				.build();
		
		// Must be set before getInstance so that the instance uses this app id and these
		// permissions.
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(Xinyd.fb_app_id)
				.setNamespace("obnerex")
				.setPermissions(permissions)
				.build();
		SimpleFacebook.setConfiguration(configuration);
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		mSimpleFacebook.login(onLoginListener);
	}

	/** 
	 * 登录过程中的回调
	 */
	private OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String arg0) {
			Log.i("fail", "login failed");
		}

		@Override
		public void onException(Throwable arg0) {
			Log.i("exception", "login exception");
			// Codes used in this activity: -3 for a login exception, -2 for denied permissions, -1
			// for profile, server or network failures.
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(-3,
						"fb login exception", null);
			}
			((Activity) context).finish();
		}

		@Override
		public void onThinking() {
			Log.i("thinking", "login thinking");
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type arg0) {
			Log.i("not accept permission", "not accept");
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(
						-2, "permission denied",
						null);
			}
			((Activity) context).finish();
		}

		// 使用simpleFaceBook进行登录成功时的调用
		@Override
		public void onLogin() {
			Log.i("login", "login");

			// get user info
			mSimpleFacebook.getProfile(properties, onProfileListener);
		}
	};
	

	/** 
	 * 根据不同的状态进行不同的回调处理
	 */
	private OnProfileListener onProfileListener = new OnProfileListener() {
		@Override
		public void onFail(String reason) {
			super.onFail(reason);
			Log.i("fail", reason);
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(-1,
						"get profile failed", null);
			}
			((Activity) context).finish();
		}

		@Override
		public void onThinking() {
			super.onThinking();
			Log.i("thinking", "thinking");
		}

		@Override
		public void onComplete(final Profile response) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The access token stays "" when there is no active session, and the log only
					// says whether one was received.
					Session session = Session.getActiveSession();
					String accessToken = "";
					if (session != null) {
						accessToken = session.getAccessToken();
					}
					Log.i("accessToken", accessToken != null
							&& accessToken.length() > 0 ? "received" : "empty");
					
					((Activity) context).finish();
					
					// username comes from getName and becomes login_email, while name comes from
					// getUsername and only goes into FBUserInfo.
					final String uid = response.getId();
					final String username = response.getName();
					final String email = response.getEmail();
					final String gender = response.getGender();
					final String avatar = response.getPicture();
					if (avatar != null) {
						Log.d("AVATOR", avatar);
					} else {
						Log.d("AVATOR", "NULL");
					}

					final String name = response.getUsername();

					Log.i("response",
							"birthday:" + response.getBirthday() + "currency"
									+ response.getCurrency() + "email:"
									+ response.getEmail() + "fname:"
									+ response.getFirstName() + "gender:"
									+ response.getGender() + "hometown"
									+ response.getHometown() + "id:"
									+ response.getId() + "link:"
									+ response.getLink() + "locale:"
									+ response.getLocale() + "picture"
									+ response.getPicture() + "username"
									+ response.getLastName());

					// JSONObject.put with a null value removes the key, so a missing email gives,
					// for example, {"name":"A","gender":"male"}.
					JSONObject tp_json = new JSONObject();
					try {
						tp_json.put("name", username);
						tp_json.put("email", email);
						tp_json.put("gender", gender);
					} catch (JSONException e2) {
					}

					final String tp_data = tp_json.toString();
					FBUserInfo fbUserInfo = new FBUserInfo();
					fbUserInfo.setAvatar(avatar);
					fbUserInfo.setName(name);
					fbUserInfo.setGender(gender);
					fbUserInfo.setUser_id(uid);

					// facebook login now
					Log.i("fblogin", response.getName() + ":"
							+ response.getUsername());
					Map<String, String> params = new HashMap<String, String>();
					params.put("tp_code", "fb");
					params.put("tp_data", tp_data);
					params.put("tp_user_id", uid);
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);
					params.put("game_source", String.valueOf(Xinyd.GAME_ID));
					params.put("tp_app_id", Xinyd.fb_app_id);
					params.put("access_token", accessToken);

					Log.d("fbLogin cookies", Xinyd.QQWUID + " , "
							+ Xinyd.QQWUNAME);
					// The request id is 65476 for a normal login and 65482 for an upgrade. An
					// upgrade also needs XYD_USER_ENTITY set for its uid, while a normal login
					// clears the stored cookies first.
					int mid = 65476;
					if (is_update) {
						mid = 65482;
						params.put("uid", Xinyd.XYD_USER_ENTITY.getUser_id());
						Log.d("fbLogin upgrade", "uid: "
								+ Xinyd.XYD_USER_ENTITY.getUser_id());
					} else {
						Xinyd.clear_cookie();
					}
					
					// begin to fb login
					try {
						String result = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
								params, mid);
						
						// These are updated as soon as the server answers, even when error_code
						// later turns out to be non-zero.
						Xinyd.TP_DATA = tp_data;
						Xinyd.TP_USER_ID = uid;
						
						JSONObject resultObject = new JSONObject(result);
						Log.d("fblogin result", resultObject.toString());
						Log.d("fblogin is_upgrade", String.valueOf(is_update));
						
						if (resultObject.getInt("error_code") == 0) {
							Xinyd.saveCookies();
							// login success. return login info and save into
							// user
							String user_id = resultObject
									.getString("uid");
							XinydUser newUser = new XinydUser();
							newUser.setAnonymous(1);
							newUser.setLogin_email(username);
							newUser.setUser_id(user_id);
							newUser.setQQWSID(Xinyd.QQWSID);
							newUser.setQQWTOKEN(Xinyd.QQWTOKEN);
							newUser.setQQWUID(Xinyd.QQWUID);
							newUser.setQQWUNAME(Xinyd.QQWUNAME);
							newUser.setTp_data(tp_data);
							newUser.setTp_user_id(uid);

							Xinyd.XYD_USER_ENTITY = newUser;
							XinydUtil.add_user(context, newUser);

							if (Xinyd.XYD_LOGIN_LISTENER != null) {
								Xinyd.XYD_LOGIN_LISTENER.onComplete(0,
										"success", newUser);
							}

							// get the reward for upgrade
							if (is_update) {
								// XYD_USER_ENTITY was just replaced, so the reward request carries
								// the uid returned by the server. Its result is only logged.
								Map<String, String> rewardParams = new HashMap<String, String>();

								rewardParams.put("tp_user_id", uid);
								rewardParams.put("device_id", Xinyd.IMEI);
								rewardParams.put("uid",
										Xinyd.XYD_USER_ENTITY.getUser_id());
								rewardParams.put("game_id",
										String.valueOf(Xinyd.GAME_ID));
								rewardParams.put("name", username);
								rewardParams.put("app_id", Xinyd.APP_ID);
								String upgradeResult = XinydUtil.makeRequest(
										Xinyd.LOGIN_URL, rewardParams,
										Xinyd.UPGRADE_REWARD);
								JSONObject rewardResult = new JSONObject(
										upgradeResult);
								Log.d("upgrade reward",
										rewardResult.toString());
							}

							// update User Avatar
							if (fbUserInfo.getAvatar() != null
									&& fbUserInfo.getAvatar().length() > 0) {
								Map<String, String> avatarParams = new HashMap<String, String>();
								avatarParams.put("tp_user_id", uid);
								avatarParams.put("game_id",
										String.valueOf(Xinyd.GAME_ID));
								avatarParams.put("device_id", Xinyd.IMEI);
								avatarParams.put("avatar",
										fbUserInfo.getAvatar());
								avatarParams.put("app_id", Xinyd.APP_ID);
								String avatarResult = XinydUtil.makeRequest(
										Xinyd.LOGIN_URL, avatarParams,
										Xinyd.UPDATE_AVATAR);
								Log.d("update avatar", avatarResult);
							}
						} else {
							// The toast and the listener message both say "Update Failed" for an
							// upgrade and "Login Failed" otherwise.
							if (is_update) {
								XinydToastUtil.showMessage(context,
										"Update Failed");
							} else {
								XinydToastUtil
										.showMessage(context, "Login Failed");
							}
							if (Xinyd.FB_LGOIN_LISTENER != null)
								Xinyd.FB_LGOIN_LISTENER.onComplete(-1, is_update ? "Update Failed" : "Login Failed", null);
						}

					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context,
								"Can't Connect to Server");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Can't Connect to Server", null);
						// The finally block still closes the session before this return takes
						// effect.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Server Error");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Server Error", null);
						return;
					} finally {
						if (Session.getActiveSession() != null) {
							Session.getActiveSession()
									.closeAndClearTokenInformation();
						}
					}

				}
			}).start();
		}
	};

	private UiLifecycleHelper uiHelper;

	/**
	 * Routes Facebook session changes from uiHelper to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the SimpleFacebook instance to this activity each time it resumes.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the Facebook login dialog result to SimpleFacebook so its login listener gets
		// called.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened() && session != null) {
			session.getAccessToken();
		}

	}
}
