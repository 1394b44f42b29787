/*
 * Tests the Facebook login paths: Navigate's fbLogin button, FacebookLoginActivity with is_update
 * false or true, and FBEvents.login. Each is checked against the PlatformServer's recorded
 * requests, the two Heard listeners and the accounts and cookies the SDK stores. FacebookService
 * is reset before every test, and signIn() sets up the fb7 account the tests expect; tests that
 * skip it cover the case where nobody is signed in. loggedIn() is the shared success check run
 * after a login starts, and it returns the uid so that later logins can be compared with it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;
import com.facebook.FacebookService;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();
	private final TestSupport.Heard fbHeard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		FacebookService.reset();
		Xinyd.XYD_LOGIN_LISTENER = heard;
		// heard gets the SDK's login result and fbHeard the Facebook-side failures, which the
		// tests expect as codes -1 and -2.
		Xinyd.FB_LGOIN_LISTENER = fbHeard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void signIn() {
		FacebookService.signIn("fb7", "Ann", "Lee", "ann@example.com", "female", "http://pic/ann.png");
	}

	/**
	 * setup() drives the activity through create, start and resume, which is what starts its login
	 * in these tests; isUpdate goes in as the is_update extra.
	 */
	private ActivityController<FacebookLoginActivity> fbActivity(boolean isUpdate) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookLoginActivity.class)
				.putExtra("is_update", isUpdate);
		return Robolectric.buildActivity(FacebookLoginActivity.class, intent).setup();
	}

	/** Checks the listener's code 0, the server's uid, the stored account and the saved cookies. */
	private String loggedIn() throws Exception {
		// The result arrives asynchronously, so the await comes before any read of last().
		TestSupport.await(() -> heard.last() != null);
		assertEquals(0, heard.last()[0]);
		String uid = ((XinydUser) heard.last()[2]).getUser_id();
		// The listener's user must be the uid Xinyd now holds and the first stored account, and
		// the cookies read from silent.preferences must match QQWSID and the Facebook id fb7.
		assertEquals(uid, Xinyd.QQWUID);
		assertEquals(uid, XinydUtil.get_users(Xinyd.appContext).get(0).getUser_id());
		SharedPreferences sp = Xinyd.appContext.getSharedPreferences("silent.preferences",
				Context.MODE_PRIVATE);
		assertEquals(Xinyd.QQWSID, sp.getString("QQWSID", ""));
		assertEquals("fb7", sp.getString("TP_USER_ID", ""));
		return uid;
	}

	@Test
	public void navigateFacebookButtonLogsIn() throws Exception {
		signIn();
		// With email refused, the login stops before any request, as the cancel toast, the closed
		// dialog and a zero request count show; granting it and clicking again completes the
		// login.
		FacebookService.refusePermission("email", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Navigate.class)
				.putExtra("packageName", Xinyd.PACKAGE_NAME).putExtra("login_url", Xinyd.LOGIN_URL);
		Navigate navigate = Robolectric.buildActivity(Navigate.class, intent).setup().get();
		Screens.view(navigate, "fbLogin").performClick();
		TestSupport.await(() -> "Authorization Cancelled".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, server.requestCount());

		FacebookService.refusePermission("email", false);
		Screens.view(navigate, "fbLogin").performClick();
		TestSupport.await(() -> heard.last() != null);

		assertEquals(0, heard.last()[0]);
		XinydUser user = (XinydUser) heard.last()[2];
		assertEquals(Xinyd.QQWUID, user.getUser_id());
		assertEquals("fb7", server.requests(65476).get(0).get("tp_user_id"));
		// tp_data carries the profile fields; only gender is checked here, sent as gender:female.
		assertTrue(server.requests(65476).get(0).get("tp_data").contains("gender:female"));
		XinydUser stored = XinydUtil.get_users(navigate).get(0);
		assertEquals(user.getUser_id(), stored.getUser_id());
		assertEquals(1, stored.getAnonymous());
		assertEquals("first and last name", "AnnLee", stored.getLogin_email());
		assertEquals(Xinyd.QQWSID, stored.getQQWSID());
		assertTrue(navigate.isFinishing());
	}

	@Test
	public void facebookLoginActivityLogsInThenReusesTheStoredSession() throws Exception {
		signIn();
		FacebookLoginActivity activity = fbActivity(false).get();
		String uid = loggedIn();
		// The avatar update comes after the login result, so it is awaited on its own; its avatar
		// is the picture URL given to signIn.
		TestSupport.await(() -> server.requests(Xinyd.UPDATE_AVATAR).size() == 1);
		assertEquals("http://pic/ann.png", server.requests(Xinyd.UPDATE_AVATAR).get(0).get("avatar"));
		// The first login sends the token token-fb7-1, while the replay below sends none.
		assertEquals("token-fb7-1", server.requests(65476).get(0).get("access_token"));
		assertTrue(activity.isFinishing());

		// nobody signs in at Facebook now: the stored session logs in again
		TestSupport.await(() -> !Session.getActiveSession().isOpened());
		FacebookService.reset();
		// Clearing the calls and the cookies makes the second loggedIn() pass only on a new login,
		// whose request is the second one under 65476.
		heard.calls.clear();
		Xinyd.clear_cookie();
		fbActivity(false);
		assertEquals(uid, loggedIn());
		Map<String, String> replay = server.requests(65476).get(1);
		assertEquals("fb7", replay.get("tp_user_id"));
		assertNull(replay.get("access_token"));
		assertTrue(replay.get("QQWSID") != null);

		// the saved Facebook account logs in from Navigate as a Facebook account, not a guest
		Screens.view(Screens.navigate(), "button2").performClick();
		// Two calls are expected, the replay's and Navigate's; the third request under 65476 is
		// what tells the Facebook path apart from a guest login.
		TestSupport.await(() -> heard.calls.size() == 2);
		assertEquals(uid, ((XinydUser) heard.last()[2]).getUser_id());
		assertEquals(uid, Xinyd.QQWUID);
		assertEquals(3, server.requests(65476).size());
	}

	@Test
	public void upgradeLinksFacebookToTheCurrentAccount() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", Xinyd.APP_ID);
		params.put("device_id", Xinyd.IMEI);
		// A guest login made directly with makeRequest, with XYD_USER_ENTITY set to its uid, gives
		// fbActivity(true) a current account to link to, so loggedIn must return the guest uid,
		// and the link under 65482 and the reward request must both name it.
		XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65478);
		Xinyd.XYD_USER_ENTITY = new XinydUser();
		Xinyd.XYD_USER_ENTITY.setUser_id(Xinyd.QQWUID);
		String guest = Xinyd.QQWUID;
		signIn();
		fbActivity(true);

		assertEquals(guest, loggedIn());
		assertEquals(guest, server.requests(65482).get(0).get("uid"));
		TestSupport.await(() -> server.requests(Xinyd.UPDATE_AVATAR).size() == 1);
		assertEquals(guest, server.requests(Xinyd.UPGRADE_REWARD).get(0).get("uid"));
	}

	@Test
	public void aRefusedOrFailedServerLoginReachesTheFacebookListener() throws Exception {
		signIn();
		fbActivity(false);
		loggedIn();
		// a guest can't take over a Facebook account that another user holds
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", Xinyd.APP_ID);
		params.put("device_id", Xinyd.IMEI);
		XinydUtil.makeRequest(Xinyd.LOGIN_URL, params, 65478);
		// XYD_USER_ENTITY still holds the first login's user; giving it the new guest uid makes
		// the update try to link fb7, which gets -1 and Update Failed on fbHeard.
		Xinyd.XYD_USER_ENTITY.setUser_id(Xinyd.QQWUID);
		fbActivity(true);
		TestSupport.await(() -> fbHeard.last() != null);
		assertEquals(-1, fbHeard.last()[0]);
		assertEquals("Update Failed", fbHeard.last()[1]);

		// the stored session's login, then FBEvents' login, with the server gone
		server.stop();
		fbActivity(false);
		TestSupport.await(() -> fbHeard.calls.size() == 2);
		assertEquals("Can't Connect to Server", fbHeard.last()[1]);
		new FBEvents(Robolectric.buildActivity(Activity.class).setup().get(), false, false, "login").login();
		TestSupport.await(() -> fbHeard.calls.size() == 3);
		assertEquals(-1, fbHeard.last()[0]);
		// heard keeps only the first login's call, because the refused and failed logins went to
		// fbHeard alone.
		assertEquals(1, heard.calls.size());
	}

	@Test
	public void fbEventsLoginFromAGameActivity() throws Exception {
		signIn();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new FBEvents(game, false, false, "login").login();
		loggedIn();
		// Besides the listener result, an FBEvents login leaves mSimpleFacebook reporting a login.
		assertTrue(Xinyd.mSimpleFacebook.isLogin());
		TestSupport.await(() -> server.requests(Xinyd.UPDATE_AVATAR).size() == 1);
	}

	@Test
	public void nobodySignedInOrARefusedPermission() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new FBEvents(game, false, false, "login").login();
		fbActivity(false);
		TestSupport.await(() -> true);
		// With nobody signed in, neither listener is called and no request is sent.
		assertNull(fbHeard.last());
		assertNull(heard.last());
		assertEquals(0, server.requestCount());

		signIn();
		// With publish_actions refused, both FBEvents and FacebookLoginActivity report -2 before
		// returning, as the asserts right after each call show, and the activity closes without a
		// request.
		FacebookService.refusePermission("publish_actions", true);
		new FBEvents(game, false, false, "login").login();
		assertEquals(-2, fbHeard.last()[0]);
		FacebookLoginActivity activity = fbActivity(false).get();
		assertEquals(2, fbHeard.calls.size());
		assertEquals(-2, fbHeard.last()[0]);
		assertTrue(activity.isFinishing());
		assertEquals(0, server.requestCount());
	}
}
