/*
 * Shows the web login dialog over a plain Activity and lets its page load. It then acts as the
 * page by calling the dialog's JavaScript bridge methods. The tests check what each listener hears
 * for a login reply, a close and a load error, and that the dialog is dismissed each time. They
 * also check that a login keeps the XYD_UTMP cookie in a per-region file. setUp clears
 * XYD_WEB_LOGIN_DIALOG_LISTENER, because TestSupport.start does not reset it.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravalio.platform.android.model.XinydEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class XinydLoginDialogTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();
	/**
	 * A bare Activity that hosts the dialog.
	 */
	private Activity game;
	private String url;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER = null;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// LOGIN_URL is known only after start, so the page URL is built here.
		url = Xinyd.LOGIN_URL + "weblogin";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Shows the dialog and lets its page load; returns the page's WebView. */
	private WebView show(XinydLoginDialog dialog) {
		// Checks that the WebView was pointed at url, then fires the page-finished callbacks so
		// the dialog behaves as if its page has loaded.
		dialog.show();
		WebView web = find(dialog.getWindow().getDecorView());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		return web;
	}

	/**
	 * Searches the view tree depth first, trying a group's children before testing the view
	 * itself; it returns null when there is no WebView.
	 */
	private static WebView find(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView web = find(((ViewGroup) view).getChildAt(i));
			if (web != null) {
				return web;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	/** The page calls callbackInterface.method(args) on the WebView's JavaScript bridge thread. */
	private static void page(WebView web, String method, String... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("callbackInterface");
		// Bridge methods take either no argument or one String, so the parameter types follow the
		// number of args.
		Method m = bridge.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		Exception[] thrown = new Exception[1];
		// The call runs on its own thread, as page calls do on a device rather than on the main
		// thread. join waits for it, and idling the main looper then runs whatever it posted.
		Thread bridgeThread = new Thread(() -> {
			try {
				m.invoke(bridge, (Object[]) args);
			} catch (Exception e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		bridgeThread.start();
		bridgeThread.join();
		ShadowLooper.idleMainLooper();
		// An exception from the bridge method is rethrown on the test thread so that the test
		// fails with it.
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	@Test
	public void webLoginReachesTheListenerAndKeepsTheUtmpCookie() throws Exception {
		// With the region set to tw, the cookie is written to a file named xyd_utmp_tw.
		Xinyd.SERVICE_LOCATION = "tw";
		CookieManager.getInstance().setCookie(url, "XYD_UTMP=utmp-42");
		XinydLoginDialog dialog = new XinydLoginDialog(game, url, heard);
		// The page reports a login with retcode 0.
		page(show(dialog), "xydWebLogin", "{\"retcode\":0,\"retmsg\":\"ok\"}");

		// The dialog's own listener hears the code and message, and the dialog closes.
		assertArrayEquals(new Object[] { 0, "ok" }, heard.last());
		assertFalse(dialog.isShowing());
		// the reply's user fields, as the login page hands them on
		JSONObject user = new JSONObject().put("uid", "7").put("ipv4", "").put("indulge", "1")
				.put("uname", "ann").put("XYD_SSO", "s");
		// XinydEntity parses the data field, itself a JSON string, into the user fields.
		XinydEntity entity = new XinydEntity(new JSONObject().put("retcode", 0).put("retmsg", "ok")
				.put("data", user.toString()).toString());
		assertEquals("ann", entity.getUname());
		assertEquals("1", entity.getIndulge());
		// The cookie's value was saved to an app file named for the service location.
		try (InputStream in = game.openFileInput("xyd_utmp_tw")) {
			assertEquals("utmp-42", new Scanner(in).next());
		}
	}

	@Test
	public void closeAndALoadErrorGiveMinus11AndMinus10() throws Exception {
		XinydLoginDialog closed = new XinydLoginDialog(game, url, heard);
		page(show(closed), "xydClose");
		// xydClose reports -11 with a fixed message and dismisses the dialog.
		assertArrayEquals(new Object[] { -11, "Xinyd close" }, heard.last());
		assertFalse(closed.isShowing());

		XinydLoginDialog failed = new XinydLoginDialog(game, url, heard);
		WebView web = show(failed);
		// A host-lookup error from the WebViewClient reports -10 and dismisses the dialog.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		ShadowLooper.idleMainLooper();
		assertEquals(-10, heard.last()[0]);
		assertFalse(failed.isShowing());
	}

	@Test
	public void withoutADialogListenerTheWebLoginListenerHearsTheLoginAndTheClose() throws Exception {
		// When no listener is passed to the constructor, results go to
		// XYD_WEB_LOGIN_DIALOG_LISTENER through its three-argument callback with a null user.
		Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER = heard;
		WebView web = show(new XinydLoginDialog(game, url));
		// A nonzero retcode and its message are passed through unchanged.
		page(web, "xydWebLogin", "{\"retcode\":5,\"retmsg\":\"denied\"}");
		assertArrayEquals(new Object[] { 5, "denied", null }, heard.last());

		page(show(new XinydLoginDialog(game, url)), "xydClose");
		assertArrayEquals(new Object[] { -11, "Xinyd close", null }, heard.last());
	}
}
