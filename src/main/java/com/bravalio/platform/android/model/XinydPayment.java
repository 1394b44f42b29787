package com.bravalio.platform.android.model;

/**
 * Plain bean describing a payment option by type id, method number, display name and indicator
 * string. It has only the implicit constructor, so the ints start at 0 and the strings at null
 * until set.
 */
public class XinydPayment {
    private int pay_type_id;
    private int pay_method;
    private String payment_name;
    private String indicator;

    public int getPay_type_id() {
        return pay_type_id;
    }

    public void setPay_type_id(int pay_type_id) {
        this.pay_type_id = pay_type_id;
    }

    public int getPay_method() {
        return pay_method;
    }

    public void setPay_method(int pay_method) {
        this.pay_method = pay_method;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }
}
