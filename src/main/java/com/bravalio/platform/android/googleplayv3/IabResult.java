package com.bravalio.platform.android.googleplayv3;

/**
 * Outcome of an in-app billing call: a response code of the billing service (0 is success) or a
 * negative code of IabHelper's own, with a text for it.
 */
public class IabResult {

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/**
	 * Only 0 succeeds. IabHelper's negative codes and every service code above 0 are failures.
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
