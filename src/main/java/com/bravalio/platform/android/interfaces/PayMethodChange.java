/*
 * Callback interface that hands a changed Payment_method to its implementer.
 */
package com.bravalio.platform.android.interfaces;

import com.bravalio.platform.android.model.Payment_method;

public interface PayMethodChange {
    void onMethodChanged(Payment_method payment_method);
}
