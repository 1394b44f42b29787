package com.bravalio.platform.android.model;

/**
 * Mutable record of an order: user id, order number, exchange, amount paid, get_payment and a
 * trade sequence string. Either constructor builds it, and after that the fields change only
 * through setters.
 */
public class Order {
    private String user_id;
    private double exchange;
    private String order_sn;
    private double pay_amount;
    private double get_payment;
    private String tradeseq;

    /**
     * Leaves the strings null and the doubles at 0.0, unlike the four-argument form.
     */
    public Order(){

    }
    /**
     * Starts get_payment at 0 and tradeseq as an empty string, so neither getter returns null
     * right after construction.
     */
    public Order(String user_id, double exchange, String order_sn, double pay_amount) {
        this.user_id = user_id;
        this.exchange = exchange;
        this.order_sn = order_sn;
        this.pay_amount = pay_amount;
        this.get_payment = 0;
        this.tradeseq = "";
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public double getGet_payment() {
        return get_payment;
    }

    public void setGet_payment(double get_payment) {
        this.get_payment = get_payment;
    }

    public double getExchange() {
        return exchange;
    }

    public void setExchange(double exchange) {
        this.exchange = exchange;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getTradeseq() {
        return tradeseq;
    }

    public void setTradeseq(String tradeseq) {
        this.tradeseq = tradeseq;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }
}
