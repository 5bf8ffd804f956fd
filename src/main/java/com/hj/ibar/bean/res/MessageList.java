/*
 * Holds one page of MessageBean entries together with total_page and an invite count. Unlike
 * BarGameList, it has no current_page field, so the caller has to track which page it asked for.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.MessageBean;

import java.util.ArrayList;

public class MessageList {
    /**
     * It has the same name as the field on MessageBean; nothing here derives it from
     * notification_list.
     */
    private int game_invite_messsion_count;
    private int total_page;
    private ArrayList<MessageBean> notification_list;

    public int getGame_invite_messsion_count() {
        return game_invite_messsion_count;
    }

    public void setGame_invite_messsion_count(int game_invite_messsion_count) {
        this.game_invite_messsion_count = game_invite_messsion_count;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public ArrayList<MessageBean> getNotification_list() {
        return notification_list;
    }

    public void setNotification_list(ArrayList<MessageBean> notification_list) {
        this.notification_list = notification_list;
    }
}
