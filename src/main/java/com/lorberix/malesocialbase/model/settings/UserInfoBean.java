/*
 * Pairs a user's AuthorBean profile with three int counters: attitionCount, fansCount and
 * publishCount. The counters default to 0 until set.
 */
package com.lorberix.malesocialbase.model.settings;

import com.lorberix.malesocialbase.model.main.AuthorBean;

public class UserInfoBean {
    private int attitionCount;
    private int fansCount;
    private int publishCount;

    /**
     * Stays null until setUser is called, so getUser callers must check for null before reading
     * profile fields.
     */
    private AuthorBean user;

    public int getAttitionCount() {
        return attitionCount;
    }

    public void setAttitionCount(int attitionCount) {
        this.attitionCount = attitionCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getPublishCount() {
        return publishCount;
    }

    public void setPublishCount(int publishCount) {
        this.publishCount = publishCount;
    }

    public AuthorBean getUser() {
        return user;
    }

    public void setUser(AuthorBean user) {
        this.user = user;
    }


}
