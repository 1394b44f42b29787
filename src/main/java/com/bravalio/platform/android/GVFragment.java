/*
 * Empty activity subclass with no members of its own.
 */
package com.bravalio.platform.android;

import android.app.Activity;

public class GVFragment extends Activity {
}
