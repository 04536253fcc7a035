/*
 * Holds one user's profile fields and can travel through a Parcel. Fields are plain values with
 * getters and setters. The parcel writes and reads them in one fixed order of int, four strings
 * and two ints, and the flag fields use small int codes, not booleans.
 */
package com.lorberix.malesocialbase.model.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The author of an article, question or reply, and the user of a profile.
 * Parcelable because ReplyBean carries it in its parcel.
 */
public class AuthorBean implements Parcelable
{
    private int userId;
    private String nickName; // "匿名" 为匿名提问
    private String headImage;
    private String userTitle; // 签名
    private String userBrief; // 简介
    /**
     * Any value other than 1 counts as not a tutor.
     */
    private int isTutor; // 1为导师,0为正常
    /**
     * Any value other than 1, including a missing 0, counts as female.
     */
    private int userSex; // 1为男,其他为女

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

    public String getUserTitle()
    {
        return userTitle;
    }

    public void setUserTitle(String userTitle)
    {
        this.userTitle = userTitle;
    }

    public String getUserBrief()
    {
        return userBrief;
    }

    public void setUserBrief(String userBrief)
    {
        this.userBrief = userBrief;
    }

    public int getIsTutor()
    {
        return isTutor;
    }

    public void setIsTutor(int isTutor)
    {
        this.isTutor = isTutor;
    }

    public int getUserSex()
    {
        return userSex;
    }

    public void setUserSex(int userSex)
    {
        this.userSex = userSex;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special contents flag is needed.
        return 0;
    }

    /*
      Parcelable 的序列化/反序列化机制实现，ReplyBean 把 user 作为 Parcelable 写入
     */
    public static final Creator<AuthorBean> CREATOR = new Creator<AuthorBean>()
    {
        @Override
        public AuthorBean createFromParcel(Parcel source)
        {
            // Same order as writeToParcel.
            AuthorBean authorBean = new AuthorBean();
            // Reads must match the write order exactly; a swap would put strings in int fields and
            // shift every later field.
            authorBean.setUserId(source.readInt());
            // readString gives back null for a null that was written, so absent names survive the
            // trip.
            authorBean.setNickName(source.readString());
            authorBean.setHeadImage(source.readString());
            authorBean.setUserTitle(source.readString());
            authorBean.setUserBrief(source.readString());
            authorBean.setIsTutor(source.readInt());
            authorBean.setUserSex(source.readInt());
            return authorBean;
        }

        @Override
        public AuthorBean[] newArray(int size)
        {
            // Empty slots, which the framework fills when it reads an array.
            return new AuthorBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the parcel layout; keep it in step with createFromParcel.
        dest.writeInt(userId);
        // writeString accepts null, so a missing nickname needs no special marker.
        dest.writeString(nickName);
        dest.writeString(headImage);
        dest.writeString(userTitle);
        dest.writeString(userBrief);
        dest.writeInt(isTutor);
        // Last in the layout; a new field must be added at the same spot on both sides.
        dest.writeInt(userSex);
    }
}
