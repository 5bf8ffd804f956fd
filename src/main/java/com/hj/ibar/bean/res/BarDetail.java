/*
 * Groups one BarBean with a list of ActivityBean entries and a list of BarImageBean entries; those
 * two types come from this same package, since they are not imported. All three fields start null,
 * and each setter stores the reference it is given.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.BarBean;

import java.util.ArrayList;

public class BarDetail {
    private BarBean bar;
    private ArrayList<ActivityBean> bar_activity_list;
    private ArrayList<BarImageBean> bar_image_list;

    public BarBean getBar() {
        return bar;
    }

    public void setBar(BarBean bar) {
        this.bar = bar;
    }

    public ArrayList<ActivityBean> getBar_activity_list() {
        return bar_activity_list;
    }

    public void setBar_activity_list(ArrayList<ActivityBean> bar_activity_list) {
        this.bar_activity_list = bar_activity_list;
    }

    public ArrayList<BarImageBean> getBar_image_list() {
        return bar_image_list;
    }

    public void setBar_image_list(ArrayList<BarImageBean> bar_image_list) {
        this.bar_image_list = bar_image_list;
    }
}
