package com.hj.ibar.bean;

/**
 * One line of the user's cart, as shopCart/list returns it. number is changed in place by the
 * cart screen.
 */
public class ShoppingCarBean {
    private int shop_cart_id;
    private String name;
    private String img_url;
    private double price;
    private String unit_name;
    private String sale_description;
    private int number;

    public int getShop_cart_id() {
        return shop_cart_id;
    }

    public void setShop_cart_id(int shop_cart_id) {
        this.shop_cart_id = shop_cart_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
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
