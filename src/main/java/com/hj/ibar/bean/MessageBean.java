/*
 * A mutable holder for one message entry, built only from private fields with plain getter and
 * setter pairs that store and return values without checking or converting them. It groups the
 * sender's id, name, image address and sex, a business item's id, type and image address, several
 * game identifiers, a title, content, creation time and status codes. MessageList carries a list
 * of these objects together with paging data. Apart from is_open, every field starts at the Java
 * default of 0 or null until its setter is called.
 */
package com.hj.ibar.bean;

import java.util.Date;

public class MessageBean {
    private int biz_id;
    private String biz_img_url;
    private int biz_type;
    private String content;
    /**
     * java.util.Date is mutable and the getter returns this same reference, so changing the
     * returned Date also changes the value held here.
     */
    private Date create_time;
    private String game_id;
    /**
     * MessageList has a field of the same name and type; nothing in either class copies one value
     * into the other.
     */
    private int game_invite_messsion_count;
    private String game_sign;
    private String game_user_id;
    private int notification_id;
    private int operation_status;//有无操作
    private int status;
    private String title;
    private int user_id;
    private String user_img_url;
    private String user_name;
    private int user_sex;
    /**
     * The explicit false matches the Java default, so a new object reports isIs_open() as false
     * until setIs_open(true) is called.
     */
    private boolean is_open=false;

    public int getGame_invite_messsion_count() {
        return game_invite_messsion_count;
    }

    public void setGame_invite_messsion_count(int game_invite_messsion_count) {
        this.game_invite_messsion_count = game_invite_messsion_count;
    }

    public int getOperation_status() {
        return operation_status;
    }

    public void setOperation_status(int operation_status) {
        this.operation_status = operation_status;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_sign() {
        return game_sign;
    }

    public void setGame_sign(String game_sign) {
        this.game_sign = game_sign;
    }

    public String getGame_user_id() {
        return game_user_id;
    }

    public void setGame_user_id(String game_user_id) {
        this.game_user_id = game_user_id;
    }

    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getBiz_img_url() {
        return biz_img_url;
    }

    public void setBiz_img_url(String biz_img_url) {
        this.biz_img_url = biz_img_url;
    }

    public int getBiz_type() {
        return biz_type;
    }

    public void setBiz_type(int biz_type) {
        this.biz_type = biz_type;
    }

    public int getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(int biz_id) {
        this.biz_id = biz_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_img_url() {
        return user_img_url;
    }

    public void setUser_img_url(String user_img_url) {
        this.user_img_url = user_img_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * The accessor reads isIs_open because the JavaBeans "is" prefix for a boolean getter is
     * placed ahead of the field name is_open.
     */
    public boolean isIs_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }
}
