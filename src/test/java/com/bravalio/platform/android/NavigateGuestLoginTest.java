/*
 * Tests the guest login behind Navigate's fastLogin button against a PlatformServer started for
 * each test, with the static login listener recording into heard. With the network up, the
 * server's uid must reach the listener and Xinyd.QQWUID, and it must be stored as the one account.
 * With no active network, a toast must appear, nothing is sent, and the listener stays silent.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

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
public class NavigateGuestLoginTest {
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

	@Test
	public void guestLoginGetsTheServersUidAndStoresTheAccount() throws Exception {
		Screens.view(Screens.navigate(), "fastLogin").performClick();
		TestSupport.await(() -> heard.last() != null);

		Object[] call = heard.last();
		assertEquals(0, call[0]);
		String uid = ((XinydUser) call[2]).getUser_id();
		assertEquals("the uid of the session the server issued", Xinyd.QQWUID, uid);
		// The guest request under 65478 must carry device_id device-1.
		assertEquals("device-1", server.requests(65478).get(0).get("device_id"));
		List<XinydUser> users = XinydUtil.get_users(RuntimeEnvironment.getApplication());
		// Exactly one account is stored, so the login adds one record and no more.
		assertEquals(1, users.size());
		assertEquals(uid, users.get(0).getUser_id());
		assertEquals(Xinyd.QQWSID, users.get(0).getQQWSID());
	}

	@Test
	public void guestLoginWithTheNetworkDownSendsNothing() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the SDK treat the device as offline, so the login stops at
		// the toast before any request.
		shadowOf(manager).setActiveNetworkInfo(null);
		Screens.view(Screens.navigate(), "fastLogin").performClick();
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requestCount());
		assertNull(heard.last());
	}
}
