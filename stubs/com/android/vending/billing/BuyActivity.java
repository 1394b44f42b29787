// Stand-in for the Play Store's buy screen of the in-app billing service: a payment service, not rebuilt here.
// It answers at once with what BillingService.finishBuy gives for its intent.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = BillingService.finishBuy(getIntent());
		setResult(data.getIntExtra("RESPONSE_CODE", 6) == 0 ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
