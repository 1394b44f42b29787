// Stand-in for the Facebook SDK 3 UiLifecycleHelper: a sign-in service, not rebuilt here.
// From onCreate to onDestroy its callback hears every change of the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.addCallback(callback);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Empty here; the SDK hands the result on to the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.removeCallback(callback);
	}
}
