/*
 * Exercises Navigate's saved-account flow: the account drop-down, logging in again with a stored
 * session, and deleting stored accounts. The helpers first build a history of a guest login
 * followed by an email login for an account created on the server. They then open the drop-down as
 * a popup window and read or click its rows. restart stops the server and reruns setUp, so SDK
 * state and server memory start over while the local user database remains. That lets a test check
 * what a later run does with the stored sessions.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountLoginTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		Xinyd.XYD_LOGIN_LISTENER = heard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A new run of the game: the server stand-in and the SDK state start over, the store stays. */
	private void restart() throws Exception {
		// Stops the old server so that only the one setUp starts is running and LOGIN_URL points
		// at it.
		server.stop();
		setUp();
	}

	/** Two earlier logins: a guest one, then an email one (the later login is listed first). */
	private void guestThenEmailLogin() throws Exception {
		// Both logins go through the real screens and server, so each stores a user row and calls
		// the listener once. Waiting for two calls ensures the email login, which emailLogin does
		// not wait for, has completed.
		Screens.guestLogin();
		Screens.registeredElsewhere("e@example.com", "secret1");
		Screens.emailLogin("e@example.com", "secret1");
		TestSupport.await(() -> heard.calls.size() == 2);
	}

	/**
	 * Taps the drop arrow and idles the looper so the popup appears. The list is then taken from
	 * the most recently added window, because the popup lives in its own window outside Navigate's
	 * view tree.
	 */
	private ListView dropDown(Navigate navigate) {
		Screens.view(navigate, "drop").performClick();
		ShadowLooper.idleMainLooper();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		return (ListView) Screens.view(windows.get(windows.size() - 1), "listView");
	}

	/**
	 * Account rows carry dropdown_txt; when a row has none, the label is read from other_account
	 * instead.
	 */
	private static String row(ListView list, int position) {
		View row = list.getChildAt(position);
		TextView text = (TextView) Screens.view(row, "dropdown_txt");
		return String.valueOf((text != null ? text : (TextView) Screens.view(row, "other_account")).getText());
	}

	/**
	 * Clicks the row as the list's item listener sees it, then runs queued main-thread work so the
	 * choice takes effect.
	 */
	private static void choose(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chosenAccountLogsInWithItsStoredSession() throws Exception {
		guestThenEmailLogin();
		// The guest's stored row supplies the expected label and session for the checks below.
		XinydUser guest = XinydUtil.get_users(RuntimeEnvironment.getApplication()).get(1);
		Navigate navigate = Screens.navigate();
		// Navigate preselects the account of the most recent login.
		assertEquals("e@example.com", ((TextView) Screens.view(navigate, "account_name")).getText().toString());

		ListView list = dropDown(navigate);
		// The three rows are the two saved accounts followed by the trailing Other account entry.
		assertEquals(3, list.getChildCount());
		assertEquals("e@example.com", row(list, 0));
		assertEquals(guest.getLogin_email(), row(list, 1));
		assertEquals("Other account", row(list, 2));
		// Choosing the guest row puts its name in the account field, and button2 then logs in with
		// that account.
		choose(list, 1);
		assertEquals(guest.getLogin_email(), ((TextView) Screens.view(navigate, "account_name")).getText().toString());
		Screens.view(navigate, "button2").performClick();
		TestSupport.await(navigate::isFinishing);

		assertEquals(0, heard.last()[0]);
		assertEquals(guest.getUser_id(), ((XinydUser) heard.last()[2]).getUser_id());
		// Index 1 is the second request under code 65478, made by this login, and it carries the
		// guest's stored QQWSID.
		assertEquals(guest.getQQWSID(), server.requests(65478).get(1).get("QQWSID"));
	}

	@Test
	public void emailAccountLogsInWithItsSessionAndGets403OnceTheServerForgetsIt() throws Exception {
		Screens.registeredElsewhere("e@example.com", "secret1");
		Screens.emailLogin("e@example.com", "secret1");
		// emailLogin returns without waiting, so the test waits for the listener before reading
		// the stored row.
		TestSupport.await(() -> heard.last() != null);
		XinydUser stored = XinydUtil.get_users(RuntimeEnvironment.getApplication()).get(0);
		// A fresh Navigate logs in with the saved email account.
		Screens.view(Screens.navigate(), "button2").performClick();
		TestSupport.await(() -> heard.calls.size() == 2);

		// The second request under code 65477 is this login, which sends an empty password and the
		// stored QQWSID.
		Map<String, String> sent = server.requests(65477).get(1);
		assertEquals("", sent.get("password"));
		assertEquals(stored.getQQWSID(), sent.get("QQWSID"));
		assertEquals(0, heard.last()[0]);
		assertEquals(stored.getUser_id(), ((XinydUser) heard.last()[2]).getUser_id());
		// After the login succeeds, the stored QQWSID is replaced by the value Xinyd.QQWSID now
		// holds, and renewed keeps it for the next run.
		String renewed = XinydUtil.get_users(RuntimeEnvironment.getApplication()).get(0).getQQWSID();
		assertEquals(Xinyd.QQWSID, renewed);

		// The new server knows no sessions, while the store still holds the renewed one.
		restart();
		Navigate navigate = Screens.navigate();
		Screens.view(navigate, "button2").performClick();
		// The rejected session ends in a toast asking for a username and password login.
		TestSupport.await(() -> "请使用用户名密码登陆".equals(ShadowToast.getTextOfLatestToast()));
		// The request still carried the renewed session, yet the listener heard nothing new and
		// Navigate stays open.
		assertEquals(renewed, server.requests(65477).get(0).get("QQWSID"));
		assertEquals(2, heard.calls.size());
		assertEquals(false, navigate.isFinishing());
	}

	@Test
	public void deletingRowsBeforeAnyLoginForgetsThoseAccountsAndTheLastOneBringsBackTheFirstLoginScreen() throws Exception {
		// The deletions below happen in a new run, before any login in it.
		guestThenEmailLogin();
		restart();
		// The controller is kept so views can be looked up on this same activity after the last
		// account is gone.
		ActivityController<Navigate> controller = Robolectric.buildActivity(Navigate.class, Screens.navigateIntent()).setup();
		Navigate navigate = controller.get();
		ListView list = dropDown(navigate);
		// Row 1 is the guest; its delete button opens a confirmation dialog, and the dialog's
		// positive button is pressed.
		Screens.view(list.getChildAt(1), "delete_account").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Only the email account remains, and the list shrinks to that row plus the other-account
		// row.
		List<XinydUser> users = XinydUtil.get_users(RuntimeEnvironment.getApplication());
		assertEquals(1, users.size());
		assertEquals("e@example.com", users.get(0).getLogin_email());
		assertEquals(2, list.getChildCount());
		// Choosing the other-account row starts RegisterActivity with LOGIN_RC.
		choose(list, 1);
		ShadowActivity.IntentForResult started = shadowOf(navigate).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(Xinyd.LOGIN_RC, started.requestCode);

		// deleting the last account brings back the first-login screen
		Screens.view(list.getChildAt(0), "delete_account").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// fastLogin is found on the same activity, so its layout is switched in place rather than
		// a new activity being started.
		assertEquals(0, XinydUtil.get_users(RuntimeEnvironment.getApplication()).size());
		assertNotNull(Screens.view(controller.get(), "fastLogin"));
	}
}
