package com.hj.ibar.bean.res;

/**
 * 酒吧详情的轮播图片
 */
public class BarImageBean {
    private String img_url;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
