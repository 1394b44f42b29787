// Stand-in for the CodaPay SDK's result handler: a payment service, not rebuilt here.
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {

	void handleResult(PayResult payResult);

	void handleClose(PayResult payResult);
}
