/*
 * Holds the startup data returned as one object: a list of cities as id and name pairs, a
 * recommend value with an address string, an upgrade version string and an is_message string. No
 * field has an initializer, so city_list stays null until setCity_list is called.
 */
package com.hj.ibar.bean.res;

import java.util.ArrayList;

public class AppInit {
    private ArrayList<CityItem> city_list;
    private int recommend;
    private String recommend_url;
    private String upgrade_version;
    /**
     * A String, not a boolean or int, so callers must compare it as text.
     */
    private String is_message;



    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getRecommend_url() {
        return recommend_url;
    }

    public void setRecommend_url(String recommend_url) {
        this.recommend_url = recommend_url;
    }

    public String getUpgrade_version() {
        return upgrade_version;
    }

    public void setUpgrade_version(String upgrade_version) {
        this.upgrade_version = upgrade_version;
    }

    public String getIs_message() {
        return is_message;
    }

    public void setIs_message(String is_message) {
        this.is_message = is_message;
    }

    public ArrayList<CityItem> getCity_list() {
        return city_list;
    }

    public void setCity_list(ArrayList<CityItem> city_list) {
        this.city_list = city_list;
    }



    /**
     * An inner class, so each CityItem is tied to an enclosing AppInit instance.
     */
    public class CityItem {
        private int city_id;
        private String city_name;

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
    }
}
