/*
 * Describes the author of a collected article: the avatar, nickname and id that MyCollectionBean
 * carries in its user field, through plain accessors.
 */
package com.lorberix.malesocialbase.model.settings;

public class MyCollectionAuthorBean {
    /**
     * Avatar image address, stored exactly as given with no check here.
     */
    private String headImage;
    private String nickName;
    /**
     * A String: MyCollectionAdapter puts it as the "UserId" extra, which is read with
     * getStringExtra.
     */
    private String userId;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
