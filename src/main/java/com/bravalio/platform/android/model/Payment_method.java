/*
 * Mutable description of one payment method: type and method ids, point_form, an is_use integer
 * and a display name. It is the value passed to PayMethodChange.onMethodChanged. The no-argument
 * constructor fills in zeros and empty strings, and the full one stores its arguments as given.
 */
package com.bravalio.platform.android.model;

public class Payment_method {
    private int pay_type_id;
    private int pay_method_id;
    private String point_form;
    private int is_use;
    private String method_name;

    /**
     * Initialises every field explicitly, so getters return 0 or an empty string, never null,
     * until a setter stores null.
     */
    public Payment_method() {
        this.is_use = 0;
        this.pay_method_id = 0;
        this.pay_type_id = 0;
        this.method_name = "";
        this.point_form = "";
    }

    /**
     * Takes the ids first, then point_form, is_use and method_name; strings are stored as passed,
     * null included.
     */
    public Payment_method(int pay_type_id, int pay_method_id, String point_form, int is_use, String method_name) {
        this.pay_type_id = pay_type_id;
        this.pay_method_id = pay_method_id;
        this.point_form = point_form;
        this.is_use = is_use;
        this.method_name = method_name;
    }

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

    public String getPoint_form() {
        return point_form;
    }

    public void setPoint_form(String point_form) {
        this.point_form = point_form;
    }

    public int getIs_use() {
        return is_use;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public String getMethod_name() {
        return method_name;
    }

    public void setMethod_name(String method_name) {
        this.method_name = method_name;
    }
}
