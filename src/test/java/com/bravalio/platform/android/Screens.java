package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravalio.platform.android.util.XinydUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Plays the user's part on the account screens. */
class Screens {

	/**
	 * The extras Navigate is started with. emailLogin reuses them for RegisterActivity.
	 */
	static Intent navigateIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), Navigate.class)
				.putExtra("packageName", Xinyd.PACKAGE_NAME).putExtra("login_url", Xinyd.LOGIN_URL)
				.putExtra("isLandscape", false);
	}

	static Navigate navigate() {
		return Robolectric.buildActivity(Navigate.class, navigateIntent()).setup().get();
	}

	/**
	 * Views are looked up by resource name within Xinyd.PACKAGE_NAME, which TestSupport.start sets
	 * to the app package. getIdentifier returns 0 for an unknown name.
	 */
	static View view(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", Xinyd.PACKAGE_NAME));
	}

	static View view(View parent, String name) {
		return parent.findViewById(parent.getResources().getIdentifier(name, "id", Xinyd.PACKAGE_NAME));
	}

	static void type(Activity activity, String name, String text) {
		((EditText) view(activity, name)).setText(text);
	}

	/** Taps the button and starts the screen it asked for with the request code it gave. */
	static <T extends Activity> T open(Activity from, String button, Class<T> screen, int requestCode) {
		// open checks the class and request code that were asked for. It then builds the new
		// screen from that same intent, so its extras arrive.
		view(from, button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** A guest login from a Navigate without saved accounts. */
	static void guestLogin() throws Exception {
		Navigate navigate = navigate();
		// Relies on the first-login layout, which is the one that carries fastLogin.
		view(navigate, "fastLogin").performClick();
		TestSupport.await(navigate::isFinishing);
	}

	/** Logs in on the email login screen (RegisterActivity) started with Navigate's extras. */
	static void emailLogin(String email, String password) throws Exception {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, navigateIntent()).setup().get();
		type(screen, "editText1", email);
		type(screen, "editText2", password);
		// Does not wait for the reply; callers await the listener.
		view(screen, "button1").performClick();
	}

	/** An account registered on another device: known to the server, not stored here. */
	static String registeredElsewhere(String email, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_email", email);
		params.put("password", password);
		// Sent directly through XinydUtil under 65475, so nothing is stored locally.
		String reply = XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65475);
		// Clears the cookie so this request's session does not carry over into the app's own
		// logins.
		Xinyd.clear_cookie();
		return new JSONObject(reply).getString("uid");
	}
}
