/*
 * Drinking-game bean mapped from JSON by field name, one getter and setter pair per field. The two
 * view fields have no JSON counterpart, so after parsing they are null until a list row binds
 * them, and code touching them must expect null for beans not yet shown.
 */
package com.hj.ibar.bean;

import android.widget.TextView;

import java.util.Date;

/**
 * 酒局。tv_people、bt_all 不来自 JSON：BarGameAdp 把当前行的人数和按钮放在这里，报名、取消后直接改它们。
 */
public class BarGameBean {
    private int id;
    private int bar_id;
    private String bar_name;
    private String user_name;
    private String user_img_url;
    private String img_url;
    private String title;
    private String description;
    /**
     * begin_time is a Date, so the JSON library converts the server's time value while parsing,
     * unlike BarGameComment's create_time, which stays a String.
     */
    private Date begin_time;
    /**
     * Text as received, as in BarBean.
     */
    private String distance;
    /**
     * Int fields such as pay_way, people, join_people and type read 0 when a reply leaves them
     * out.
     */
    private int pay_way;
    private int people;
    private int join_people;
    private int type;
    /**
     * A String, so checks against it are text comparisons.
     */
    private String operation_status;
    private TextView tv_people;
    private TextView bt_all;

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

    public String getBar_name() {
        return bar_name;
    }

    public void setBar_name(String bar_name) {
        this.bar_name = bar_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_img_url() {
        return user_img_url;
    }

    public void setUser_img_url(String user_img_url) {
        this.user_img_url = user_img_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(Date begin_time) {
        this.begin_time = begin_time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public int getJoin_people() {
        return join_people;
    }

    public void setJoin_people(int join_people) {
        this.join_people = join_people;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOperation_status() {
        return operation_status;
    }

    public void setOperation_status(String operation_status) {
        this.operation_status = operation_status;
    }

    /**
     * Returns the view last stored for this bean, or null if no row has bound it yet.
     */
    public TextView getTv_people() {
        return tv_people;
    }

    public void setTv_people(TextView tv_people) {
        this.tv_people = tv_people;
    }

    public TextView getBt_all() {
        return bt_all;
    }

    public void setBt_all(TextView bt_all) {
        this.bt_all = bt_all;
    }
}
