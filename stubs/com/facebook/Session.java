// Stand-in for the Facebook SDK 3 Session: a sign-in service, not rebuilt here.
// The SimpleFacebook stand-in opens the active session when the account of FacebookService
// signs in; every change is told to the callbacks of the living UiLifecycleHelpers.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * A new session in this stub starts opened, with its token and permissions already granted,
	 * whereas a Facebook SDK 3 Session starts in CREATED and opens only through an open request.
	 */
	private SessionState state = SessionState.OPENED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();

	Session(String accessToken, List<String> permissions) {
		this.accessToken = accessToken;
		addPermissions(permissions);
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void closeAndClearTokenInformation() {
		synchronized (this) {
			if (!state.isOpened()) {
				return;
			}
			state = SessionState.CLOSED;
			accessToken = "";
			permissions.clear();
		}
		tell(this, SessionState.CLOSED);
	}

	synchronized void addPermissions(List<String> granted) {
		for (String permission : granted) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	static void setActiveSession(Session session) {
		synchronized (Session.class) {
			activeSession = session;
		}
		tell(session, SessionState.OPENED);
	}

	static synchronized void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	static synchronized void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	static synchronized void reset() {
		activeSession = null;
		callbacks.clear();
	}

	private static void tell(Session session, SessionState state) {
		List<StatusCallback> listening;
		synchronized (Session.class) {
			listening = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : listening) {
			callback.call(session, state, null);
		}
	}
}
