/*
 * Bean with one int game_id, left at 0 when the JSON has no such field.
 */
package com.hj.ibar.bean;

/**
 * 对暗号（game/match/sign）的结果：暗号对应的酒局 id。
 */
public class Anhao {
    private int game_id;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }
}
