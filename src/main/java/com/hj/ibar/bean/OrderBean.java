package com.hj.ibar.bean;

import java.util.ArrayList;
import java.util.Date;

/**
 * One order of the order lists. status: 0 待付款, 1 待送酒, 2 已完成, 3 已取消, 4 配送中.
 */
public class OrderBean {
    private int order_id;
    private String bar_name;
    private Date create_time;
    private String img_logo;
    private ArrayList<GoodBean> goods_list;
    private int status;
    private double price;
    private String waiter_name;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getBar_name() {
        return bar_name;
    }

    public void setBar_name(String bar_name) {
        this.bar_name = bar_name;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getImg_logo() {
        return img_logo;
    }

    public void setImg_logo(String img_logo) {
        this.img_logo = img_logo;
    }

    public ArrayList<GoodBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<GoodBean> goods_list) {
        this.goods_list = goods_list;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getWaiter_name() {
        return waiter_name;
    }

    public void setWaiter_name(String waiter_name) {
        this.waiter_name = waiter_name;
    }

    /**
     * One drink of the order, as the list row shows it (name and count).
     */
    public static class GoodBean {
        private String name;
        private int number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
