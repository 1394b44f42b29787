/*
 * Drives the registration screen under Robolectric against a new PlatformServer. It checks what
 * the login listener hears, what the server received and what ends up in the local user store.
 * setUp resets the SDK through TestSupport.start and only then installs the recording listener,
 * because start clears it. The fill helper types the email and both passwords and taps register.
 * Each test then waits for the screen to finish or for a toast before asserting.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Each test's own server, and its recorded requests are what server.requests checks.
	 */
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		// This must come after TestSupport.start, which nulls the listener; in the other order no
		// callback would be recorded.
		Xinyd.XYD_LOGIN_LISTENER = heard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Types the email, the password and its repeat, then taps register; the reply comes back
	 * asynchronously, so callers await afterwards.
	 */
	private static void fill(LoginActivity screen, String email, String password, String again) {
		Screens.type(screen, "input_user_name", email);
		Screens.type(screen, "input_password", password);
		Screens.type(screen, "repassword", again);
		Screens.view(screen, "register").performClick();
	}

	@Test
	public void newEmailRegistersAndIsStoredAsAnEmailAccount() throws Exception {
		Navigate navigate = Screens.navigate();
		LoginActivity screen = Screens.open(navigate, "register_button", LoginActivity.class, Xinyd.REGISTER_RC);
		fill(screen, "new@example.com", "secret1", "secret1");
		// Registration answers off the main thread, so await pumps the main looper until the
		// screen finishes before the listener's record is read.
		TestSupport.await(screen::isFinishing);

		// heard.last() is {code, msg, user}, and code 0 is what this successful registration
		// reports.
		assertEquals(0, heard.last()[0]);
		String uid = ((XinydUser) heard.last()[2]).getUser_id();
		// The uid reported to the listener is the one Xinyd.QQWUID now holds.
		assertEquals(Xinyd.QQWUID, uid);
		XinydUser stored = XinydUtil.get_user_by_id(screen, uid);
		assertEquals("new@example.com", stored.getLogin_email());
		// The stored account's anonymous field must read 3 after an email registration.
		assertEquals(3, stored.getAnonymous());
		// Hands the registration screen's result back to Navigate, as the system would on return,
		// and Navigate must then finish as well.
		shadowOf(navigate).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
		assertTrue(navigate.isFinishing());
	}

	@Test
	public void mismatchedPasswordsAndATakenEmailAreRefused() throws Exception {
		// Creates the account directly on the server, so its email is taken; that call is the
		// single request under code 65475 counted below.
		Screens.registeredElsewhere("taken@example.com", "secret1");
		LoginActivity screen = Screens.open(Screens.navigate(), "register_button", LoginActivity.class,
				Xinyd.REGISTER_RC);
		fill(screen, "new@example.com", "secret1", "secret2");
		// Mismatched passwords are refused on the device with a toast, and the request count
		// confirms that no registration request was sent.
		TestSupport.await(() -> "两次密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("only the setup's own registration", 1, server.requests(65475).size());
		fill(screen, "taken@example.com", "secret1", "secret1");
		// The taken email produces the already-registered toast.
		TestSupport.await(() -> "邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));

		// Neither refusal reaches the login listener, and the screen stays open.
		assertEquals(null, heard.last());
		assertEquals(false, screen.isFinishing());
	}

	@Test
	public void aGuestBindsTheEmailToItsOwnUid() throws Exception {
		// A guest login first sets XYD_USER_ENTITY, whose uid the binding must keep.
		Screens.guestLogin();
		String guestUid = Xinyd.XYD_USER_ENTITY.getUser_id();
		Navigate navigate = Screens.navigate();
		// For a guest, Navigate's third button becomes the bind-email registration entry.
		assertEquals("注册（绑定邮箱）", ((Button) Screens.view(navigate, "button3")).getText().toString());
		LoginActivity screen = Screens.open(navigate, "button3", LoginActivity.class, Xinyd.REGISTER_RC);
		// The screen is opened with the anony extra set, which marks the guest binding case.
		assertTrue(screen.getIntent().getBooleanExtra("anony", false));
		fill(screen, "bound@example.com", "secret1", "secret1");
		TestSupport.await(screen::isFinishing);

		assertEquals(0, heard.last()[0]);
		assertEquals(guestUid, ((XinydUser) heard.last()[2]).getUser_id());
		// The request under code 65474 carries the guest's uid.
		assertEquals(guestUid, server.requests(65474).get(0).get("uid"));
		List<XinydUser> users = XinydUtil.get_users(RuntimeEnvironment.getApplication());
		// The guest's stored row is updated in place rather than a second row being added, so
		// there is one user with the email and anonymous value 3.
		assertEquals(1, users.size());
		assertEquals("bound@example.com", users.get(0).getLogin_email());
		assertEquals(3, users.get(0).getAnonymous());
	}
}
