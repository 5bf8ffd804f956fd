package com.hj.ibar.bean.res;

import com.hj.ibar.bean.ProductBean;

import java.util.ArrayList;

/**
 * One page of bar/goods/list. goods_list is null when the server leaves it out.
 */
public class ProductList {
    private ArrayList<ProductBean> goods_list;

    public ArrayList<ProductBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<ProductBean> goods_list) {
        this.goods_list = goods_list;
    }
}
