/*
 * Ten String fields of one stored order (ids, user name, date, channel and five numbered info
 * slots), each read through its getter.
 */
package com.bravalio.platform.android.model;

/**
 * A pay_order record as XinydDBManager.add writes it.
 */
public class XinydOrderListEntity {
    private String unique_id;
    private String user_id;
    private String user_name;
    private String order_date;
    private String order_channel;
    private String order_info_1;
    private String order_info_2;
    private String order_info_3;
    private String order_info_4;
    private String order_info_5;

    public String getUnique_id() {
        return unique_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getOrder_channel() {
        return order_channel;
    }

    public String getOrder_info_1() {
        return order_info_1;
    }

    public String getOrder_info_2() {
        return order_info_2;
    }

    public String getOrder_info_3() {
        return order_info_3;
    }

    public String getOrder_info_4() {
        return order_info_4;
    }

    public String getOrder_info_5() {
        return order_info_5;
    }
}
