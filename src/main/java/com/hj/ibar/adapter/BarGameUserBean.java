package com.hj.ibar.adapter;

import com.hj.ibar.bean.res.JoinPeople;

/**
 * 酒局详情（BarGameDetail.game_user_list）里的一个参与者，字段同 JoinPeople.People，
 * 所以详情页可以直接交给 JoinPeopleAdp 显示。
 */
public class BarGameUserBean extends JoinPeople.People {
}
