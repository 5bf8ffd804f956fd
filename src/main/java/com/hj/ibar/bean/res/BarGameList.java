/*
 * Carries paging counters with three separately named lists of BarGameBean. Nothing links
 * ba_game_list, bar_game_list and game_list: each has its own accessor pair and starts null, so a
 * reader must check which list was actually filled.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.BarGameBean;

import java.util.ArrayList;

public class BarGameList {
    /**
     * Both counters are plain ints with no check that current_page stays at or below total_page.
     */
    private int current_page;
    private int total_page;
    private ArrayList<BarGameBean> ba_game_list;
    private ArrayList<BarGameBean> bar_game_list;
    private ArrayList<BarGameBean> game_list;

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public ArrayList<BarGameBean> getBa_game_list() {
        return ba_game_list;
    }

    public void setBa_game_list(ArrayList<BarGameBean> ba_game_list) {
        this.ba_game_list = ba_game_list;
    }

    public ArrayList<BarGameBean> getBar_game_list() {
        return bar_game_list;
    }

    public void setBar_game_list(ArrayList<BarGameBean> bar_game_list) {
        this.bar_game_list = bar_game_list;
    }

    public ArrayList<BarGameBean> getGame_list() {
        return game_list;
    }

    public void setGame_list(ArrayList<BarGameBean> game_list) {
        this.game_list = game_list;
    }
}
