/*
 * Adds to the item adapter the setup of a Mimopay payment object for one transaction id.
 * initMimopay fetches two publisher keys from Merchant and builds mMimopay only if both come back
 * non-null, using the current user's id as the merchant id.
 */
package com.bravalio.platform.android.adapter;

import android.content.Context;
import android.os.Handler;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.Gold;
import com.bravalio.platform.android.model.Payment_method;

import java.util.ArrayList;

public class MimopayBaseAdapter extends ItemBaseAdapter {

	protected Mimopay	mMimopay;

	public MimopayBaseAdapter(Context context, Payment_method method,
			ArrayList<Gold> list, int item_type, Handler handler) {
		super(context, method, list, item_type, handler);
	}

	/**
	 * If either key lookup throws or returns null, mMimopay keeps its previous value.
	 * Xinyd.XYD_USER_ENTITY must be set before a successful call.
	 */
	protected void initMimopay(String tradeId) {

		String storeId = "ID-0101";
		String productName = type_name;
		String transactionId = tradeId;
		String publisherKeyStg = null;
		String publisherKeyLive = null;
		// Results delivered through this callback are ignored.
		MimopayInterface mpCallback = new MimopayInterface() {
			@Override
			public void onReturn(String status, ArrayList<String> returnParam) {
			}
		};

		String currency = "IDR";
		try {
			publisherKeyStg = Merchant.get(true,
					"YvWtIAmedgGA2/KT5qGU5w==");
			publisherKeyLive = Merchant.get(false,
					 "7l7+ywXOpgpUu9asdhNycQ==");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((publisherKeyStg != null) && (publisherKeyLive != null)) {
			String merchantId = Xinyd.XYD_USER_ENTITY.getUser_id();

			mMimopay = new Mimopay(context, merchantId, storeId, productName,
					transactionId, publisherKeyStg, publisherKeyLive, currency,
					mpCallback);

			mMimopay.enableLog(true);
			mMimopay.enableGateway(true);
		}
	}
}
