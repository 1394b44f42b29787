/*
 * Tests PurchaseActivity: the payment list and its item lists, the Google Play buy from order to
 * consumption, and a PayPal order that ends on a web page. setUp resets BillingService, gives
 * Xinyd its public key for checking purchases, and records purchase results in heard. The helpers
 * find views by resource name and idle the main looper so rows exist before they are read.
 * answer() plays the billing screen's result back into the activity the way Android would.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.bravalio.platform.android.adapter.GoogleItemAdapter;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.purchases.UniPinWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		BillingService.reset();
		Xinyd.base64EncodedPublicKey = BillingService.publicKey();
		Xinyd.XYD_PURCHASE_LISTENER = heard;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * With is_on false only Google Play is listed; page picks the first item list, which in these
	 * tests is Token for 1 and Chips for 0.
	 */
	private PurchaseActivity open(boolean isOn, String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
				.putExtra("is_on", isOn).putExtra("page", page);
		return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
	}

	private static <T extends View> T view(View root, String id) {
		return root.findViewById(root.getResources().getIdentifier(id, "id", Xinyd.PACKAGE_NAME));
	}

	private static ListView items(PurchaseActivity activity) {
		// Idling first lets pending adapter updates land, so the list that is read is current.
		ShadowLooper.idleMainLooper();
		return view(activity.getWindow().getDecorView(), "purchase_items");
	}

	private static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts from the first visible row, so the position is shifted by
		// getFirstVisiblePosition; a row outside the view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String total(ListView list, int position) {
		return ((TextView) view(row(list, position), "total_amount")).getText().toString();
	}

	private static void buy(ListView list, int position) {
		view(row(list, position), "item_buy").performClick();
	}

	@Test
	public void purchaseScreenListsPaymentsAndSwitchesTheShownList() {
		PurchaseActivity activity = open(true, "1");
		ListView payments = view(activity.getWindow().getDecorView(), "payments");
		// pages holds every payment in adapter order; clicking each one must load a fragment
		// tagged Purchase whose class carries that name, and a non-empty item list.
		String[] pages = { "GooglePlay", "Paypal", "BcaATM", "Bersama", "CodaPay", "Easy2Pay", "GV", "GameOn",
				"Indomog", "MOGPlay", "MolPin", "MolWallet", "SmartSevelin", "UniPin" };
		assertEquals(pages.length, payments.getAdapter().getCount());
		assertEquals("Paypal", ((TextView) view(row(payments, 1), "pay_name")).getText());
		assertEquals("6 Token", total(items(activity), 0));

		// The two buttons switch between the Chips and Token lists, checked through the first
		// row's total.
		view(activity.getWindow().getDecorView(), "buy_tongqian").performClick();
		assertEquals("30,000 Chips", total(items(activity), 0));
		view(activity.getWindow().getDecorView(), "buy_yuanbao").performClick();
		assertEquals("6 Token", total(items(activity), 0));

		for (int i = 0; i < pages.length; i++) {
			payments.performItemClick(payments.getAdapter().getView(i, null, payments), i, 0);
			assertTrue(pages[i], items(activity).getAdapter().getCount() > 0);
			assertEquals(pages[i],
					activity.getSupportFragmentManager().findFragmentByTag("Purchase").getClass().getSimpleName());
		}
		view(activity.getWindow().getDecorView(), "purchase_close").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseScreenOffShowsGooglePlayOnlyWithChipsForOtherPages() {
		PurchaseActivity activity = open(false, "0");
		assertEquals(1, ((ListView) view(activity.getWindow().getDecorView(), "payments")).getAdapter()
				.getCount());
		assertEquals("30,000 Chips", total(items(activity), 0));
	}

	/** Buys row 1 of the Token list; returns the buy screen's intent. */
	private Intent startGoogleBuy(PurchaseActivity activity) {
		// Row 1 of the Token list is the sku t_10.
		buy(items(activity), 1);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PurchaseActivity.RC_REQUEST, started.requestCode);
		return started.intent;
	}

	private void answer(PurchaseActivity activity, Intent buyIntent) {
		Intent data = BillingService.finishBuy(buyIntent);
		// A response code of 0 becomes RESULT_OK; any other code, or a missing one, which defaults
		// to 6, becomes RESULT_CANCELED.
		int code = data.getIntExtra("RESPONSE_CODE", 6) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadowOf(activity).receiveResult(buyIntent, code, data);
		// Idling lets the activity's result handling run before the asserts.
		ShadowLooper.idleMainLooper();
	}

	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void googlePlayBuyPaidIsVerifiedDeliveredAndConsumed() {
		PurchaseActivity activity = open(true, "1");
		Intent buyIntent = startGoogleBuy(activity);
		// The order is created under 65480 before billing starts; its sn travels in the billing
		// intent as developerPayload and must come back under 65489.
		Map<String, String> order = server.requests(65480).get(0);
		assertEquals("23", order.get("pay_type_id"));
		String sn = buyIntent.getStringExtra("developerPayload");
		assertEquals("t_10", buyIntent.getStringExtra("sku"));

		// payNext makes the next finishBuy for t_10 return a paid result; without it the buy ends
		// canceled, as the next test shows.
		BillingService.payNext("t_10");
		answer(activity, buyIntent);

		assertEquals(sn, server.requests(65489).get(0).get("order_sn"));
		assertEquals("delivered", server.orderStatus(sn));
		// After delivery t_10 must no longer be owned, so it was consumed and can be bought again.
		assertFalse(BillingService.isOwned("t_10"));
		assertEquals(0, heard.last()[0]);
		assertEquals("success", heard.last()[1]);
		assertEquals("Purchase success", alert());
	}

	@Test
	public void googlePlayBuyUnpaidIsCanceledAndNothingDelivered() {
		PurchaseActivity activity = open(true, "1");
		answer(activity, startGoogleBuy(activity));

		assertEquals("purchase failed,User canceled", alert());
		// Neither 65489 nor 65487 received a request, and the listener was never called.
		assertEquals(0, server.requests(65489).size() + server.requests(65487).size());
		assertNull(heard.last());
	}

	@Test
	public void googlePlayOrderRefusedStartsNoBilling() {
		// With orders refused, the failure toast appears and no billing screen is started.
		server.refuseOrders(true);
		PurchaseActivity activity = open(true, "1");
		buy(items(activity), 1);
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("initial order failed"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void googlePlayRowsBuiltWithoutAListenerBuyThroughTheOneSetLater() {
		PurchaseActivity activity = open(true, "1");
		// The adapter is built with null for its listener; the click must reach the listener set
		// afterwards, and row 1 again gives t_10.
		GoogleItemAdapter adapter = new GoogleItemAdapter(activity, new Payment_method(23, 1, "", 0, "GooglePlay"),
				null, 2, null);
		String[] bought = new String[1];
		adapter.setOnBuyListener((sku, orderSn) -> bought[0] = sku);
		view(adapter.getView(1, null, null), "item_buy").performClick();
		assertEquals("t_10", bought[0]);
	}

	@Test
	public void paypalBuyOrdersAndShowsTheInitialPage() throws Exception {
		PurchaseActivity activity = open(true, "0");
		ListView payments = view(activity.getWindow().getDecorView(), "payments");
		// Clicking Paypal switches to a two-row list whose row 1 totals 140,000 Chips.
		payments.performItemClick(row(payments, 1), 1, 0);
		ListView list = items(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("140,000 Chips", total(list, 1));

		buy(list, 1);
		// The page loads after the order returns, so the test waits for the UniPinWebView
		// fragment.
		TestSupport.await(() -> activity.getSupportFragmentManager()
				.findFragmentByTag("Purchase") instanceof UniPinWebView);

		Map<String, String> order = server.requests(65480).get(0);
		assertEquals("8", order.get("pay_type_id"));
		assertEquals("11", order.get("method_id"));
		// need_initial 1 asks for the initial page, whose URL is the server's pay/ path; its last
		// segment is used as the order sn, and that order's status must still be new.
		assertEquals("1", order.get("need_initial"));
		WebView page = (WebView) ((ViewGroup) activity.getSupportFragmentManager()
				.findFragmentByTag("Purchase").getView()).getChildAt(0);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "pay/"));
		assertEquals("new", server.orderStatus(url.substring(url.lastIndexOf('/') + 1)));
	}
}
