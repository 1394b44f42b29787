/*
 * Runs GetOrderWeb with a set of order parameters against a new PlatformServer. It checks the JSON
 * reply and the request the server recorded. execute followed by get blocks the test thread until
 * the background request finishes and yields the server's raw reply text.
 */
package com.bravalio.platform.android.asynctask;

import static org.junit.Assert.assertEquals;

import com.bravalio.platform.android.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GetOrderWebTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void returnsTheServersOrderForEasy2PaysParams() throws Exception {
		// the map Easy2PayItemAdapter's buy button builds
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_type_id", "3");
		params.put("method_id", "1");
		params.put("pay_amount", "0");
		params.put("server_id", "1");
		params.put("currency_name", "IDR");
		params.put("need_initial", "0");
		params.put("sdk_id", "2");
		params.put("item_type", "2");
		params.put("total", "35");
		// get waits for the background request, so the reply can be parsed straight away.
		String reply = new GetOrderWeb(RuntimeEnvironment.getApplication()).execute(params).get();

		JSONObject order = new JSONObject(reply);
		assertEquals(0, order.getInt("error_code"));
		// The order_sn in the reply names an order the server now holds with status new.
		assertEquals("new", server.orderStatus(order.getString("order_sn")));
		// The first request recorded under code 65480 shows that the parameters arrived unchanged.
		Map<String, String> sent = server.requests(65480).get(0);
		assertEquals("3", sent.get("pay_type_id"));
		assertEquals("IDR", sent.get("currency_name"));
		assertEquals("2", sent.get("item_type"));
		assertEquals("35", sent.get("total"));
	}
}
