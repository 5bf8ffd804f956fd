/*
 * Holds an album count, a page total, an isMe value and a list of album entries. The fields are
 * public, so they can be read or written directly as well as through the accessors.
 * user_album_list starts as an empty ArrayList, while album_count is set on its own and need not
 * equal the list size. Each UserAlbumInfo entry carries an id, two image addresses, an operation
 * count and a has_operation value.
 */
package com.hj.ibar.bean.res;

import java.util.ArrayList;
import java.util.List;

public class UserAlbumBean {

    public int album_count;
    public int total_page;
    /**
     * Held as an int here, while UserDetailPageBean stores isMe as a boolean, so the two cannot be
     * assigned to each other directly.
     */
    public int isMe;
    /**
     * Starts empty so that iterating before any set is safe, but setUser_album_list accepts null
     * and would replace it.
     */
    public List<UserAlbumInfo> user_album_list = new ArrayList<UserAlbumInfo>();


    public List<UserAlbumInfo> getUser_album_list() {
        return user_album_list;
    }

    public void setUser_album_list(List<UserAlbumInfo> user_album_list) {
        this.user_album_list = user_album_list;
    }

    public int getAlbum_count() {
        return album_count;
    }

    public void setAlbum_count(int album_count) {
        this.album_count = album_count;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getIsMe() {
        return isMe;
    }

    public void setIsMe(int isMe) {
        this.isMe = isMe;
    }


    /**
     * A separate type from UserDetailPageBean.UserAlbumInfo even though the fields match, so
     * moving entries between the two needs a field-by-field copy.
     */
    public class UserAlbumInfo {

        public int id;
        public String img_url;
        /**
         * A second image address stored beside img_url; nothing here keeps the two in step.
         */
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
