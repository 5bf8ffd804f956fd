package com.hj.ibar.bean.res;

import java.util.ArrayList;
import java.util.Date;

/**
 * order/detail: the order's head and its bill lines.
 */
public class OrderDetail {
    private Order order;
    private ArrayList<Bill> order_bill_list;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public ArrayList<Bill> getOrder_bill_list() {
        return order_bill_list;
    }

    public void setOrder_bill_list(ArrayList<Bill> order_bill_list) {
        this.order_bill_list = order_bill_list;
    }

    public static class Order {
        private int id;
        private int status;
        private double price;
        private String order_number;
        private Date create_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getOrder_number() {
            return order_number;
        }

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }

        public Date getCreate_time() {
            return create_time;
        }

        public void setCreate_time(Date create_time) {
            this.create_time = create_time;
        }
    }

    public static class Bill {
        private String img_url;
        private String name;
        private double price;
        private String unit_name;
        private String sale_description;
        private int number;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getSale_description() {
            return sale_description;
        }

        public void setSale_description(String sale_description) {
            this.sale_description = sale_description;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
