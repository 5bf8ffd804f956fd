/*
 * Pairs a BarGameBean with a list of BarGameUserBean entries, that type coming from the adapter
 * package, and an is_master flag held as an int. All three fields start at null or 0.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.adapter.BarGameUserBean;
import com.hj.ibar.bean.BarGameBean;

import java.util.ArrayList;

public class BarGameDetail {
    private BarGameBean game;
    private ArrayList<BarGameUserBean> game_user_list;
    /**
     * An int rather than a boolean; this class fixes no meaning for its values.
     */
    private int is_master;

    public int getIs_master() {
        return is_master;
    }

    public void setIs_master(int is_master) {
        this.is_master = is_master;
    }

    public BarGameBean getGame() {
        return game;
    }

    public void setGame(BarGameBean game) {
        this.game = game;
    }

    public ArrayList<BarGameUserBean> getGame_user_list() {
        return game_user_list;
    }

    public void setGame_user_list(ArrayList<BarGameUserBean> game_user_list) {
        this.game_user_list = game_user_list;
    }
}
