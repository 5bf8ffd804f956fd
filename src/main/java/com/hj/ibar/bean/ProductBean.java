package com.hj.ibar.bean;

/**
 * One drink of a bar's menu, as bar/goods/list returns it.
 */
public class ProductBean {
    private int id;
    private int bar_id;
    private String name;
    private double price;
    private String unit_name;
    private String description;
    private String img_url;
    private String large_img_url;
    private String sale_description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBar_id() {
        return bar_id;
    }

    public void setBar_id(int bar_id) {
        this.bar_id = bar_id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLarge_img_url() {
        return large_img_url;
    }

    public void setLarge_img_url(String large_img_url) {
        this.large_img_url = large_img_url;
    }

    public String getSale_description() {
        return sale_description;
    }

    public void setSale_description(String sale_description) {
        this.sale_description = sale_description;
    }
}
