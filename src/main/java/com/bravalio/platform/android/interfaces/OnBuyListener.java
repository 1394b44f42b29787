package com.bravalio.platform.android.interfaces;

/**
 * Callback fired with the pay type and pay method chosen, both passed as strings, not as the
 * numeric ids the model classes use.
 */
public interface OnBuyListener {
    void onBuy(String payType, String payMethod);
}
