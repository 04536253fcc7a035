/*
 * Holds one channel's fields, with getters and setters, plus identity and parcel rules. Equality
 * and hashing use only cateId, so copies made by a parcel or by storage match the original in
 * lists and hash sets. The parcel layout is a fixed order of int, string, int, int, shared by the
 * writer and the reader.
 */
package com.lorberix.malesocialbase.model.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel (article category). Parcelable so channel lists can travel in an Intent; also
 * kept in local storage as Gson JSON.
 */
public class ChannelBean implements Parcelable
{
    private int cateId;
    private String cateName;
    /**
     * Kept as sent; nothing here sorts by it, so list order comes from the caller.
     */
    private int cateSort; // 排序
    /**
     * Any value other than 1 counts as not hot.
     */
    private int isHot; // 1为热门

    public int getCateId()
    {
        return cateId;
    }

    public void setCateId(int cateId)
    {
        this.cateId = cateId;
    }

    public String getCateName()
    {
        return cateName;
    }

    public void setCateName(String cateName)
    {
        this.cateName = cateName;
    }

    public int getCateSort()
    {
        return cateSort;
    }

    public void setCateSort(int cateSort)
    {
        this.cateSort = cateSort;
    }

    public int getIsHot()
    {
        return isHot;
    }

    public void setIsHot(int isHot)
    {
        this.isHot = isHot;
    }

    /**
     * Two channels are equal when their cateId is equal, so List.remove finds a channel that came
     * back through a parcel or from storage.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof ChannelBean))
        {
            return false;
        }
        // Name, sort and hot flag are ignored, so a renamed channel with the same id still counts
        // as equal.
        return cateId == ((ChannelBean) o).cateId;
    }

    @Override
    public int hashCode()
    {
        // Matches equals: equal ids give equal hashes, e.g. cateId 7 hashes to 7.
        return cateId;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so 0 is the only flag.
        return 0;
    }

    /*
      Parcelable 的序列化/反序列化机制实现，频道列表通过 Intent 在 Activity 之间传递
     */
    public static final Creator<ChannelBean> CREATOR = new Creator<ChannelBean>()
    {
        @Override
        public ChannelBean createFromParcel(Parcel source)
        {
            // Same order as writeToParcel.
            ChannelBean channelBean = new ChannelBean();
            // Same field order as the writer; a mismatch would shift every later field.
            channelBean.setCateId(source.readInt());
            channelBean.setCateName(source.readString());
            channelBean.setCateSort(source.readInt());
            channelBean.setIsHot(source.readInt());
            return channelBean;
        }

        @Override
        public ChannelBean[] newArray(int size)
        {
            // Empty slots for the framework to fill when it reads an array.
            return new ChannelBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the parcel layout; keep it in step with createFromParcel.
        dest.writeInt(cateId);
        // A null name is written as null and comes back as null.
        dest.writeString(cateName);
        dest.writeInt(cateSort);
        dest.writeInt(isHot);
    }
}
