/*
 * Tests GooglePlayV3Activity under Robolectric against a local PlatformServer and the in-memory
 * BillingService. setUp creates an order and starts the activity for sku t_1 with that order's
 * order_sn, so each test finds a buy screen already started for result. The tests answer that
 * start, then check the server's requests and order status, whether t_1 stays owned, the last
 * alert and the listener. payNext must come before the answer, since BuyActivity decides paid or
 * cancelled in its onCreate.
 */
package com.bravalio.platform.android.googleplayv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BuyActivity;
import com.bravalio.platform.android.TestSupport;
import com.bravalio.platform.android.Xinyd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayV3ActivityTest {
	private PlatformServer server;
	/**
	 * Records the purchase listener's calls; last() stays null until one arrives, which the
	 * refused tests rely on.
	 */
	private final TestSupport.Heard heard = new TestSupport.Heard();
	private String orderSn;
	private GooglePlayV3Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		// BillingService state is static, so without this a t_1 left owned by an earlier test
		// would make the buy intent answer ITEM_ALREADY_OWNED.
		BillingService.reset();
		// Gives Xinyd the public half of the key BillingService signs each purchase with.
		Xinyd.base64EncodedPublicKey = BillingService.publicKey();
		Xinyd.XYD_PURCHASE_LISTENER = heard;
		// The new order's order_sn goes out as the orderId extra and is expected back as the buy
		// intent's developerPayload.
		orderSn = new JSONObject(Xinyd.get_order_web(1, 23, 1, 0.99, "USD", 0, 0, 2, 6))
				.getString("order_sn");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePlayV3Activity.class)
				.putExtra("sku", "t_1").putExtra("orderId", orderSn);
		activity = Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The buy screen answers the given intent; its result goes back to the activity. */
	private void buyScreenAnswers(Intent buyIntent) {
		// create() is enough, as BuyActivity sets its result and finishes in onCreate. get, unlike
		// peek, removes the activity's pending start and supplies its intent for matching, even
		// when buyIntent is an altered copy.
		ActivityController<BuyActivity> screen = Robolectric.buildActivity(BuyActivity.class, buyIntent)
				.create();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void paidPurchaseIsVerifiedDeliveredAndConsumed() {
		// peek leaves the start pending for buyScreenAnswers to take.
		Intent buyIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(orderSn, buyIntent.getStringExtra("developerPayload"));
		BillingService.payNext("t_1");
		buyScreenAnswers(buyIntent);

		assertEquals(1, server.requests(65489).size());
		assertEquals("delivered", server.orderStatus(orderSn));
		assertFalse(BillingService.isOwned("t_1"));
		assertEquals("success", heard.last()[1]);
		assertEquals(0, heard.last()[0]);
	}

	@Test
	public void unpaidPurchaseIsCanceled() {
		buyScreenAnswers(shadowOf(activity).peekNextStartedActivityForResult().intent);

		assertEquals("purchase failed,User canceled", alert());
		assertEquals("new", server.orderStatus(orderSn));
	}

	@Test
	public void purchaseWithAnotherPayloadIsRefused() {
		// The paid purchase will carry SNother instead of orderSn as its payload, so no delivery
		// request may reach the server.
		Intent other = new Intent(shadowOf(activity).peekNextStartedActivityForResult().intent)
				.putExtra("developerPayload", "SNother");
		BillingService.payNext("t_1");
		buyScreenAnswers(other);

		assertEquals("Error purchasing. verify developerPayload failed.please contact us", alert());
		assertEquals(0, server.requests(65489).size());
		assertNull(heard.last());
	}

	@Test
	public void purchaseWithWrongSignatureIsRefused() {
		Intent buyIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		BillingService.payNext("t_1");
		Intent data = BillingService.finishBuy(buyIntent);
		// Altering the orderId after signing leaves INAPP_DATA_SIGNATURE not matching the purchase
		// JSON. The expected alert is the same one a cancelled buy gives.
		data.putExtra("INAPP_PURCHASE_DATA", data.getStringExtra("INAPP_PURCHASE_DATA")
				.replace("GPA.STANDIN-", "GPA.FORGED-"));
		shadowOf(activity).receiveResult(buyIntent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();

		assertEquals("purchase failed,User canceled", alert());
		assertEquals(0, server.requests(65489).size() + server.requests(65487).size());
		assertEquals("new", server.orderStatus(orderSn));
		assertNull(heard.last());
	}
}
