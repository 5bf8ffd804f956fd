package com.hj.ibar.bean.res;

import com.hj.ibar.bean.BarBean;

import java.util.ArrayList;

/**
 * 酒吧列表（bar/list、bar/search）
 */
public class BarList {
    private int total_page;
    private ArrayList<BarBean> bar_list;

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public ArrayList<BarBean> getBar_list() {
        return bar_list;
    }

    public void setBar_list(ArrayList<BarBean> bar_list) {
        this.bar_list = bar_list;
    }
}
