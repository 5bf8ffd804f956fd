/*
 * One page of comments from the comment list reply, with the page count used for paging.
 */
package com.hj.ibar.bean;

import java.util.ArrayList;

/**
 * 酒局留言列表（game/comment/list）。is_join_game 为 "0" 时当前用户没有加入该酒局，不能留言。
 */
public class BarGameCommentList {
    private int total_page;
    /**
     * Kept as a String, so the "0" check is a text comparison, and null when the field is missing.
     */
    private String is_join_game;
    /**
     * null, not empty, when the reply omits the list.
     */
    private ArrayList<BarGameComment> bar_game_comment_list;

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public String getIs_join_game() {
        return is_join_game;
    }

    public void setIs_join_game(String is_join_game) {
        this.is_join_game = is_join_game;
    }

    public ArrayList<BarGameComment> getBar_game_comment_list() {
        return bar_game_comment_list;
    }

    public void setBar_game_comment_list(ArrayList<BarGameComment> bar_game_comment_list) {
        this.bar_game_comment_list = bar_game_comment_list;
    }
}
