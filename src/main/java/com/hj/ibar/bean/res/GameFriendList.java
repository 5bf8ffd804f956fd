package com.hj.ibar.bean.res;

import java.util.List;

/**
 * 好友列表
 */
public class GameFriendList {
    private int new_friend_count;
    private List<GameFriendListItem> friend_list;

    public int getNew_friend_count() {
        return new_friend_count;
    }

    public void setNew_friend_count(int new_friend_count) {
        this.new_friend_count = new_friend_count;
    }

    public List<GameFriendListItem> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(List<GameFriendListItem> friend_list) {
        this.friend_list = friend_list;
    }

    public class GameFriendListItem {
        private int user_id;
        private String name;
        private String img_url;
        private int sex;
        private String description;
        /**
         * 分组字母 "A".."Z"，"#" 为最近添加的好友
         */
        private String initial;
        private String game_invite_id;
        /**
         * 本地标记，不来自服务器
         */
        private String game_invite_id_loacal;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getInitial() {
            return initial;
        }

        public void setInitial(String initial) {
            this.initial = initial;
        }

        public String getGame_invite_id() {
            return game_invite_id;
        }

        public void setGame_invite_id(String game_invite_id) {
            this.game_invite_id = game_invite_id;
        }

        public String getGame_invite_id_loacal() {
            return game_invite_id_loacal;
        }

        public void setGame_invite_id_loacal(String game_invite_id_loacal) {
            this.game_invite_id_loacal = game_invite_id_loacal;
        }
    }
}
