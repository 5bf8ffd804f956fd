/*
 * Holds everything for one user detail view: a UserBean, an album list, a game list, a set of
 * counts, an isMe boolean and an isMyFriend int. Most fields are public, so code may bypass the
 * accessors. user starts as a fresh UserBean and albumList starts as an empty list, while gameList
 * starts null. Every count is set on its own and is never computed from the lists. Its
 * UserAlbumInfo is an inner class of its own that mirrors the fields of
 * UserAlbumBean.UserAlbumInfo.
 */
package com.hj.ibar.bean.res;

import com.hj.ibar.bean.BarGameBean;
import com.hj.ibar.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserDetailPageBean {

    /**
     * The only private field, so it is reached only through getGameList and setGameList, and
     * unlike albumList it starts null.
     */
    private ArrayList<BarGameBean> gameList;

    /**
     * Independent of albumList.size(); for example, albumCount 12 can sit beside a list of 6
     * entries.
     */
    public int albumCount;
    public int friendsCount;
    public int gamesCount;
    public int message_count;
    public int new_friend_count;

    /**
     * These five counters are independent ints; no method sums them or checks them against each
     * other.
     */
    public int red_distribution_count;
    public int red_finish_count;
    public int red_order_count;
    public int red_pay_count;
    public int red_wine_count;

    /**
     * Under JavaBeans naming, isMe() and setMe() describe a property called me, while the public
     * field itself is named isMe.
     */
    public boolean isMe;
    /**
     * An int, unlike the boolean isMe, and its values are not fixed in this class.
     */
    public int isMyFriend;

    /**
     * Starting with a new UserBean means getUser() returns non-null until setUser(null) is called.
     */
    public UserBean user=new UserBean();
    /**
     * The element type is the inner class declared below, not UserAlbumBean.UserAlbumInfo.
     */
    public List<UserAlbumInfo> albumList = new ArrayList<UserAlbumInfo>();


    public int getIsMyFriend() {
        return isMyFriend;
    }

    public void setIsMyFriend(int isMyFriend) {
        this.isMyFriend = isMyFriend;
    }

    public ArrayList<BarGameBean> getGameList() {
        return gameList;
    }

    public void setGameList(ArrayList<BarGameBean> gameList) {
        this.gameList = gameList;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public void setGamesCount(int gamesCount) {
        this.gamesCount = gamesCount;
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public int getNew_friend_count() {
        return new_friend_count;
    }

    public void setNew_friend_count(int new_friend_count) {
        this.new_friend_count = new_friend_count;
    }

    public int getRed_distribution_count() {
        return red_distribution_count;
    }

    public void setRed_distribution_count(int red_distribution_count) {
        this.red_distribution_count = red_distribution_count;
    }

    public int getRed_finish_count() {
        return red_finish_count;
    }

    public void setRed_finish_count(int red_finish_count) {
        this.red_finish_count = red_finish_count;
    }

    public int getRed_order_count() {
        return red_order_count;
    }

    public void setRed_order_count(int red_order_count) {
        this.red_order_count = red_order_count;
    }

    public int getRed_pay_count() {
        return red_pay_count;
    }

    public void setRed_pay_count(int red_pay_count) {
        this.red_pay_count = red_pay_count;
    }

    public int getRed_wine_count() {
        return red_wine_count;
    }

    public void setRed_wine_count(int red_wine_count) {
        this.red_wine_count = red_wine_count;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public List<UserAlbumInfo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<UserAlbumInfo> albumList) {
        this.albumList = albumList;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }




    /**
     * An inner, non-static class, so each entry is tied to an enclosing UserDetailPageBean. It is
     * distinct from UserAlbumBean.UserAlbumInfo, even with identical fields.
     */
    public class UserAlbumInfo {

        public int id;
        public String img_url;
        public String img_url_208_208;
        public int operation_count;
        public int has_operation;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getImg_url_208_208() {
            return img_url_208_208;
        }

        public void setImg_url_208_208(String img_url_208_208) {
            this.img_url_208_208 = img_url_208_208;
        }

        public int getOperation_count() {
            return operation_count;
        }

        public void setOperation_count(int operation_count) {
            this.operation_count = operation_count;
        }

        public int getHas_operation() {
            return has_operation;
        }

        public void setHas_operation(int has_operation) {
            this.has_operation = has_operation;
        }
    }
}
