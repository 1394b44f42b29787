/*
 * Mutable value object for a purchase option: pay type and method ids, a price with currency id,
 * and four long yuanbao counts (amount, basic, huodong, extra). Instances come from two public
 * constructors, a full one and one that sets only the total count. They can also come from a
 * private constructor fed by the nested Builder, which copies every field across. Setters accept
 * int while the fields and getters are long, so values above Integer.MAX_VALUE can be set only
 * through a constructor.
 */
package com.bravalio.platform.android.model;

public class Pay_amount {
    private int pay_type_id;
    private int pay_method_id;
    private double pay_amount;

    private int currency_id;
    private long yuanbao_basic;
    private long yuanbao_huodong;
    private long yuanbao_extra;
    private long yuanbao_amount;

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

    public long getYuanbao_amount() {
        return yuanbao_amount;
    }

    /**
     * Takes an int and widens it into the long field; the three setters below do the same.
     */
    public void setYuanbao_amount(int yuanbao_amount) {
        this.yuanbao_amount = yuanbao_amount;
    }

    public long getYuanbao_basic() {
        return yuanbao_basic;
    }

    public void setYuanbao_basic(int yuanbao_basic) {
        this.yuanbao_basic = yuanbao_basic;
    }

    public long getYuanbao_huodong() {
        return yuanbao_huodong;
    }

    public void setYuanbao_huodong(int yuanbao_huodong) {
        this.yuanbao_huodong = yuanbao_huodong;
    }

    public long getYuanbao_extra() {
        return yuanbao_extra;
    }

    public void setYuanbao_extra(int yuanbao_extra) {
        this.yuanbao_extra = yuanbao_extra;
    }

    /**
     * Argument order is amount, basic, huodong, extra, while the fields are declared basic,
     * huodong, extra, amount, so pass counts in this signature's order.
     */
    public Pay_amount(int pay_type_id, int pay_method_id, double pay_amount, int currency_id, long yuanbao_amount, long yuanbao_basic, long yuanbao_huodong, long yuanbao_extra) {
        this.pay_type_id = pay_type_id;
        this.pay_method_id = pay_method_id;
        this.pay_amount = pay_amount;
        this.currency_id = currency_id;
        this.yuanbao_amount = yuanbao_amount;
        this.yuanbao_basic = yuanbao_basic;
        this.yuanbao_extra = yuanbao_extra;
        this.yuanbao_huodong = yuanbao_huodong;
    }

    /**
     * Sets only the total count; basic, huodong and extra keep their long default of 0.
     */
    public Pay_amount(int pay_type_id, int pay_method_id, double pay_amount, int currency_id, long yuanbao_amount) {
        this.pay_type_id = pay_type_id;
        this.pay_method_id = pay_method_id;
        this.pay_amount = pay_amount;
        this.currency_id = currency_id;
        this.yuanbao_amount = yuanbao_amount;
    }

    /**
     * Copies all eight builder fields, widening its int counts to long.
     */
    private Pay_amount(Builder builder) {
        this.pay_type_id = builder.pay_type_id;
        this.pay_method_id = builder.pay_method_id;
        this.pay_amount = builder.pay_amount;
        this.currency_id = builder.currency_id;
        this.yuanbao_amount = builder.yuanbao_amount;
        this.yuanbao_huodong = builder.yuanbao_huodong;
        this.yuanbao_basic = builder.yuanbao_basic;
        this.yuanbao_extra = builder.yuanbao_extra;

    }

    /**
     * Collects the fields through chained setters, each returning this, then build() passes itself
     * to the private constructor. Counts are held as int here.
     */
    private class Builder {
        private int pay_type_id;
        private int pay_method_id;
        private double pay_amount;

        private int currency_id;
        private int yuanbao_basic;
        private int yuanbao_huodong;
        private int yuanbao_extra;
        private int yuanbao_amount;


        /**
         * Only the type and method ids are required; price, currency and all four counts start at
         * zero. For example, a builder given only setyuanbao_amount(100) yields amount 100, with
         * basic, huodong and extra 0.
         */
        public Builder(int pay_type_id, int method_id) {
            this.pay_type_id = pay_type_id;
            this.pay_method_id = method_id;
            this.pay_amount = 0;
            this.currency_id = 0;
            this.yuanbao_amount = 0;
            this.yuanbao_huodong = 0;
            this.yuanbao_basic = 0;
            this.yuanbao_extra = 0;
        }

        public Builder setpay_amount(double amount) {
            this.pay_amount = amount;
            return this;
        }

        public Builder setcurrency(int currency) {
            this.currency_id = currency;
            return this;
        }

        public Builder setyuanbao_amount(int amount) {
            this.yuanbao_amount = amount;
            return this;
        }

        public Builder setyuanbao_huodong(int amount) {
            this.yuanbao_huodong = amount;
            return this;
        }

        public Builder setyuanbao_basic(int amount) {
            this.yuanbao_basic = amount;
            return this;
        }

        public Builder setyuanbao_extra(int amount) {
            this.yuanbao_extra = amount;
            return this;
        }

        public Pay_amount build() {
            return new Pay_amount(this);
        }
    }
}
