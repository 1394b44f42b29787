/*
 * Keeps owned purchases keyed by sku, in insertion order; a second purchase of the same sku
 * replaces the first.
 */
package com.bravalio.platform.android.googleplayv3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned (not yet consumed) purchases, by sku.
 */
public class Inventory {

	private Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases() {
		// Returns a copy, so callers can change the list without touching the inventory.
		return new ArrayList<Purchase>(mPurchases.values());
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
