/*
 * Tests the Google login started from Navigate's googleLogin button. googleLogin() clicks the
 * button, builds GoogleLoginActivity from the intent Navigate started for a result, and passes
 * that activity's result back to Navigate by hand, because Robolectric does not run started
 * activities. One test signs in g42 first and checks the server request, the listener call and the
 * stored account. The other signs nobody in and expects a cancel toast with nothing sent.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;
import com.google.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		GoogleSignIn.reset();
		Xinyd.XYD_LOGIN_LISTENER = heard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps googleLogin and hands GoogleLoginActivity's result back to Navigate. */
	private Navigate googleLogin() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Navigate.class)
				.putExtra("packageName", Xinyd.PACKAGE_NAME).putExtra("login_url", Xinyd.LOGIN_URL);
		Navigate navigate = Robolectric.buildActivity(Navigate.class, intent).setup().get();
		navigate.findViewById(navigate.getResources().getIdentifier("googleLogin", "id",
				Xinyd.PACKAGE_NAME)).performClick();
		ShadowActivity.IntentForResult started = shadowOf(navigate).getNextStartedActivityForResult();
		// receiveResult below needs this same intent, and the request code must be 1004.
		assertEquals(1004, started.requestCode);
		ShadowActivity google = shadowOf(
				Robolectric.buildActivity(GoogleLoginActivity.class, started.intent).setup().get());
		// Without this hand-back, Navigate never sees GoogleLoginActivity's outcome.
		shadowOf(navigate).receiveResult(started.intent, google.getResultCode(), google.getResultIntent());
		return navigate;
	}

	@Test
	public void googleButtonLogsInWithTheSignedInAccount() throws Exception {
		GoogleSignIn.signInForTest("g42", "Bo", "male", "bo@example.com");
		Navigate navigate = googleLogin();
		TestSupport.await(() -> heard.last() != null);

		assertEquals(0, heard.last()[0]);
		String uid = ((XinydUser) heard.last()[2]).getUser_id();
		assertEquals(Xinyd.QQWUID, uid);
		// The login goes out under 65476 like the Facebook one, told apart by tp_code google; the
		// stored anonymous value for Google is 2.
		assertEquals("google", server.requests(65476).get(0).get("tp_code"));
		assertEquals("g42", server.requests(65476).get(0).get("tp_user_id"));
		XinydUser stored = XinydUtil.get_users(navigate).get(0);
		assertEquals(uid, stored.getUser_id());
		assertEquals(2, stored.getAnonymous());
		assertTrue(navigate.isFinishing());
	}

	@Test
	public void nobodySignedInGivesOauthCancel() throws Exception {
		googleLogin();
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("oauth cancle", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requestCount());
		assertNull(heard.last());
	}
}
