/*
 * Comment bean parsed from JSON; besides the server fields it carries two fields that no reply
 * fills, holding each comment's expand state on the comment object itself.
 */
package com.hj.ibar.bean;

/**
 * 酒局留言。moreStatu、more 不来自 JSON：BarGameCommentAdp 记录“全文/收起”的状态
 * （moreStatu 0 未计算，1 短文，2 长文；more 为 true 时已展开）。
 */
public class BarGameComment {
    private int id;
    /**
     * The full text; the expand state only decides how much of it is shown.
     */
    private String content;
    private String user_img_url;
    private String user_name;
    /**
     * Kept as the String received, with no date parsing.
     */
    private String create_time;
    /**
     * is_master and is_my_comment are int flags from the server, 0 when absent.
     */
    private int is_master;
    private String comment_img_url;
    private int is_my_comment;
    /**
     * A new instance starts with moreStatu 0 and more false: length not yet measured, and
     * collapsed.
     */
    private int moreStatu;
    private boolean more;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_master() {
        return is_master;
    }

    public void setIs_master(int is_master) {
        this.is_master = is_master;
    }

    public String getComment_img_url() {
        return comment_img_url;
    }

    public void setComment_img_url(String comment_img_url) {
        this.comment_img_url = comment_img_url;
    }

    public int getIs_my_comment() {
        return is_my_comment;
    }

    public void setIs_my_comment(int is_my_comment) {
        this.is_my_comment = is_my_comment;
    }

    public int getMoreStatu() {
        return moreStatu;
    }

    public void setMoreStatu(int moreStatu) {
        this.moreStatu = moreStatu;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
