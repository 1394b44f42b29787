package com.bravalio.platform.android.interfaces;

/**
 * Callback fired once the server has made an order: it receives the chosen item's product id
 * (SKU) and the order number.
 */
public interface OnBuyListener {
    void onBuy(String sku, String orderSn);
}
