// Stand-in for the SimpleFacebook wrapper of the Facebook SDK 3: a sign-in service, not rebuilt here.
// Every answer comes from the account a test signed in through com.facebook.FacebookService
// (nobody by default). Callbacks run at once on the calling thread.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookService;
import com.facebook.Session;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SimpleFacebook {

	private static SimpleFacebook instance;
	private static SimpleFacebookConfiguration configuration;

	public static void initialize(Activity activity) {
		getInstance(activity);
	}

	public static synchronized SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	public static synchronized SimpleFacebook getInstance() {
		return instance;
	}

	public static synchronized void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	/**
	 * No login dialog opens in this stub, unlike the library: the outcome comes at once from the
	 * account and the refused permissions set in FacebookService.
	 */
	public void login(OnLoginListener listener) {
		if (FacebookService.account() == null) {
			// nobody signs in at the dialog: the user backed out
			listener.onFail("User canceled the login");
			return;
		}
		SimpleFacebookConfiguration config;
		synchronized (SimpleFacebook.class) {
			config = configuration;
		}
		Permission refused = grant(config == null ? new Permission[0] : config.permissions);
		if (refused != null) {
			listener.onNotAcceptingPermissions(refused.type);
		} else {
			listener.onLogin();
		}
	}

	public boolean isLogin() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public List<String> getGrantedPermissions() {
		if (!isLogin()) {
			return new ArrayList<String>();
		}
		return Session.getActiveSession().getPermissions();
	}

	public void requestNewPermissions(Permission[] permissions, boolean showPublish,
			OnNewPermissionsListener listener) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		Permission refused = grant(permissions);
		if (refused != null) {
			listener.onNotAcceptingPermissions(refused.type);
			return;
		}
		List<Permission> granted = new ArrayList<Permission>();
		for (String value : getGrantedPermissions()) {
			Permission permission = Permission.fromValue(value);
			if (permission != null) {
				granted.add(permission);
			}
		}
		listener.onSuccess(Session.getActiveSession().getAccessToken(), granted);
	}

	public void getProfile(Profile.Properties properties, OnProfileListener listener) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		listener.onComplete(Profile.of(FacebookService.account(), properties));
	}

	public void getFriends(Profile.Properties properties, OnFriendsListener listener) {
		friends(properties, listener, true);
	}

	public void getInvitableFriends(Profile.Properties properties, OnFriendsListener listener) {
		friends(properties, listener, false);
	}

	public void invite(String message, OnInviteListener listener, String data) {
		invite(new String[0], message, listener, data);
	}

	public void invite(String to, String message, OnInviteListener listener, String data) {
		invite(new String[] { to }, message, listener, data);
	}

	/**
	 * This stub shows no request dialog; the library lets the user pick recipients there, while
	 * here every friend counts as picked when none is suggested.
	 */
	public void invite(String[] suggestedFriends, String message, OnInviteListener listener,
			String data) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		List<String> to = new ArrayList<String>(Arrays.asList(suggestedFriends));
		if (to.isEmpty()) {
			// nobody suggested: the user picks every friend in the dialog
			for (FacebookService.Person friend : FacebookService.friends()) {
				to.add(friend.id);
			}
		}
		if (to.isEmpty()) {
			// nobody to pick: the user closes the dialog
			listener.onCancel();
			return;
		}
		FacebookService.keepInvite(message, data);
		listener.onComplete(to, String.valueOf(FacebookService.nextSerial()));
	}

	/**
	 * With withDialog true, the library opens the feed dialog for the user to confirm; this stub
	 * posts at once, as if the user had confirmed.
	 */
	public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		// the feed dialog posts as the user; a direct post needs publish_actions
		if (!withDialog && !getGrantedPermissions().contains(Permission.PUBLISH_ACTION.value)) {
			listener.onFail("No publish_actions permission");
			return;
		}
		Map<String, String> fields = feed.fields();
		fields.put("dialog", String.valueOf(withDialog));
		FacebookService.keepFeed(fields);
		listener.onComplete(FacebookService.account().id + "_" + FacebookService.nextSerial());
	}

	public void getAppRequests(OnAppRequestsListener listener) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		List<AppRequest> requests = new ArrayList<AppRequest>();
		for (String requestId : FacebookService.appRequests()) {
			requests.add(new AppRequest(requestId));
		}
		listener.onComplete(requests);
	}

	public void logout(OnLogoutListener listener) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		listener.onLogout();
	}

	/**
	 * Empty in this stub; the library passes the result on to the Facebook session so that a
	 * pending login or permission dialog can finish.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// the stand-in's dialogs answer at once, so no result is pending
	}

	// The user's answer to the permissions asked: the session is opened with (or given) the
	// accepted ones; returns the first refused one, or null.
	private Permission grant(Permission[] asked) {
		List<String> accepted = new ArrayList<String>();
		Permission refused = null;
		for (Permission permission : asked) {
			if (FacebookService.refuses(permission.value)) {
				if (refused == null) {
					refused = permission;
				}
			} else {
				accepted.add(permission.value);
			}
		}
		FacebookService.openSession(accepted);
		return refused;
	}

	// Installed friends, or the invitable ones; only with user_friends granted.
	private void friends(Profile.Properties properties, OnFriendsListener listener,
			boolean installed) {
		if (!isLogin()) {
			listener.onFail("You are not logged in");
			return;
		}
		List<Profile> friends = new ArrayList<Profile>();
		if (getGrantedPermissions().contains(Permission.USER_FRIENDS.value)) {
			for (FacebookService.Person friend : FacebookService.friends()) {
				if (friend.installed == installed) {
					friends.add(Profile.of(friend, properties));
				}
			}
		}
		listener.onComplete(friends);
	}
}
