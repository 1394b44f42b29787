package com.bravalio.platform.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class XinydToastUtil {

	/**
	 * shows a Toast; callers on background threads get it shown on the main thread
	 */
	public static void showMessage(final Context context, final String msg) {
		// Shown directly on the main thread. Elsewhere the toast is posted, so it appears after
		// the caller returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
