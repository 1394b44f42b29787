// Stand-in for the Facebook SDK 3 SessionState: a sign-in service, not rebuilt here.
package com.facebook;

/**
 * The SDK's enum also has CREATED, OPENING and further states; only two here.
 */
public enum SessionState {
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
