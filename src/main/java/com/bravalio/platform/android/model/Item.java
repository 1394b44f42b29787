package com.bravalio.platform.android.model;

/**
 * Plain bean for a purchasable package: numeric id, name, currency id and a boxed Float price. It
 * has only the implicit constructor, so the ids start at 0 and price and name start null.
 */
public class Item {
    private int package_id;
    /**
     * Boxed Float, so it can be null; unboxing an unset price throws.
     */
    private Float price;
    private String package_name;
    private int currency;

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }
}
