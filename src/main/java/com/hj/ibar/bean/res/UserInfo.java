package com.hj.ibar.bean.res;

import com.hj.ibar.bean.UserBean;

/** 用户资料（user/info） */
public class UserInfo {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
