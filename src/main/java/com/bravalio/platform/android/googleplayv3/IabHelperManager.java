/*
 * Keeps one shared IabHelper, built on the first call from its context and key; later calls return
 * it until mSetupDone is set, then return null.
 */
package com.bravalio.platform.android.googleplayv3;

import android.content.Context;

public class IabHelperManager {
	private static IabHelper iabHelper;
	public static IabHelper getInstance(Context context, String publicKey){  
        if (iabHelper == null)  
        {  
            iabHelper = new IabHelper(context, publicKey);  
            return iabHelper;  
        }  
        else if (iabHelper != null && iabHelper.mSetupDone) {
        	return null;
        }
        return iabHelper;  
    }
}
