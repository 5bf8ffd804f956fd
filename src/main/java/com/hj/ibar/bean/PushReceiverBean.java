package com.hj.ibar.bean;

/**
 * 推送透传数据 {"title":..., "content":..., "biz_id":...}
 */
public class PushReceiverBean {
    private String title;
    private String content;
    private int biz_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(int biz_id) {
        this.biz_id = biz_id;
    }
}
