/*
 * Returns a resource id by type and name from the calling context's own package.
 */
package com.bravalio.platform.android;

import android.content.Context;

public class MResources {
	public static int getIdByName(Context context, String className, String name) {
		String packageName = context.getPackageName();
		return context.getResources().getIdentifier(name, className, packageName);
	}
}
