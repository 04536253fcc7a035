/*
 * Current user record kept on the device: id, profile, phone-number login and session values, set
 * through setters and stored and restored whole by Java serialization, so every field travels
 * together.
 */
package com.lorberix.malesocialbase.model.user;

import java.io.Serializable;

/**
 * 本地保存的当前用户, User 以 Java 序列化的方式存储.
 */
public class UserBean implements Serializable
{
    /**
     * Fixed so a user saved earlier still reads back after the class changes; added fields then
     * come back as null or 0, but changing this value or a field's type makes reading the saved
     * user fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only numeric field; every other value, coordinates included, is kept as a string.
     */
    private int userId;
    private String nickName;
    private String headImage;
    private String expiresTime;//":"yyyy-MM-dd HH:mm:ss"
    private String userName;//手机号
    private String password;
    private String accountId;
    private String createDate;
    private String lat;
    private String lng;
    private String token;
    private String userIp;

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getHeadImage()
    {
        return headImage;
    }

    public void setHeadImage(String headImage)
    {
        this.headImage = headImage;
    }

    public String getExpiresTime()
    {
        return expiresTime;
    }

    public void setExpiresTime(String expiresTime)
    {
        this.expiresTime = expiresTime;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public void setLat(String lat)
    {
        this.lat = lat;
    }

    public void setLng(String lng)
    {
        this.lng = lng;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setUserIp(String userIp)
    {
        this.userIp = userIp;
    }
}
