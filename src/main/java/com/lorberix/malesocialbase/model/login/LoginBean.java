/*
 * Holds the fields of a login reply, one for one, with plain getters and setters. It has no logic
 * and does no checks, so any field may be null or 0 when the reply leaves it out.
 */
package com.lorberix.malesocialbase.model.login;

/**
 * The data of a login answer. LoginActivity and MainActivity copy every field into a
 * UserBean; the app never reads token after that.
 */
public class LoginBean
{
    /**
     * Kept as a String, unlike userId, which is an int.
     */
    private String accountId;
    private String createDate;
    /**
     * Kept as text, not as a date, so the one reading it must parse the stated pattern.
     */
    private String expiresTime; // yyyy-MM-dd HH:mm:ss，过期后不再自动登录
    private String headImage;
    /**
     * Latitude and longitude are kept as text, as received; nothing here parses them.
     */
    private String lat;
    private String lng;
    private String nickName;
    /**
     * Held as received; no copy is made and the text is not checked.
     */
    private String token;
    /**
     * An int, so a missing value reads as 0 rather than null.
     */
    private int userId;
    /**
     * The address as text, as the server sent it.
     */
    private String userIp;

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public String getExpiresTime()
    {
        return expiresTime;
    }

    public void setExpiresTime(String expiresTime)
    {
        this.expiresTime = expiresTime;
    }

    public String getHeadImage()
    {
        return headImage;
    }

    public void setHeadImage(String headImage)
    {
        this.headImage = headImage;
    }

    public String getLat()
    {
        return lat;
    }

    public void setLat(String lat)
    {
        this.lat = lat;
    }

    public String getLng()
    {
        return lng;
    }

    public void setLng(String lng)
    {
        this.lng = lng;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getUserIp()
    {
        return userIp;
    }

    public void setUserIp(String userIp)
    {
        this.userIp = userIp;
    }
}
