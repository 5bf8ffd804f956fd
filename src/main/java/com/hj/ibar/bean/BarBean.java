/*
 * JSON bean for a bar, one getter and setter per field. Fields a reply leaves out stay at 0, 0.0
 * or null, so code reading the list id must not assume id is set, and the reverse for detail
 * replies.
 */
package com.hj.ibar.bean;

/**
 * 酒吧信息：列表里用 bar_id，详情（BarDetail.bar）里用 id
 */
public class BarBean {
    private int id;
    private int bar_id;
    private String name;
    private String img_url;
    private String img_logo;
    /**
     * distance is kept as the server's text, while latitude and longitude are doubles, so only the
     * coordinates can be used in arithmetic.
     */
    private String distance;
    private int order_people;
    private String style_names;
    private String address;
    private String notice;
    private String phone;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * SearchBarAct passes this value as the bar_id extra when it opens the bar detail screen.
     */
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

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_logo() {
        return img_logo;
    }

    public void setImg_logo(String img_logo) {
        this.img_logo = img_logo;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getOrder_people() {
        return order_people;
    }

    public void setOrder_people(int order_people) {
        this.order_people = order_people;
    }

    public String getStyle_names() {
        return style_names;
    }

    public void setStyle_names(String style_names) {
        this.style_names = style_names;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
