/*
 * Drink category bean parsed from JSON, with two image URLs and a local checked flag.
 */
package com.hj.ibar.bean;

/**
 * One drink category of a bar. is_check is the client's own selection state in WDropView.
 */
public class KindItem {
    private int id;
    private String name;
    private String img_url;
    private String img_url_dj;
    /**
     * No reply fills this, so it defaults to false and every parsed category starts unchecked.
     */
    private boolean is_check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getImg_url_dj() {
        return img_url_dj;
    }

    public void setImg_url_dj(String img_url_dj) {
        this.img_url_dj = img_url_dj;
    }

    /**
     * Named isIs_check because the boolean getter pattern puts "is" before the field name
     * is_check.
     */
    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
