/*
 * Empty support-library fragment subclass with no members.
 */
package com.bravalio.platform.android;

import android.support.v4.app.Fragment;

public class GoogleFragment extends Fragment {
}
