/*
 * Describes one user row in a fans or follows list: avatar, nickname, title line, tutor flag,
 * whether they are followed, and a numeric id.
 */
package com.lorberix.malesocialbase.model.settings;

public class FansFocusesBean {
    private String headImage;//":"jkxcmvx.jpg",
    private String nickName;//":"昵称",
    private String userTitle;//":"学前端第21天",
    /**
     * An int rather than a boolean: 1 means tutor and 0 means a normal user. Callers mixing this
     * bean with QuestionRelyInReplyBean must convert.
     */
    private int isTutor; //1为导师,0为正常
    /**
     * Exposed through isFocused() and setFocused(), so the bean property name is "focused".
     */
    private boolean isFocused;
    private int userId;

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }

    public int getIsTutor() {
        return isTutor;
    }

    public void setIsTutor(int isTutor) {
        this.isTutor = isTutor;
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
