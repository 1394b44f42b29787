/*
 * Exercises XinydDBManager's order table: adding orders, finding them by uid and by order number,
 * marking them paid and deleting them. setUp clears the manager's static instance and deletes
 * xinyd.db before calling getInstance, so each test starts from no stored orders.
 */
package com.bravalio.platform.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravalio.platform.android.model.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {
	private XinydDBManager db;

	@Before
	public void setUp() throws Exception {
		Field dbManager = XinydDBManager.class.getDeclaredField("dbManager");
		dbManager.setAccessible(true);
		dbManager.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("xinyd.db");
		db = XinydDBManager.getInstance(app);
	}

	/**
	 * Reduces orders to their order numbers so that contents and order can be compared as plain
	 * lists.
	 */
	private static List<String> sns(List<Order> orders) {
		List<String> sns = new ArrayList<String>();
		for (Order o : orders) {
			sns.add(o.getOrder_sn());
		}
		return sns;
	}

	@Test
	public void ordersAreStoredFoundPaidAndDeleted() {
		db.add_order(new Order("u1", 0.5, "sn1", 9.99));
		db.add_order(new Order("u2", 1.0, "sn2", 5));
		db.add_order(new Order("u1", 2.0, "sn3", 1.5));
		// Rows come back in the order they were added, so u1 gives sn1 then sn3.
		assertEquals(List.of("sn1", "sn3"), sns(db.get_orders_by_uid("u1")));
		assertEquals(List.of("sn1", "sn2", "sn3"), sns(db.get_all_orders()));

		Order o = db.get_order_by_sn("sn1");
		assertEquals("u1", o.getUser_id());
		assertEquals(0.5, o.getExchange(), 1e-6);
		assertEquals(9.99, o.getPay_amount(), 1e-6);
		// A new order starts unpaid, at 0, with an empty tradeseq.
		assertEquals(0, o.getGet_payment(), 0);
		assertEquals("", o.getTradeseq());
		// A missing order number yields an Order whose order_sn is null, not a null Order.
		assertNull(db.get_order_by_sn("missing").getOrder_sn());

		// Marking sn1 paid sets get_payment to 1 and stores the trade number, while sn3 stays
		// unpaid.
		db.update_order_to_get_payment("sn1", "T-42");
		o = db.get_order_by_sn("sn1");
		assertEquals(1, o.getGet_payment(), 0);
		assertEquals("T-42", o.getTradeseq());
		assertEquals(1, db.get_all_orders().get(0).getGet_payment(), 0);
		assertEquals(0, db.get_order_by_sn("sn3").getGet_payment(), 0);

		db.delete_order("sn3");
		assertEquals(List.of("sn1", "sn2"), sns(db.get_all_orders()));
		// delete takes a numeric id, and 1 removes sn1, the first row added, leaving only sn2.
		db.delete(1);
		assertEquals(List.of("sn2"), sns(db.get_all_orders()));
		assertEquals(0, db.get_orders_by_uid("u1").size());
	}

	@Test
	public void addingAnOrderNumberAgainReplacesTheRecord() {
		db.add_order(new Order("u1", 0.5, "sn1", 9.99));
		// Adding sn1 again leaves one row that holds the later pay amount of 20.
		db.add_order(new Order("u1", 0.5, "sn1", 20));
		assertEquals(1, db.get_all_orders().size());
		assertEquals(20, db.get_order_by_sn("sn1").getPay_amount(), 1e-6);
	}
}
