/*
 * Connects a game SDK to Facebook through the SimpleFacebook library. It logs a user in, sends the
 * Facebook profile and access token to the game server, and posts feeds, sends invites and
 * forwards pending app requests. login first tries a server login from saved cookie data and falls
 * back to the Facebook login dialog; onLoginListener then fetches the profile, and
 * onProfileListener registers the user on a background thread. feed and invite store their
 * arguments in fields, so that when a permission must be requested first, onNewPermissionsListener
 * can replay the same call. Most shared state sits in static fields of Xinyd (the SimpleFacebook
 * instance, cookie values, result listeners, the access token), which these methods read and
 * overwrite.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.AppRequest;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAppRequestsListener;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.bravalio.platform.android.model.FBUserInfo;
import com.bravalio.platform.android.model.FeedInfo;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook功能
 */
public class FBEvents {

	/**
	 * Created at the end of login() with the session callback; only its onCreate is called here.
	 */
	private UiLifecycleHelper uiHelper;
	private Context context;
	
	/**
	 * Arguments of the last feed() call, kept so onNewPermissionsListener can repeat the post once
	 * publish_actions is granted.
	 */
	private FeedInfo feedInfo;
	private int userFeedId;
	private int feedStyle;
	
	/**
	 * Upper bound on how many friend ids onFriendsListener preselects for an invite.
	 */
	private final static int SUGGESTED_FRIENDS_LENGTH = 20;
	private String suggestedFriends[];	
	
	private SimpleFacebook mSimpleFacebook;
	
	/**
	 * Values of feedStyle handled by postFeed; they choose which FeedInfo fields go into the Feed.
	 */
	private static final int POST_FEED = 0;
	private static final int POST_FEED_WITHOUT_NAME = 1;
	private static final int POST_FEED_WITHOUT_DIALOG = 2;
	private static final int POST_FEED_WITHOUT_DIALOG_NAME = 3;
	
	/**
	 * Values of inviteStyle handled by inviteFriends.
	 */
	private static final int INVITABLE_FRIENDS = 2;
	private static final int INSTALLED_FRIENDS = 1;
	private static final int INVITE_ONE = 3;
	private static final int INVITE_ALL = 0;
	
	/**
	 * Built in useSimpleFbLogin and read by onLogin when it requests the profile, so it is set
	 * before the login dialog can finish.
	 */
	private Profile.Properties properties;
	/**
	 * Upgrade mode links Facebook to the user already in Xinyd.XYD_USER_ENTITY and skips the
	 * cookie shortcut in login().
	 */
	private boolean isUpdate = false;
	private boolean isLandscape = false;
	/**
	 * Arguments of the last invite() call, kept for replay after the user_friends permission is
	 * granted.
	 */
	private String data = null;
	private String message = "";
	private int  inviteStyle = INVITE_ALL;
	private String tpUserId = "";
	/**
	 * Matched against "invite" and "feed" in onNewPermissionsListener to pick which result
	 * listener hears of a permission outcome and which stored call is replayed.
	 */
	private String event = "login";
	/**
	 * Set by getRequests and sent to the server as "1" or "0" by dealAppRequest.
	 */
	private boolean isReg = false;
	
	/**
	 * 构造函数
	 * @param context
	 * @param mSimpleFacebook
	 * @param event
	 */
	public FBEvents(Context context, SimpleFacebook mSimpleFacebook, String event) {
		// Keeps the given SimpleFacebook instance for onLogin; the context is cast to Activity
		// here and throughout, so it must be an Activity.
		this.context = context;
		this.mSimpleFacebook = mSimpleFacebook;
		this.event = event;
		SimpleFacebook.initialize((Activity) context);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param isUpdate
	 * @param isLandscape
	 * @param event
	 */
	public FBEvents(Context context, boolean isUpdate, boolean isLandscape, String event) {
		// Leaves mSimpleFacebook unset; useSimpleFbLogin assigns it before the login dialog
		// starts.
		this.context = context;
		this.isUpdate = isUpdate;
		this.isLandscape = isLandscape;
		this.event = event;
		SimpleFacebook.initialize((Activity) context);
	}

	// 登陆监听
	private OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			// A login failure is only logged; no result listener is called.
			Log.i("fail", "login failed");
		}

