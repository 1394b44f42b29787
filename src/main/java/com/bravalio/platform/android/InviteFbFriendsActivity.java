/*
 * Sends Facebook app invites to the user's friends and reports the outcome through
 * Xinyd.INVITE_FRIENDS_LISTENER. onCreate reads the invite style, message, target user id and data
 * from the intent, then initial configures SimpleFacebook and logs in. After login, inviteFriends
 * either opens the general invite, invites one user, or fetches installed or invitable friends so
 * onFriendsListener can invite the first 20 of them. Each onInviteListener callback reports 0 for
 * success or -1 otherwise, then finishes the activity.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;

public class InviteFbFriendsActivity extends Activity {

	private Context context;
	
	private SimpleFacebook mSimpleFacebook;
	private String data = null;
	private String message = "";
	/**
	 * Styles 0 to 3 map to the constants below, and any other value reaches the default case and
	 * sends no invite.
	 */
	private int inviteStyle = INVITE_ALL;
	private String tpUserId = "";
	/**
	 * Holds up to SUGGESTED_FRIENDS_LENGTH friend ids, filled in onFriendsListener.
	 */
	private String[] suggestedFriends;
	private static final int SUGGESTED_FRIENDS_LENGTH = 20;
	private static final int INVITE_ALL = 0;
	private static final int INSTALLED_FRIENDS = 1;
	private static final int INVITABLE_FRIENDS = 2;
	private static final int INVITE_ONE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		inviteStyle = getIntent().getIntExtra("inviteStyle", INVITE_ALL);
		message = getIntent().getStringExtra("message");
		tpUserId = getIntent().getStringExtra("tpUserId");
		data = getIntent().getStringExtra("data");

		// Inviting one person needs a target id, so a missing or empty tpUserId is reported as -1
		// before any login.
		if (inviteStyle == INVITE_ONE
				&& (tpUserId == null || tpUserId.equals(""))) {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, "params tpUserId error");
			((Activity) context).finish();
			return;
		}
		initial(inviteStyle, tpUserId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		Log.i("test","on resume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the login dialog result to SimpleFacebook so the OnLoginListener in initial
		// gets called.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("test", "on activity result");
	}

	private void initial(final int inviteStyle, final String tpUserId) {
		final Permission[] permissions = new Permission[] { Permission.USER_PHOTOS,
				Permission.EMAIL, Permission.USER_ABOUT_ME,
				Permission.PUBLISH_ACTION, Permission.PUBLIC_PROFILE,
				Permission.USER_FRIENDS };

		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(Xinyd.fb_app_id)
				.setNamespace("obnerex")
				.setPermissions(permissions)
				.build();
		SimpleFacebook.setConfiguration(configuration);
		// A failed login is reported as -1 through INVITE_FRIENDS_LISTENER and finishes the activity.
		SimpleFacebook.getInstance(this).login(new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				onInviteListener.onFail(reason);
			}

			@Override
			public void onException(Throwable throwable) {
				onInviteListener.onException(throwable);
			}

			@Override
			public void onThinking() {

			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type arg0) {
				onInviteListener.onFail("permission denied");
			}

			@Override
			public void onLogin() {
				// Takes the configured instance again before choosing the invite style.
				mSimpleFacebook = SimpleFacebook.getInstance();
				inviteFriends(inviteStyle, tpUserId);
			}
		});
	}

	private void inviteFriends(int inviteStyle, String tpUserId) {

		// Includes INSTALLED among the fields fetched for each friend in the two friend-list
		// styles.
		Profile.Properties properties = new Profile.Properties.Builder()
				.add(Profile.Properties.ID).add(Profile.Properties.FIRST_NAME)
				.add(Profile.Properties.LAST_NAME)
				.add(Profile.Properties.BIRTHDAY)
				.add(Profile.Properties.AGE_RANGE)
				.add(Profile.Properties.EMAIL)
				.add(Profile.Properties.GENDER)
				.add(Profile.Properties.INSTALLED).build();
		switch (inviteStyle) {
		case INVITE_ALL:
			// Opens the general invite with the message, passing data along with the request.
			mSimpleFacebook.invite(message, onInviteListener, data);
			break;
		case INSTALLED_FRIENDS:
			// fetch the installed friends
			mSimpleFacebook.getFriends(properties, onFriendsListener);
			break;
		case INVITABLE_FRIENDS:
			// fetch the uninstalled friends
			mSimpleFacebook.getInvitableFriends(properties, onFriendsListener);
			break;
		case INVITE_ONE:
			Log.i("message", message);
			Log.i("tp_user_id", tpUserId);
			mSimpleFacebook.invite(tpUserId, message, onInviteListener, data);
			break;
		default:
			break;
		}
	}

	private OnFriendsListener onFriendsListener = new OnFriendsListener() {
		@Override
		public void onComplete(final List<Profile> friends) {
			// Caps the list at 20 ids: 35 friends give 20 ids, and 7 friends give 7.
			int suggestedFriendsLen = SUGGESTED_FRIENDS_LENGTH;
			int friendsLen = friends.size();
			if (SUGGESTED_FRIENDS_LENGTH > friendsLen) {
				suggestedFriendsLen = friendsLen;
			}
			suggestedFriends = new String[suggestedFriendsLen];
			Log.i("friend number", "Number of friends = " + friendsLen);
			int i = 0;
			for (Profile profile : friends) {
				if (i >= suggestedFriends.length) {
					break;
				}
				suggestedFriends[i++] = profile.getId();
			}
		
			// Sends one invite request to all the collected ids.
			mSimpleFacebook.invite(suggestedFriends, message, onInviteListener, data);
		}
	};

	private OnInviteListener onInviteListener = new OnInviteListener() {

		@Override
		public void onFail(String reason) {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, reason);
			((Activity) context).finish();
		}

		@Override
		public void onException(Throwable e) {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, e.getMessage());
			((Activity) context).finish();
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {
			String invitedFriendsIds = "";
			// Joins the ids with commas: ["a","b"] gives "a,b," and then "a,b", so the listener
			// receives "requestId:a,b".
			for (String s : invitedFriends) {
				invitedFriendsIds += s + ",";
		    }
			// Drops the trailing comma; an empty list stays empty.
			invitedFriendsIds = invitedFriendsIds.substring(0, Math.max(0, invitedFriendsIds.length() - 1));
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(0, requestId + ":" + invitedFriendsIds);
			((Activity) context).finish();
		}

		@Override
		public void onCancel() {
			Xinyd.INVITE_FRIENDS_LISTENER.onComplete(-1, "user canceled it");
			((Activity) context).finish();
		}

	}; // end of onInviteListener
}
