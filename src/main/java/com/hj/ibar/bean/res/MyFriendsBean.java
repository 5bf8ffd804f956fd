package com.hj.ibar.bean.res;

import java.util.List;

/**
 * 新的好友 / 搜索好友
 */
public class MyFriendsBean {
    private List<FriendList> friend_list;

    public List<FriendList> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(List<FriendList> friend_list) {
        this.friend_list = friend_list;
    }

    public class FriendList {
        private int user_id;
        private String name;
        private String img_url;
        private int sex;
        private String description;
        /**
         * 0 未添加, 1 已接受, 2 等待验证, 3 同意添加
         */
        private int follow_status;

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

        public int getFollow_status() {
            return follow_status;
        }

        public void setFollow_status(int follow_status) {
            this.follow_status = follow_status;
        }
    }
}
