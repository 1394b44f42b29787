// Stand-in for the Facebook service behind the SDK 3 dialogs: the account that signs in there.
// It holds the one shared in-memory state of the Facebook stand-ins. Nobody signs in until a
// test's own call to signIn.
package com.facebook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FacebookService {

	public static final class Person {
		public final String id;
		public final String firstName;
		public final String lastName;
		public final String email;
		public final String gender;
		public final String picture;
		public final boolean installed;
		// what the account posted: each feed's fields, each invite's message and data
		final List<Map<String, String>> feeds = new ArrayList<Map<String, String>>();
		final List<Map<String, String>> invites = new ArrayList<Map<String, String>>();

		Person(String id, String firstName, String lastName, String email,
				String gender, String picture, boolean installed) {
			this.id = id;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.gender = gender;
			this.picture = picture;
			this.installed = installed;
		}
	}

	private static Person account;
	private static final List<Person> friends = new ArrayList<Person>();
	private static final List<String> appRequests = new ArrayList<String>();
	private static final Set<String> refused = new HashSet<String>();
	private static int serial;

	private FacebookService() {
	}

	// Test hook: the user who signs in at the login dialog from now on. A new account: no friends,
	// no pending app requests, and it accepts every permission it is asked for.
	public static synchronized void signIn(String id, String firstName, String lastName,
			String email, String gender, String picture) {
		account = new Person(id, firstName, lastName, email, gender, picture, true);
		friends.clear();
		appRequests.clear();
		refused.clear();
	}

	// Test hook: a friend of the account; installed tells whether the friend has the game.
	public static synchronized void addFriend(String id, String firstName, String lastName,
			boolean installed, String picture) {
		friends.add(new Person(id, firstName, lastName, null, null, picture, installed));
	}

	// Test hook: an app request waiting for the account.
	public static synchronized void addAppRequest(String requestId) {
		appRequests.add(requestId);
	}

	// Test hook: the user refuses (refuse true) or accepts again a permission, e.g. "publish_actions".
	public static synchronized void refusePermission(String permission, boolean refuse) {
		if (refuse) {
			refused.add(permission);
		} else {
			refused.remove(permission);
		}
	}

	// Test hook: nobody signed in, no session, no lifecycle helper listening.
	public static void reset() {
		synchronized (FacebookService.class) {
			account = null;
			friends.clear();
			appRequests.clear();
			refused.clear();
			serial = 0;
		}
		Session.reset();
	}

	// Test hook: the feeds on the signed-in account's wall, oldest first (name, caption,
	// description, link, picture, message, and "dialog": whether it was posted through the dialog).
	public static synchronized List<Map<String, String>> feeds() {
		return new ArrayList<Map<String, String>>(account == null
				? new ArrayList<Map<String, String>>() : account.feeds);
	}

	// Test hook: the invites the signed-in account sent, oldest first (message, data).
	public static synchronized List<Map<String, String>> invites() {
		return new ArrayList<Map<String, String>>(account == null
				? new ArrayList<Map<String, String>>() : account.invites);
	}

	// The members below serve the SimpleFacebook stand-in.

	public static synchronized void keepFeed(Map<String, String> feed) {
		account.feeds.add(feed);
	}

	public static synchronized void keepInvite(String message, String data) {
		Map<String, String> invite = new HashMap<String, String>();
		invite.put("message", message);
		invite.put("data", data);
		account.invites.add(invite);
	}

	public static synchronized Person account() {
		return account;
	}

	public static synchronized List<Person> friends() {
		return new ArrayList<Person>(friends);
	}

	public static synchronized List<String> appRequests() {
		return new ArrayList<String>(appRequests);
	}

	public static synchronized boolean refuses(String permission) {
		return refused.contains(permission);
	}

	public static synchronized int nextSerial() {
		return ++serial;
	}

	// Opens a session for the account with these permissions, or adds them to the open one.
	public static Session openSession(List<String> permissions) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.addPermissions(permissions);
			return session;
		}
		Person person = account();
		session = new Session("token-" + person.id + "-" + nextSerial(), permissions);
		Session.setActiveSession(session);
		return session;
	}
}