		@Override
		public void onException(Throwable throwable) {
			Log.i("exception", "login exception");
			// Login exceptions report code -3; a refused permission reports -2 and a failed server
			// step -1.
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(-3, "fb login exception", null);
			}
		}

		@Override
		public void onThinking() {
			Log.i("thinking", "login thinking");
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.i("not accept permission", "not accept");
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(-2, "permission denied", null);
			}
		}

		@Override
		public void onLogin() {

			Log.i("login", "login");
			// Publishing the instance to Xinyd lets feed, invite, logout and getRequests check
			// isLogin later.
			Xinyd.mSimpleFacebook = mSimpleFacebook;
			/**
			 * 获取用户信息
			 */
			mSimpleFacebook.getProfile(properties, onProfileListener);

		}
	};

	/**
	 * 个人用户信息
	 */
	private OnProfileListener onProfileListener = new OnProfileListener() {
		
		@Override
		public void onFail(String reason) {
			super.onFail(reason);
			Log.i("fail", reason);
			// A failed profile fetch ends the login with -1 before anything reaches the server.
			if (Xinyd.FB_LGOIN_LISTENER != null) {
				Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "get profile failed", null);
			}
		}

		@Override
		public void onThinking() {
			super.onThinking();
			Log.i("thinking", "thinking");
		}

		@Override
		public void onComplete(final Profile response) {
		
			// The server calls below are blocking network requests, so they run on a new thread
			// rather than the listener's thread.
			new Thread(new Runnable() {				
				@Override
				public void run() {
					//获取accessToken
					Session session = Session.getActiveSession();
					String accessToken = "";
					// Without an active session the token stays the empty string and is still
					// sent.
					if(session != null){
						  accessToken = session.getAccessToken();
						  Xinyd.accessToken = accessToken;
					}
					Log.i("accessToken", accessToken);
					String uid = response.getId();
					String username = response.getName();
	
					String email = response.getEmail();
					String gender = response.getGender();
					String avatar = response.getPicture();
	
					if (avatar != null) {
						Log.d("AVATOR", avatar);
					} else {
						Log.d("AVATOR", "NULL");
					}
	
					String name = response.getUsername();
	
					Log.i("response",
							"birthday:" + response.getBirthday() 
							+ "currency"
							+ response.getCurrency() 
							+ "email:"+ response.getEmail()
							+ "fname:" + response.getFirstName() 
							+ "gender:"
							+ response.getGender() 
							+ "hometown"
							+ response.getHometown() 
							+ "id:" + response.getId()+ "link:"
							+ response.getLink() 
							+ "locale:" + response.getLocale()
							+ "picture" + response.getPicture() 
							+ "username"
							+ response.getLastName());
	
	
					// The JSONException is swallowed, so tp_data may lack fields; a put with a
					// null value leaves that key out, e.g. a missing email gives
					// {"name":"A","gender":"male"}.
					JSONObject tp_json = new JSONObject();
					try {
						tp_json.put("name", username);
						tp_json.put("email", email);
						tp_json.put("gender", gender);
					} catch (JSONException e) {
	
					}
					String tp_data = tp_json.toString();
	
					// Only the avatar of this object is read again, to decide whether to send the
					// picture update.
					FBUserInfo fbUserInfo = new FBUserInfo();
					fbUserInfo.setAvatar(avatar);
					fbUserInfo.setName(name);
					fbUserInfo.setGender(gender);
					fbUserInfo.setUser_id(uid);
	
	
					Log.i("fblogin", response.getName() +":"+ response.getUsername());
					Map<String, String> params = new HashMap<String, String>();
					params.put("tp_code", "fb");
					params.put("tp_data", tp_data);
					params.put("tp_user_id", uid);// facebook user_id
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);
					params.put("game_source", String.valueOf(Xinyd.GAME_ID));
					params.put("tp_app_id", Xinyd.fb_app_id);
					params.put("access_token", accessToken);
					Log.d("fbLogin cookies", Xinyd.QQWSID + " , " + Xinyd.QQWTOKEN + " , " + Xinyd.QQWUID + " , " + Xinyd.QQWUNAME);
	
					int mid;
					// Upgrade mode needs the current user's uid; without a user it shows a toast
					// and returns without calling any listener.
					if (isUpdate) {
						mid = 65482;
						if (Xinyd.XYD_USER_ENTITY != null) {
							params.put("uid", Xinyd.XYD_USER_ENTITY.getUser_id());
							Log.d("fbLogin upgrade", "uid: " + Xinyd.XYD_USER_ENTITY.getUser_id());
						} else {
							XinydToastUtil.showMessage(context, "Login Failed");
							return;
						}
						
					} else {
						// A normal login clears old cookies before the request, so the server sets
						// new ones.
						mid = 65476;
						Xinyd.clear_cookie();
					}
					try {
						// The request code passed here differs between upgrade and normal login.
						String result = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
								params, mid);
	
						// 记录tp_data与tp_user_id
						Xinyd.TP_DATA = tp_data;
						Xinyd.TP_USER_ID = uid;
	
						JSONObject resultObject = new JSONObject(result);
	
						Log.d("fblogin result", resultObject.toString());
						Log.d("fblogin is_upgrade", String.valueOf(isUpdate));
						// error_code 0 is success; saveCookies stores the cookie values that the
						// request left in Xinyd.
						if (resultObject.getInt("error_code") == 0) {
							Xinyd.saveCookies();
	
							String user_id = resultObject.getString("uid");
	
							// The user record is built from those cookie values, and the Facebook
							// display name is kept as its login_email.
							XinydUser xinydUser = new XinydUser();
							xinydUser.setAnonymous(1);
							xinydUser.setLogin_email(username);
							xinydUser.setUser_id(user_id);
							xinydUser.setQQWSID(Xinyd.QQWSID);
							xinydUser.setQQWTOKEN(Xinyd.QQWTOKEN);
							xinydUser.setQQWUID(Xinyd.QQWUID);
							xinydUser.setQQWUNAME(Xinyd.QQWUNAME);
							xinydUser.setTp_data(tp_data);
							xinydUser.setTp_user_id(uid);
	
							Xinyd.XYD_USER_ENTITY = xinydUser;
							XinydUtil.add_user(context, xinydUser);
	
							if (Xinyd.XYD_LOGIN_LISTENER != null) {
								Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "success", xinydUser);
							}
							// In upgrade mode a second request claims the upgrade reward; its
							// result is only logged.
							if (isUpdate) {
								Map<String, String> uparams = new HashMap<String, String>();
								uparams.put("tp_user_id", uid);
								uparams.put("device_id", Xinyd.IMEI);
								uparams.put("uid", Xinyd.XYD_USER_ENTITY.getUser_id());
								uparams.put("game_id", String.valueOf(Xinyd.GAME_ID));
								uparams.put("name", username);
								uparams.put("app_id", Xinyd.APP_ID);
								result = XinydUtil.makeRequest(Xinyd.LOGIN_URL, uparams, Xinyd.UPGRADE_REWARD);
								resultObject = new JSONObject(result);
								Log.d("upgrade reward", resultObject.toString());
							}
							// The avatar update is sent only for a non-empty picture URL, and its
							// result is only logged.
							if (fbUserInfo.getAvatar() != null && fbUserInfo.getAvatar().length() > 0) {
								Map<String, String> aparams = new HashMap<String, String>();
								aparams.put("tp_user_id", uid);
								aparams.put("game_id", String.valueOf(Xinyd.GAME_ID));
								aparams.put("device_id", Xinyd.IMEI);
								aparams.put("avatar", fbUserInfo.getAvatar());
								aparams.put("app_id", Xinyd.APP_ID);
								result = XinydUtil.makeRequest(Xinyd.LOGIN_URL, aparams, Xinyd.UPDATE_AVATAR);
								Log.d("update avatar", result);
							}
	
						} else {
							// Here the server refused the login. In upgrade mode a dialog must be
							// built on the UI thread, while a normal login shows a toast; both
							// report -1 to FB_LGOIN_LISTENER.
							if(isUpdate){
								((Activity) context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(((Activity) context));
										alertDialog.setTitle("Hint");
										alertDialog.setMessage("Failed link to Facebook, please use another account!");
										alertDialog.setPositiveButton("OK", null);
										alertDialog.setNegativeButton("Cancel", null);
										alertDialog.setCancelable(false);
										alertDialog.show();
									}
								});
							}else{
								XinydToastUtil.showMessage(context, "Login Failed");
							}
							if (Xinyd.FB_LGOIN_LISTENER != null)
								Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Login Failed", null);
						}
	
					} catch (IOException e) {
						// Network and parse failures both show a toast and report -1 to
						// FB_LGOIN_LISTENER.
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Can't Connect to Server");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Can't Connect to Server", null);
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Server error");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Server error", null);
					}
	
				}
			}).start();

		}

	};

	// Session监听
	private Session.StatusCallback callback = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The session callback only refreshes Xinyd.accessToken, through onSessionStateChange.
			onSessionStateChange(session, state, exception);
		}
	};

	// 分享监听
	private OnPublishListener onPublishListener = new OnPublishListener() {

		@Override
		public void onException(Throwable throwable) {
			Log.i("exception", "feed exception");
			// Publish errors and failures report -1 to POST_FEED_LISTENER.
			Xinyd.POST_FEED_LISTENER.onComplete(-1, "feed exception");
		}

		@Override
		public void onFail(String reason) {
			Log.i("feed failed", reason);
			Xinyd.POST_FEED_LISTENER.onComplete(-1, reason);
		}

		@Override
		public void onThinking() {
			Log.i("feed thinking", "on thinking");
		}

		@Override
		public void onComplete(final String feedId) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The caller hears of success first; the server report that follows cannot
					// change that result.
					Xinyd.POST_FEED_LISTENER.onComplete(0, feedId);

					Log.i("feed", feedId);
					Map<String, String> params = new HashMap<String, String>();

					params.put("game_id", String.valueOf(Xinyd.GAME_ID));
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);
					params.put("uid", Xinyd.QQWUID);
					// userFeedId comes from the last feed() call, which links the server record to
					// the posted feed id.
					params.put("user_feed_id", String.valueOf(userFeedId));
					params.put("feed_id", feedId);
					try {
						String response = XinydUtil.makeRequest(Xinyd.LOGIN_URL,
								params, 65500);
				
						// The response is parsed and error_code read only to surface a
						// JSONException; a missing field gives the "Server error" toast.
						JSONObject res = new JSONObject(response);

						Log.i("complete feed", res.toString());
						res.getInt("error_code");

					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Can't Connect to Server");
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Server error");
					}
				}
			}).start();

		}
	};

	/**
	 * onFriendsListener
	 */
	private OnFriendsListener onFriendsListener = new OnFriendsListener() {

		@Override
		public void onComplete(List<Profile> friends) {
			// Caps the count at min(20, friends), e.g. 35 friends give 20 ids and 7 friends give
			// 7; an empty list gives an empty array.
			int suggestedFriendsLen = SUGGESTED_FRIENDS_LENGTH;
			int friendsLen = friends.size();
			if (suggestedFriendsLen > friendsLen) {
				suggestedFriendsLen = friendsLen;
			}
			suggestedFriends = new String[suggestedFriendsLen];
			Log.i("friend number", "Number of friends = " + friendsLen);
			int index = 0;
			for (Profile profile : friends) {
				suggestedFriends[index++] = profile.getId();
				// The break after each fill keeps index within the array when the list is longer
				// than the cap.
				if (index >= suggestedFriendsLen) {
					break;
				}
			}
			// Invite the first friends of the list; the user can still re-choose them in the dialog
			Xinyd.mSimpleFacebook.invite(suggestedFriends, message,
					onInviteListener, data);
		}

	};

	/**
	 * onInviteListener
	 */
	private OnInviteListener onInviteListener = new OnInviteListener() {

		@Override
		public void onFail(String reason) {
			// Each invite result goes to INVITE_FRIENDS_LISTENER; only onComplete reports 0.
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, throwable.getMessage());
		}

		@Override
		public void onComplete(List<String> friendIds, String requestId) {
			// Joins the invited ids with commas; the success message is "requestId:id1,id2".
			String invited_friends_ids = "";
			for (String id : friendIds) {
				invited_friends_ids = invited_friends_ids + id + ",";
			}
			// Drops the trailing comma, e.g. "11,22," becomes "11,22"; an empty list stays empty.
			invited_friends_ids = invited_friends_ids.substring(0,
					Math.max(0, invited_friends_ids.length() - 1));
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(0,
					requestId + ":" + invited_friends_ids);
		}

		@Override
		public void onCancel() {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1,
					"user canceled it");

		}

	};

	/**
	 * onNewPermissionsListener
	 */
	private OnNewPermissionsListener onNewPermissionsListener = new OnNewPermissionsListener() {

		@Override
		public void onFail(String reason) {
			// Reasons are appended to a fixed prefix; an event other than "invite" or "feed"
			// reports nothing.
			if (event == "invite") {
				Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, "no user_friends permission" + reason);
			} else if (event == "feed") {
				Xinyd.POST_FEED_LISTENER.onComplete(-1, "no publish_actions permission" + reason);
			}
		}

		@Override
		public void onException(Throwable throwable) {
			if (event == "invite") {
				Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, throwable.getMessage());
			} else if (event == "feed") {
				Xinyd.POST_FEED_LISTENER.onComplete(-1, throwable.getMessage());
			}
		}

		@Override
		public void onThinking() {

		}

		@Override
		public void onSuccess(String arg0, List<Permission> permissions) {
			// 返回申请之后所有的权限信息
			if (event == "feed" && permissions.contains(Permission.PUBLISH_ACTION)) {

				feed(feedInfo, userFeedId, feedStyle);

			} else if (event == "invite" && permissions.contains(Permission.USER_FRIENDS)) {

				invite(message, inviteStyle, tpUserId, data);
			}
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type arg0) {
			if (event == "invite") {
				Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1,
						"you are not accepting user_friends permission");
			} else if (event == "feed") {
				Xinyd.POST_FEED_LISTENER.onComplete(-1,
						"you are not accepting publish_actions permission");
			}
		}

	};

	/**
	 * Logout results are ignored.
	 */
	private OnLogoutListener onLogoutListener = new OnLogoutListener() {

		@Override
		public void onFail(String reason) {

		}

		@Override
		public void onException(Throwable throwable) {

		}

		@Override
		public void onThinking() {

		}

		@Override
		public void onLogout() {
		}
	};

	private OnAppRequestsListener onAppRequestsListener = new OnAppRequestsListener() {

		@Override
		public void onComplete(List<AppRequest> appRequests) {
			// Joins request ids with commas and drops the trailing one, e.g. "5,9," becomes "5,9";
			// with no requests nothing goes to the server.
			String requestIds = "";
			for (AppRequest appRequest : appRequests) {
				requestIds = requestIds + appRequest.getRequestId() + ",";
			}

			if (requestIds.length() > 0) {
				requestIds = requestIds.substring(0, requestIds.length() - 1);
				dealAppRequest(requestIds);
			}
		}

		@Override
		public void onThinking() {

		}

		@Override
		public void onFail(String reason) {

		}

		@Override
		public void onException(Throwable throwable) {

		}
	};

	/**
	 * 回调处理
	 * 
	 * @param session
	 * @param state
	 * @param exception
	 */

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		// The token is stored only when the session is open and present.
		if (state.isOpened() && session != null) {
			Xinyd.accessToken = session.getAccessToken();
		}
	}

	/**
	 * FB登陆
	 */
	public void login() {
		
		// A negative value such as SCREEN_ORIENTATION_UNSPECIFIED (-1) means no orientation is
		// set, so it is locked to landscape or portrait by isLandscape; a set orientation is left
		// alone.
		if (((Activity) context).getRequestedOrientation() < 0) {
			int orientation = isLandscape == true ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

			((Activity) context).setRequestedOrientation(orientation);
		}

		// Only a normal login loads saved cookie values; the isLogin preference is read only for
		// logging.
		if (!isUpdate) {
			Xinyd.getDataFromCookies();
			if(Xinyd.appContext != null){
				SharedPreferences sp;
				sp = Xinyd.appContext.getSharedPreferences("silent.preferences", Context.MODE_PRIVATE);
				Boolean isLogin = sp.getBoolean("isLogin", false);
				Log.d("fblogin cookie record", Xinyd.QQWSID + " , " + Xinyd.QQWTOKEN + " , " + Xinyd.QQWUID + " , " + Xinyd.QQWUNAME);
				Log.d("fblogin cookie isLogin", String.valueOf(isLogin));
			}
		}

		SimpleFacebook.initialize((Activity) context);
		Xinyd.mSimpleFacebook = SimpleFacebook.getInstance((Activity) context);
			
		// A live Facebook session plus saved QQWSID, QQWTOKEN and TP_USER_ID allow a server login
		// without the dialog; upgrade mode always takes the dialog path.
		if (Xinyd.mSimpleFacebook != null
				&& Xinyd.mSimpleFacebook.isLogin()
				&& !Xinyd.QQWSID.equals("")
				&& !Xinyd.QQWTOKEN.equals("")
				&& !Xinyd.TP_USER_ID.equals("")
				&& !isUpdate) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("tp_code", "fb");
					params.put("tp_data", Xinyd.TP_DATA);
					params.put("tp_user_id", Xinyd.TP_USER_ID);
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);
					try {
						// The saved tp_data and tp_user_id are resent with the same request code
						// as a normal login, but without an access token.
						final String result = XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65476);

						JSONObject resultObject = new JSONObject(result);

						Log.d("fb cookie login result", resultObject.toString());
						// Success builds the user as onProfileListener does, but from stored
						// values; the stored QQWUNAME serves as login_email.
						if (resultObject.getInt("error_code") == 0) {
							Xinyd.saveCookies();

							String user_id = resultObject.getString("uid");

							XinydUser xinydUser = new XinydUser();
							xinydUser.setAnonymous(1);
							xinydUser.setLogin_email(Xinyd.QQWUNAME);
							xinydUser.setUser_id(user_id);
							xinydUser.setQQWSID(Xinyd.QQWSID);
							xinydUser.setQQWTOKEN(Xinyd.QQWTOKEN);
							xinydUser.setQQWUID(Xinyd.QQWUID);
							xinydUser.setQQWUNAME(Xinyd.QQWUNAME);
							xinydUser.setTp_data(Xinyd.TP_DATA);
							xinydUser.setTp_user_id(Xinyd.TP_USER_ID);

							Xinyd.XYD_USER_ENTITY = xinydUser;
							XinydUtil.add_user(context, xinydUser);

							if (Xinyd.XYD_LOGIN_LISTENER != null) {
								Xinyd.XYD_LOGIN_LISTENER.onComplete(0, "success", xinydUser);
							}
						} else {
							// If the server refuses the saved data, the full dialog login runs
							// instead.
							useSimpleFbLogin();
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Can't Connect to Server");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Can't Connect to Server", null);
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Server error");
						if (Xinyd.FB_LGOIN_LISTENER != null)
							Xinyd.FB_LGOIN_LISTENER.onComplete(-1, "Server error", null);
					} finally {
						Session.getActiveSession();
					}
				}
			}).start();
		} else {
			useSimpleFbLogin();
		}
		// Runs on the calling thread after either path has started; onCreate gets no saved state.
		uiHelper = new UiLifecycleHelper((Activity) context, callback);		
		uiHelper.onCreate(null);
	}
	
	/**
	 * Runs on the UI thread, which the login dialog needs, and is also reached from the
	 * cookie-login thread.
	 */
	private void useSimpleFbLogin() {
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Permission[] permissions = new Permission[] {
						Permission.USER_PHOTOS, Permission.EMAIL,
						Permission.USER_ABOUT_ME, Permission.PUBLISH_ACTION,
						Permission.PUBLIC_PROFILE, Permission.USER_FRIENDS };

				// Asks for a 100x100 square picture in the profile, which onProfileListener sends
				// to the server as the avatar.
				PictureAttributes pa = Attributes.createPictureAttributes();
				pa.setHeight(100);
				pa.setWidth(100);
				pa.setType(PictureAttributes.PictureType.SQUARE);
				properties = new Profile.Properties.Builder().add("id")
						.add("first_name").add("name")
						.add("gender").add("picture", pa)
						.add("birthday")
						.add("work")
						.add("email")
						.build();

				// Create simple facebook configuration
				SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
						.setAppId(Xinyd.fb_app_id).setNamespace("obnerex")
						.setPermissions(permissions)
						.build();

				// The configuration is set before the instance is fetched and login starts, so the
				// login uses this app id and these six permissions.
				SimpleFacebook.setConfiguration(configuration);
				mSimpleFacebook = SimpleFacebook
						.getInstance((Activity) context);

				mSimpleFacebook.login(onLoginListener);
			}
		});
	}

	/**
	 * 分享FB
	 * 
	 * @param feedInfo
	 * @param userFeedId
	 * @param feedStyle
	 */
	public void feed(FeedInfo feedInfo, int userFeedId, int feedStyle) {
		// The fields are set before any check, so a replay from onNewPermissionsListener sees the
		// same arguments.
		this.userFeedId = userFeedId;
		this.feedStyle = feedStyle;
		this.feedInfo = feedInfo;

		if (Xinyd.mSimpleFacebook != null
				&& Xinyd.mSimpleFacebook.isLogin()) {

			// A dialog post skips the permission check; a direct post needs publish_actions, and
			// if it is missing checkPermission requests it and the listener calls feed again once
			// it is granted.
			if (feedInfo.getIsShowDialog()) {
				postFeed(feedStyle, feedInfo);
			} else {
				if (checkPermission("publish_actions")) {
					postFeed(feedStyle, feedInfo);
				}
			}
		} else {
			// Code -2 means there is no logged-in Facebook instance.
			Xinyd.POST_FEED_LISTENER.onComplete(-2, "you are not login");
		}
	}

	private void postFeed(int feedStyle, FeedInfo feedInfo) {
		boolean isShowDialog = feedInfo.getIsShowDialog();
		// Styles 0 and 2 include the name, styles 2 and 3 add the message; any other style posts
		// nothing and calls no listener.
		switch (feedStyle) {
		case POST_FEED:

			Feed feed = new Feed.Builder()
					.setName(feedInfo.getName())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();

			excPost(feed, isShowDialog);

			break;
		case POST_FEED_WITHOUT_NAME:

			feed = new Feed.Builder()
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();

			excPost(feed, isShowDialog);
			break;
		case POST_FEED_WITHOUT_DIALOG:

			feed = new Feed.Builder()
					.setMessage(feedInfo.getMessage())
					.setName(feedInfo.getName())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();

			excPost(feed, isShowDialog);

			break;
		case POST_FEED_WITHOUT_DIALOG_NAME:

			feed = new Feed.Builder()
					.setMessage(feedInfo.getMessage())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();

			excPost(feed, isShowDialog);

			break;

		}
	}

	/**
	 * 执行分享
	 * 
	 * @param feed
	 * @param isShowDialog
	 */
	private void excPost(final Feed feed, final boolean isShowDialog) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// publish runs on the UI thread because it may open a dialog, and the dialog flag
				// comes from FeedInfo whatever the style.
				Xinyd.mSimpleFacebook.publish(feed, isShowDialog, onPublishListener);
			}
		});

	}

	/**
	 * 邀请好友
	 * 
	 * @param message
	 * @param inviteStyle
	 * @param tpUserId
	 * @param data
	 */
	public void invite(String message, int inviteStyle, String tpUserId, String data) {
		this.message = message;
		this.inviteStyle = inviteStyle;
		this.tpUserId = tpUserId;
		this.data = data;

		if (Xinyd.mSimpleFacebook != null
				&& Xinyd.mSimpleFacebook.isLogin()) {
			// Inviting one friend needs a non-empty tpUserId; otherwise -1 is reported before any
			// permission check.
			if (inviteStyle == INVITE_ONE) {
				if (tpUserId == null || tpUserId.equals("")) {
					Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, "params tpUserId error");
					return;
				}
			}
			// If user_friends is missing, checkPermission requests it and returns false; the
			// listener then calls invite again with the stored fields.
			if (checkPermission("user_friends")) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						inviteFriends(inviteStyle, tpUserId);
					}
				});

			}

		} else {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-2, "you are not login");
		}
	}

	/**
	 * 请求Facebook邀请好友
	 * 
	 * @param inviteStyle
	 * @param tpUserId
	 */
	private void inviteFriends(int inviteStyle, String tpUserId) {

		// Local properties for the friend lists; this shadows the profile field used at login.
		Profile.Properties properties = new Profile.Properties.Builder()
				.add("id").add("first_name")
				.add("last_name").add("birthday")
				.add("age_range").add("email")
				.add("gender").add("installed").build();

		// INVITE_ALL opens the invite dialog with no friends chosen; the two list styles fetch
		// friends and hand them to onFriendsListener; any other style does nothing.
		switch (inviteStyle) {
		case INVITE_ALL:
			/**
			 * no friends specified, which will open Facebook native UI
			 */
			Xinyd.mSimpleFacebook.invite(message, onInviteListener, data);

			break;
		case INSTALLED_FRIENDS:

			/*
			 * Get friends from facebook, then invite them (request)
			 */
			Xinyd.mSimpleFacebook.getFriends(properties, onFriendsListener);

			break;
		case INVITABLE_FRIENDS:

			Xinyd.mSimpleFacebook.getInvitableFriends(properties, onFriendsListener);
			break;

		case INVITE_ONE:

			Log.i("message", message);
			Log.i("tp_user_id", tpUserId);

			// Invites the one Facebook user id checked in invite().
			Xinyd.mSimpleFacebook.invite(tpUserId, message, onInviteListener, data);

			break;

		}
	}

	private boolean checkPermission(String permission) {
		// Returns true only when logged in and the permission is already granted.
		if (Xinyd.mSimpleFacebook != null && Xinyd.mSimpleFacebook.isLogin()) {
			// check if user has granted all required permissions
			List<String> permissions = Xinyd.mSimpleFacebook.getGrantedPermissions();
			if (!permissions.contains(permission)) {
				// publish_actions is requested with the dialog flag true and user_friends with
				// false; both return false so the caller waits for onNewPermissionsListener.
				if (permission == "publish_actions") {
					Permission[] per = new Permission[] { Permission.PUBLISH_ACTION };
					boolean isDialog = true;
					Xinyd.mSimpleFacebook.requestNewPermissions(per, isDialog,onNewPermissionsListener);
					return false;
				} else if (permission == "user_friends") {
					Permission[] per = new Permission[] { Permission.USER_FRIENDS };
					boolean isDialog = false;
					Xinyd.mSimpleFacebook.requestNewPermissions(per, isDialog ,onNewPermissionsListener);
					return false;
				}
				// Any other missing permission is neither requested nor reported.
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 登出FB
	 */
	public void logout() {
		// Does nothing when not logged in.
		if (Xinyd.mSimpleFacebook != null && Xinyd.mSimpleFacebook.isLogin()) {
			Xinyd.mSimpleFacebook.logout(onLogoutListener);
		}
	}

	/**
	 * 获取App请求
	 * @param isReg
	 */
	public void getRequests(boolean isReg) {
		// isReg is stored for dealAppRequest, and the fetch runs on the UI thread; when not logged
		// in nothing happens and no listener is called.
		this.isReg = isReg;
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (Xinyd.mSimpleFacebook != null && Xinyd.mSimpleFacebook.isLogin()) {
					Xinyd.mSimpleFacebook
							.getAppRequests(onAppRequestsListener);
				}
			}
		});
	}

	/**
	 * 处理App请求
	 * @param requestIds
	 */
	private void dealAppRequest(final String requestIds) {
		// isReg becomes "1" or "0" for the is_reg parameter.
		final String reg = isReg == true ? "1" : "0";

		// The token is refreshed on the calling thread before the background thread reads
		// Xinyd.accessToken.
		Session session = Session.getActiveSession();

		if (session != null) {
			Xinyd.accessToken = session.getAccessToken();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();

				params.put("game_id", String.valueOf(Xinyd.GAME_ID));
				params.put("device_id", Xinyd.IMEI);
				params.put("app_id", Xinyd.APP_ID);
				params.put("uid", Xinyd.QQWUID);
				params.put("tp_app_id", Xinyd.fb_app_id);
				params.put("access_token", Xinyd.accessToken);
				params.put("is_reg", reg);
				params.put("request_ids", requestIds);

				try {
					// The server reply is only logged; errors show a toast and reach no listener.
					String response = XinydUtil
							.makeRequest(Xinyd.LOGIN_URL, params, 65502);

					final JSONObject res = new JSONObject(response);

					Log.i("appRequest", res.toString());

					res.getInt("error_code");

				} catch (IOException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context, "Can't Connect to Server");
				} catch (JSONException e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(context, "Server Error");
				}
			}
		}).start();

	}
} // end of class
