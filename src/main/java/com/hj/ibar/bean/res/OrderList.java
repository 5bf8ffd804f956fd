package com.hj.ibar.bean.res;

import com.hj.ibar.bean.OrderBean;

import java.util.ArrayList;

/**
 * One page of the order lists. kefu_phone is the customer service number OrderAct dials.
 */
public class OrderList {
    private String kefu_phone;
    private ArrayList<OrderBean> order_list;

    public String getKefu_phone() {
        return kefu_phone;
    }

    public void setKefu_phone(String kefu_phone) {
        this.kefu_phone = kefu_phone;
    }

    public ArrayList<OrderBean> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(ArrayList<OrderBean> order_list) {
        this.order_list = order_list;
    }
}
