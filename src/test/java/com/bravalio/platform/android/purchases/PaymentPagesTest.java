/*
 * Drives PurchaseActivity's payment pages under Robolectric against a local PlatformServer, using
 * Mimopay, MOLPayment and CodaSDK classes whose lastRequest() gives the last payment started.
 * setUp logs in a guest through the server and makes its uid the current Xinyd user, so every
 * payment is expected to carry it. A test opens a page with open() and taps a row's buy button
 * with buy(). It then compares lastOrder(), the order the server recorded last, with the payment
 * class's lastRequest. buy_yuanbao and buy_tongqian switch a page between item types 2 and 1, and
 * tests switch back before opening the next page.
 */
package com.bravalio.platform.android.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.MimopayActivity;
import com.bravalio.platform.android.PurchaseActivity;
import com.bravalio.platform.android.TestSupport;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.adapter.ItemBaseAdapter;
import com.bravalio.platform.android.adapter.UpointItemAdapter;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.util.XinydUtil;
import com.codapayments.sdk.CodaSDK;
import com.mimopay.Mimopay;
import com.mol.payment.MOLPayment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;

/** The payment channel pages of purchases/, each opened from a PurchaseActivity's payment list. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPagesTest {
	private PlatformServer server;
	private PurchaseActivity activity;
	private String uid;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		// Cleared so each lastRequest() reflects only this test; the refused-order test expects
		// Mimopay's to stay null.
		Mimopay.reset();
		MOLPayment.reset();
		CodaSDK.reset();
		Map<String, String> guest = new HashMap<String, String>();
		guest.put("app_id", Xinyd.APP_ID);
		guest.put("device_id", Xinyd.IMEI);
		// The uid of the guest the server just created; payments are checked to carry it as
		// userId.
		uid = new JSONObject(XinydUtil.makeRequest(Xinyd.LOGIN_URL, guest, 65478)).getString("uid");
		Xinyd.XYD_USER_ENTITY = new XinydUser();
		Xinyd.XYD_USER_ENTITY.setUser_id(uid);
		activity = Robolectric.buildActivity(PurchaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("page", "0"))
				.setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * getIdentifier gives 0 when the name is not found in Xinyd.PACKAGE_NAME.
	 */
	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", Xinyd.PACKAGE_NAME);
	}

	/** Taps the page's row in the purchase screen's payment list; returns the page's item list. */
	private ListView open(String page) {
		// Clicks every row whose method_name equals page, with no break. A name that matches
		// nothing clicks nothing, and the current purchase_items list is returned.
		ListView payments = (ListView) activity.findViewById(id("payments"));
		for (int i = 0; i < payments.getAdapter().getCount(); i++) {
			if (((Payment_method) payments.getAdapter().getItem(i)).getMethod_name().equals(page)) {
				payments.performItemClick(payments.getAdapter().getView(i, null, payments), i, 0);
			}
		}
		// Runs the fragment change the click queued, so purchase_items is the list of the page
		// just opened.
		activity.getSupportFragmentManager().executePendingTransactions();
		return (ListView) activity.findViewById(id("purchase_items"));
	}

	private void buy(ItemBaseAdapter adapter, int row) {
		// A freshly built row is clicked, not one on screen; idling then lets posted work, such as
		// toasts, run before the asserts.
		adapter.getView(row, null, null).findViewById(id("item_buy")).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Map<String, String> lastOrder() {
		// Takes the last request recorded under 65480; an empty list makes get(-1) throw.
		List<Map<String, String>> orders = server.requests(65480);
		return orders.get(orders.size() - 1);
	}

	@Test
	public void mimopayPagesListBothTypesAndPayTheOrderThroughTheirChannel() {
		// Each row holds the page name, the Mimopay channel, the item count for type 1, the count
		// for type 2 and the expected method_id. The name is null where the Upoint adapter is
		// built directly. Bersama lists 6 items and then 7; BcaATM lists 9 both times.
		Object[][] pages = { { "BcaATM", "atm_bca", 9, 9, "2" }, { "Bersama", "atm_bersama", 6, 7, "5" },
				{ "SmartSevelin", "topup", 5, 5, "1" }, { null, "upoint_airtime", 5, 5, "4" } };
		for (Object[] p : pages) {
			ItemBaseAdapter adapter = p[0] == null
					? new UpointItemAdapter(activity, new Payment_method(15, 4, "", 0, "Upoint"), null, 1, null)
					: (ItemBaseAdapter) open((String) p[0]).getAdapter();
			assertEquals((String) p[1], p[2], adapter.getCount());
			buy(adapter, 0);
			Map<String, String> paid = Mimopay.lastRequest();
			assertEquals(p[1], paid.get("channel"));
			// The payment refers to an order the server knows, still new, so starting a channel
			// payment does not complete it.
			assertEquals("new", server.orderStatus(paid.get("orderId")));
			assertEquals(uid, paid.get("userId"));
			assertEquals(p[4], lastOrder().get("method_id"));
			assertEquals("1", lastOrder().get("item_type"));
			// Opened pages switch to type 2 through buy_yuanbao; the directly built adapter is not
			// on screen, so its type is set on it.
			if (p[0] != null) {
				activity.findViewById(id("buy_yuanbao")).performClick();
			} else {
				adapter.setItemType(2);
			}
			assertEquals((String) p[1], p[3], adapter.getCount());
			// Switching back is needed because every iteration expects item_type 1 on its order.
			activity.findViewById(id("buy_tongqian")).performClick();
		}
	}

	@Test
	public void mimopayRefusedOrderShowsTheTipAndStartsNoPayment() {
		// With orders refused, each page must show the initial_order_failed tip and hand nothing
		// to Mimopay.
		server.refuseOrders(true);
		ItemBaseAdapter[] adapters = { (ItemBaseAdapter) open("BcaATM").getAdapter(),
				(ItemBaseAdapter) open("Bersama").getAdapter(), (ItemBaseAdapter) open("SmartSevelin").getAdapter(),
				new UpointItemAdapter(activity, new Payment_method(15, 4, "", 0, "Upoint"), null, 1, null) };
		for (ItemBaseAdapter adapter : adapters) {
			// Cleared per adapter so the latest toast can only come from this buy.
			ShadowToast.reset();
			buy(adapter, 0);
			assertEquals(Constant.tips.get("initial_order_failed"), ShadowToast.getTextOfLatestToast());
		}
		assertNull(Mimopay.lastRequest());
	}

	@Test
	public void mimopayScreenRowsStartTheirChannelsAndCloseFinishes() {
		// productId becomes the orderId of every channel request.
		Intent intent = new Intent(activity, MimopayActivity.class).putExtra("productId", "P-7");
		MimopayActivity screen = Robolectric.buildActivity(MimopayActivity.class, intent).setup().get();
		// rows[i] is the view whose click should start channels[i]; bca starts atm_bca and xlhrn
		// starts xl_hrn.
		String[] rows = { "smartfren", "sevelin", "atm", "bca", "bersama", "upoint", "xl", "xlairtime", "xlhrn" };
		String[] channels = { "smartfren", "sevelin", "atm", "atm_bca", "atm_bersama", "upoint_airtime", "xl",
				"xl_airtime", "xl_hrn" };
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(id(rows[i])).performClick();
			assertEquals(channels[i], Mimopay.lastRequest().get("channel"));
			assertEquals("P-7", Mimopay.lastRequest().get("orderId"));
			assertEquals(uid, Mimopay.lastRequest().get("userId"));
		}
		screen.findViewById(id("mimo_close")).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void molPinAndWalletPayTheOrderWithAmountAndUser() {
		// Each row holds the page, the MOLPayment channel and the method_id; the first item of
		// both pages is paid as 9000.
		String[][] pages = { { "MolPin", "pin", "1" }, { "MolWallet", "wallet", "2" } };
		for (String[] p : pages) {
			buy((ItemBaseAdapter) open(p[0]).getAdapter(), 0);
			Map<String, String> paid = MOLPayment.lastRequest();
			assertEquals(p[1], paid.get("channel"));
			assertEquals("new", server.orderStatus(paid.get("orderId")));
			assertEquals(p[2], lastOrder().get("method_id"));
			assertEquals("9000", paid.get("amount"));
			assertEquals(uid, paid.get("userId"));
		}
	}

	@Test
	public void tokenOrdersCarryTheTokenTotal() {
		// A fresh listener, so no listener left by an earlier test receives these nine pages'
		// calls.
		Xinyd.XYD_PURCHASE_LISTENER = new TestSupport.Heard();
		String[] pages = { "BcaATM", "Bersama", "CodaPay", "Easy2Pay", "GV", "Indomog", "MolPin", "SmartSevelin", "UniPin" };
		for (String page : pages) {
			ItemBaseAdapter adapter = (ItemBaseAdapter) open(page).getAdapter();
			activity.findViewById(id("buy_yuanbao")).performClick();
			buy(adapter, 0);
			assertEquals(page, "2", lastOrder().get("item_type"));
			// The order's total must equal the first token item's getTotal, written as a decimal
			// string.
			assertEquals(page, String.valueOf(((Gold) adapter.getItem(0)).getTotal()), lastOrder().get("total"));
			activity.findViewById(id("buy_tongqian")).performClick();
		}
	}

	@Test
	public void easy2PayPageListsChipsForChipsAndTokensForToken() {
		ItemBaseAdapter adapter = (ItemBaseAdapter) open("Easy2Pay").getAdapter();
		// The first row's total is 1904350000 in the chips list and 35 once buy_yuanbao switches
		// to tokens.
		assertEquals(1904350000L, ((Gold) adapter.getItem(0)).getTotal());
		activity.findViewById(id("buy_yuanbao")).performClick();
		assertEquals(35L, ((Gold) adapter.getItem(0)).getTotal());
	}

	@Test
	public void easy2PayPagePaysAnEasy2PayOrderByCarrierBilling() {
		buy((ItemBaseAdapter) open("Easy2Pay").getAdapter(), 0);
		// Easy2Pay's payment goes through MOLPayment, so that class's lastRequest is read here;
		// its amount is a double printed as 50000.0.
		Map<String, String> paid = MOLPayment.lastRequest();
		assertEquals("carrier", paid.get("channel"));
		assertEquals("new", server.orderStatus(paid.get("orderId")));
		assertEquals("3", lastOrder().get("pay_type_id"));
		assertEquals("1", lastOrder().get("method_id"));
		assertEquals("50000.0", paid.get("amount"));
		assertEquals(uid, paid.get("userId"));
	}

	@Test
	public void codaPayStartsThePaymentAndTheUnpaidAnswerReachesTheListener() {
		TestSupport.Heard heard = new TestSupport.Heard();
		Xinyd.XYD_PURCHASE_LISTENER = heard;
		// CodaSDK.payNext() was not called, so CodaSDK answers unpaid with result 213, and 213
		// reaches the listener. The amount 10000.0 is the sum of the PayInfo items' prices.
		buy((ItemBaseAdapter) open("CodaPay").getAdapter(), 0);
		assertEquals("new", server.orderStatus(CodaSDK.lastRequest().get("orderId")));
		assertEquals("10000.0", CodaSDK.lastRequest().get("amount"));
		assertEquals(213, heard.last()[0]);
		assertEquals("user cancled", heard.last()[1]);
	}

	@Test
	public void webPayPagesShowTheOrdersInitialPageInThePurchaseScreen() {
		String[] pages = { "UniPin", "GV", "Indomog" };
		for (String page : pages) {
			buy((ItemBaseAdapter) open(page).getAdapter(), 0);
			activity.getSupportFragmentManager().executePendingTransactions();
			// Each page shows the order's pay page in a UniPinWebView fragment inside pay_content,
			// whose root view's first child is the WebView. The last path segment after
			// server.url() plus pay/ is the order_sn, which must still be new.
			UniPinWebView shown = (UniPinWebView) activity.getSupportFragmentManager().findFragmentById(
					id("pay_content"));
			String url = shadowOf((WebView) ((ViewGroup) shown.getView()).getChildAt(0)).getLastLoadedUrl();
			assertEquals("1", lastOrder().get("need_initial"));
			assertTrue(url, url.startsWith(server.url() + "pay/"));
			assertEquals("new", server.orderStatus(url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	/**
	 * Buys row 0, types number into the AlertDialog's EditText view, confirms and idles. Every
	 * dialog shown during the test must then be down, so a loading dialog left open fails here.
	 * Returns the card dialog.
	 */
	private AlertDialog askCardNumber(String page, String number) {
		buy((ItemBaseAdapter) open(page).getAdapter(), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse("a dialog is left up", shown.isShowing());
		}
		return dialog;
	}

	@Test
	public void cardPagesSendTheNumberAndCloseTheLoadingDialog() {
		String[] pages = { "MOGPlay", "GameOn" };
		for (int i = 0; i < pages.length; i++) {
			// Requests under 65483 accumulate across pages, so after page i there are i + 1, and
			// entry i holds that page's number, 1234-1 for GameOn.
			askCardNumber(pages[i], "1234-" + i);
			List<Map<String, String>> sent = server.requests(65483);
			assertEquals(i + 1, sent.size());
			assertEquals("1234-" + i, sent.get(i).get("card_number"));
		}
	}

	@Test
	public void cardPagesRefuseAnEmptyNumberAndSendNothing() {
		String[] pages = { "MOGPlay", "GameOn" };
		for (String page : pages) {
			ShadowToast.reset();
			askCardNumber(page, "");
			assertEquals("can not empty", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, server.requests(65483).size());
	}

	@Test
	public void gameOnCardShowsTheServersAnswer() {
		askCardNumber("GameOn", "1234-5");
		assertEquals("card not accepted", ShadowToast.getTextOfLatestToast());
	}
}
