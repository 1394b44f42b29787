/*
 * Mutable value object pairing a price (amount, currency, pay type and method ids) with the long
 * counts total, basic, extra and huodong, plus a product id string. The two constructors differ
 * only in the product id. The rest is plain getters and setters with no validation or derived
 * values, so total is stored as given rather than summed.
 */
package com.bravalio.platform.android.model;

public class Gold {
    private int pay_type;
    private int method;
    private int currency;
    private long total;
    private long basic;
    private long extra;
    private long huodong;
    private double amount;
    private String product_id;

    /**
     * The price comes before the counts: amount is the fourth argument and total the fifth. The
     * product id is set to an empty string rather than left null.
     */
    public Gold(int pay_type, int method, int currency, double amount, long total,
                long basic, long extra, long huodong) {
        this.pay_type = pay_type;
        this.method = method;
        this.currency = currency;
        this.total = total;
        this.basic = basic;
        this.extra = extra;
        this.huodong = huodong;
        this.amount = amount;
        this.product_id = "";
    }

    /**
     * Same as the shorter constructor, but takes the product id from the caller and stores it as
     * passed, null included.
     */
    public Gold(int pay_type, int method, int currency, double amount, long total,
                long basic, long extra, long huodong, String productId) {
        this.pay_type = pay_type;
        this.method = method;
        this.currency = currency;
        this.total = total;
        this.basic = basic;
        this.extra = extra;
        this.huodong = huodong;
        this.amount = amount;
        this.product_id = productId;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getBasic() {
        return basic;
    }

    public void setBasic(long basic) {
        this.basic = basic;
    }

    public long getExtra() {
        return extra;
    }

    public void setExtra(long extra) {
        this.extra = extra;
    }

    public long getHuodong() {
        return huodong;
    }

    public void setHuodong(long huodong) {
        this.huodong = huodong;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
