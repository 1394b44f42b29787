package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;

import java.util.ArrayList;

/**
 * MOL wallet adapter with the same ten price tiers as MOL PIN, ordered with method 22/2 and paid
 * from the MOL wallet; item_type selects chips (1) or gold (2).
 */
public class MolWalletAdapter extends MolPinItemAdapter {

	public MolWalletAdapter(Context context, Payment_method method,
			ArrayList<Gold> amounts, int item_type, Handler handler) {
		super(context, method, amounts, item_type, handler);
		// The super constructor has already filled both lists. Only the method changes to 2;
		// prices and tiers stay those of MOL PIN.
		for (Gold gold : chipList) {
			gold.setMethod(2);
		}
		for (Gold gold : goldList) {
			gold.setMethod(2);
		}
	}

	/**
	 * The wallet call is the only payment step that differs from MolPinItemAdapter.
	 */
	@Override
	protected void pay(MOLPayment molpayment, Context context, Bundle details,
			PaymentListener listener) {
		molpayment.walletPay(context, details, listener);
	}
}
