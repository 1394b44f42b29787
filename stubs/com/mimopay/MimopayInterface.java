// Stand-in for the Mimopay SDK's result callback: a payment service, not rebuilt here.
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {

	/** status is "SUCCESS" or "FAILED"; params holds the transaction id and the channel. */
	void onReturn(String status, ArrayList<String> params);
}
