/*
 * Holds a bar id, a list of KindItem entries and a cart count. The count is set separately and is
 * not computed from kind_list.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.KindItem;

import java.util.ArrayList;

public class ShoppingBean {
    private int bar_id;
    private ArrayList<KindItem> kind_list;
    private int shop_cart_count;

    public int getShop_cart_count() {
        return shop_cart_count;
    }

    public void setShop_cart_count(int shop_cart_count) {
        this.shop_cart_count = shop_cart_count;
    }

    public int getBar_id() {
        return bar_id;
    }

    public void setBar_id(int bar_id) {
        this.bar_id = bar_id;
    }

    public ArrayList<KindItem> getKind_list() {
        return kind_list;
    }

    public void setKind_list(ArrayList<KindItem> kind_list) {
        this.kind_list = kind_list;
    }
}
