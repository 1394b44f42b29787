// Stand-in for the MOL payment SDK's result callback: a payment service, not rebuilt here.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {

	/** resultCode is Activity.RESULT_OK when paid, Activity.RESULT_CANCELED otherwise. */
	void onBack(int resultCode, Bundle returnBundle);
}
