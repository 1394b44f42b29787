/*
 * Drives RegisterActivity's email login against a PlatformServer started for each test, with the
 * static login listener pointed at a Heard recorder that the asserts read back. One test logs in
 * an account registered elsewhere and follows the result through the stored account and the
 * hand-back to Navigate. The other tries an empty name, a malformed address and a wrong password,
 * and checks that only the last of these reaches the server.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		// XYD_LOGIN_LISTENER is static, so each test points it at its own new Heard; otherwise
		// calls from an earlier test could show up in last().
		Xinyd.XYD_LOGIN_LISTENER = heard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills both fields and taps button1, then waits until the latest toast equals the expected
	 * text, so a refused attempt is recognised by its message alone.
	 */
	private void tryLogin(RegisterActivity screen, String email, String password, String toast) throws Exception {
		Screens.type(screen, "editText1", email);
		Screens.type(screen, "editText2", password);
		Screens.view(screen, "button1").performClick();
		TestSupport.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registeredEmailLogsInAndIsStored() throws Exception {
		String uid = Screens.registeredElsewhere("e@example.com", "secret1");
		Navigate navigate = Screens.navigate();
		RegisterActivity screen = Screens.open(navigate, "login_button", RegisterActivity.class, Xinyd.LOGIN_RC);
		Screens.type(screen, "editText1", "e@example.com");
		Screens.type(screen, "editText2", "secret1");
		Screens.view(screen, "button1").performClick();
		// The wait is on isFinishing and not on a toast, because a successful login closes the
		// screen.
		TestSupport.await(screen::isFinishing);

		assertEquals(0, heard.last()[0]);
		assertEquals(uid, ((XinydUser) heard.last()[2]).getUser_id());
		assertEquals(2003, shadowOf(screen).getResultCode());
		XinydUser stored = XinydUtil.get_user_by_id(screen, uid);
		assertEquals("e@example.com", stored.getLogin_email());
		// The stored anonymous value is 3 for an email account, where the Facebook and Google
		// tests expect 1 and 2.
		assertEquals(3, stored.getAnonymous());
		assertEquals(Xinyd.QQWSID, stored.getQQWSID());
		// Handing the result to Navigate checks that Navigate also closes on 2003.
		shadowOf(navigate).receiveResult(screen.getIntent(), 2003, shadowOf(screen).getResultIntent());
		assertTrue(navigate.isFinishing());
	}

	@Test
	public void emptyOrMalformedNameAndWrongPasswordAreRefused() throws Exception {
		Screens.registeredElsewhere("e@example.com", "secret1");
		RegisterActivity screen = Screens.open(Screens.navigate(), "login_button", RegisterActivity.class,
				Xinyd.LOGIN_RC);
		tryLogin(screen, "", "secret1", "請輸入用戶民");
		tryLogin(screen, "e mail@example.com", "secret1", "Invalid email address");
		// Neither refused name reached the server: 65477 stays empty until the wrong password,
		// which can only be refused by the server and so raises the count to 1.
		assertEquals(0, server.requests(65477).size());
		tryLogin(screen, "e@example.com", "wrong12", "用戶名或密碼錯誤");

		assertEquals(1, server.requests(65477).size());
		// A refused login never calls the listener and leaves the screen open.
		assertEquals(null, heard.last());
		assertEquals(false, screen.isFinishing());
	}
}
