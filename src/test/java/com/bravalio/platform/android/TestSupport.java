/*
 * Resets SDK state and starts a new PlatformServer for each test, records listener callbacks, and
 * pumps the main looper until an asynchronous condition holds. start must run before any screen is
 * built. It points LOGIN_URL at the new server and clears the cookie, the user entity, the TP
 * fields and the login and purchase listeners. Heard collects each callback as an array that tests
 * read back with last.
 */
package com.bravalio.platform.android;

import android.app.Application;

import com.bravalio.platform.android.db.XinydDBManager;
import com.bravalio.platform.android.model.XinydUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

/** Plays the game's part: a fresh server stand-in and SDK state for each test. */
public class TestSupport {

	public static PlatformServer start() throws Exception {
		// Clears the private static dbManager through reflection so that no manager from an
		// earlier test's application is reused.
		Field dbManager = XinydDBManager.class.getDeclaredField("dbManager");
		dbManager.setAccessible(true);
		dbManager.set(null, null);
		// The server is started with port 0, and url() reports the address it actually uses.
		PlatformServer server = PlatformServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		Xinyd.clear_cookie();
		Xinyd.TP_DATA = "";
		Xinyd.TP_USER_ID = "";
		Xinyd.XYD_USER_ENTITY = null;
		Xinyd.XYD_LOGIN_LISTENER = null;
		Xinyd.XYD_PURCHASE_LISTENER = null;
		Xinyd.PACKAGE_NAME = app.getPackageName();
		Xinyd.appContext = app;
		Xinyd.APP_ID = "1001";
		Xinyd.IMEI = "device-1";
		Xinyd.LOGIN_URL = server.url();
		return server;
	}

	/** Records what a login listener hears. */
	public static class Heard implements Xinyd.LoginListener, Xinyd.DialogListener {
		/**
		 * Each entry is {code, msg, user} from the three-argument callback, or {code, msg} from
		 * the two-argument one.
		 */
		public final List<Object[]> calls = new ArrayList<Object[]>();

		public synchronized void onComplete(int code, String msg, XinydUser user) {
			calls.add(new Object[] { code, msg, user });
		}

		public synchronized void onComplete(int code, String msg) {
			calls.add(new Object[] { code, msg });
		}

		/**
		 * Returns null when nothing has been heard, which lets tests assert that no callback came.
		 */
		public synchronized Object[] last() {
			return calls.isEmpty() ? null : calls.get(calls.size() - 1);
		}
	}

	/** Runs the main looper until the condition holds (background threads answer meanwhile). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds with an AssertionError instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling delivers results that background threads posted, and the short sleep gives
			// those threads time to progress.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A last idle runs work posted just before the condition became true.
		ShadowLooper.idleMainLooper();
	}
}
