/*
 * Application subclass whose only member is a three-constant TrackerName enum.
 */
package com.bravalio.platform.android;

import android.app.Application;

public class XinydApplication extends Application {

	    public enum TrackerName {
	        APP_TRACKER,
	        GLOBAL_TRACKER,
	        ECOMMERCE_TRACKER,
	    }
}
