package com.bravalio.platform.android;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bravalio.platform.android.model.XinydUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformserver.PlatformServer;

/**
 * The README's example: plays the game that embeds the SDK. It starts the platform server
 * stand-in, sets Xinyd up, opens Navigate, taps the guest login button and prints what the login
 * listener heard. Run: mvn -q test -Dtest=GuestLoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginExample {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start(0);
		Application game = RuntimeEnvironment.getApplication();
		// These statics are set before Navigate is built so that the screen and its login request
		// use them.
		Xinyd.PACKAGE_NAME = game.getPackageName();
		Xinyd.APP_ID = "1001";
		Xinyd.IMEI = "example-device";
		Xinyd.LOGIN_URL = server.url();
		// One-element array so the anonymous listener can write the result back to this method.
		final Object[] heard = new Object[1];
		Xinyd.XYD_LOGIN_LISTENER = new Xinyd.LoginListener() {
			@Override
			public void onComplete(int code, String msg, XinydUser user) {
				heard[0] = "code=" + code + " message=" + msg + " uid="
						+ (user == null ? null : user.getUser_id());
			}
		};
		Intent intent = new Intent(game, Navigate.class).putExtra("packageName", Xinyd.PACKAGE_NAME)
				.putExtra("login_url", Xinyd.LOGIN_URL).putExtra("isLandscape", false);
		Navigate navigate = Robolectric.buildActivity(Navigate.class, intent).setup().get();
		View guest = navigate.findViewById(navigate.getResources().getIdentifier("fastLogin", "id",
				Xinyd.PACKAGE_NAME));
		guest.performClick();
		// Polls up to 500 times, 20 ms apart, about 10 seconds. Idling the main looper lets posted
		// callbacks run. The line prints null if the listener was never called.
		for (int i = 0; i < 500 && heard[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		System.out.println("login listener: " + heard[0]);
		server.stop();
	}
}
