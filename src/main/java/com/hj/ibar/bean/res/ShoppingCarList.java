/*
 * Wraps one list of ShoppingCarBean entries, which stays null until setShopCart_list is called.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.ShoppingCarBean;

import java.util.ArrayList;

public class ShoppingCarList {
    private ArrayList<ShoppingCarBean> shopCart_list;

    public ArrayList<ShoppingCarBean> getShopCart_list() {
        return shopCart_list;
    }

    public void setShopCart_list(ArrayList<ShoppingCarBean> shopCart_list) {
        this.shopCart_list = shopCart_list;
    }
}
