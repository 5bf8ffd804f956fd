package com.hj.ibar.bean.res;

/**
 * 酒局的参与者。People 是 JoinPeopleAdp 的一行。
 */
public class JoinPeople {

    /**
     * game_user_id 是报名记录的 id：为空（"" 或 "null"）时此人只是被邀请、还没接受。
     */
    public static class People {
        private int user_id;
        private int sex;
        private String user_img_url;
        private String img_url;
        private String user_name;
        private String description;
        private String game_user_id;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getUser_img_url() {
            return user_img_url;
        }

        public void setUser_img_url(String user_img_url) {
            this.user_img_url = user_img_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getGame_user_id() {
            return game_user_id;
        }

        public void setGame_user_id(String game_user_id) {
            this.game_user_id = game_user_id;
        }
    }
}
