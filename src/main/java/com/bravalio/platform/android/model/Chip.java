/*
 * Mutable value object for one purchase tier: payment type and method ids, a price with its
 * currency id, and four integer chip counts. It has a single all-argument constructor and a getter
 * and setter per field. Nothing is computed or checked, so chip_amount is not derived from the
 * other three counts, and any relation between them rests with whoever builds the object.
 */
package com.bravalio.platform.android.model;

public class Chip {
    private int pay_type_id;
    private int pay_method_id;
    private double pay_amount;

    private int currency_id;
    private int chip_basic;
    private int chip_huodong;
    private int chip_extra;
    private int chip_amount;

    public int getPay_type_id() {
        return pay_type_id;
    }

    public void setPay_type_id(int pay_type_id) {
        this.pay_type_id = pay_type_id;
    }

    public int getPay_method_id() {
        return pay_method_id;
    }

    public void setPay_method_id(int pay_method_id) {
        this.pay_method_id = pay_method_id;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(double pay_amount) {
        this.pay_amount = pay_amount;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public int getChip_amount() {
        return chip_amount;
    }

    public void setChip_amount(int chip_amount) {
        this.chip_amount = chip_amount;
    }

    public int getChip_basic() {
        return chip_basic;
    }

    public void setChip_basic(int chip_basic) {
        this.chip_basic = chip_basic;
    }

    public int getChip_huodong() {
        return chip_huodong;
    }

    public void setChip_huodong(int chip_huodong) {
        this.chip_huodong = chip_huodong;
    }

    public int getChip_extra() {
        return chip_extra;
    }

    public void setChip_extra(int chip_extra) {
        this.chip_extra = chip_extra;
    }

    /**
     * Argument order differs from field order: chip_amount comes before chip_basic, and
     * chip_huodong before chip_extra, so positional calls must follow this signature. For example,
     * new Chip(1, 2, 0.99, 5, 100, 80, 15, 5) gives amount 100, basic 80, huodong 15 and extra 5.
     */
    public Chip(int pay_type_id, int pay_method_id, double pay_amount, int currency_id, int chip_amount, int chip_basic, int chip_huodong, int chip_extra) {
        this.pay_type_id = pay_type_id;
        this.pay_method_id = pay_method_id;
        this.pay_amount = pay_amount;
        this.currency_id = currency_id;
        this.chip_amount = chip_amount;
        this.chip_basic = chip_basic;
        this.chip_extra = chip_extra;
        this.chip_huodong = chip_huodong;
    }
}
