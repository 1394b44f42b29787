package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	private Navigate navigate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Navigate.class)
				.putExtra("packageName", Xinyd.PACKAGE_NAME).putExtra("login_url", Xinyd.LOGIN_URL)
				.putExtra("isLandscape", false);
		return Robolectric.buildActivity(Navigate.class, intent).setup().get();
	}

	private void tapGuest(Navigate activity) {
		((Button) activity.findViewById(activity.getResources().getIdentifier("fastLogin", "id",
				Xinyd.PACKAGE_NAME))).performClick();
	}

	@Test
	public void guestLoginGetsTheServersUidAndStoresTheAccount() throws Exception {
		tapGuest(navigate());
		TestSupport.await(() -> heard.last() != null);

		Object[] call = heard.last();
		assertEquals(0, call[0]);
		String uid = ((XinydUser) call[2]).getUser_id();
		assertEquals("the uid of the session the server issued", Xinyd.QQWUID, uid);
		assertEquals("device-1", server.requests(65478).get(0).get("device_id"));
		List<XinydUser> users = XinydUtil.get_users(RuntimeEnvironment.getApplication());
		assertEquals(1, users.size());
		assertEquals(uid, users.get(0).getUser_id());
		assertEquals(Xinyd.QQWSID, users.get(0).getQQWSID());
	}

	@Test
	public void guestLoginWithTheNetworkDownSendsNothing() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		tapGuest(navigate());
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);

		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requestCount());
		assertNull(heard.last());
	}
}
