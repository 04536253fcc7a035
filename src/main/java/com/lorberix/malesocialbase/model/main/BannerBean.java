/*
 * Plain holder for one banner: a numeric id, a picture URL, a click URL, an add time and a
 * sequence. Each getter returns its field unchanged, with no parsing or checks, unlike
 * ReplyBean.getCommentTime. addTime and sequence are kept as strings, so callers must parse them
 * before doing any comparison.
 */
package com.lorberix.malesocialbase.model.main;

public class BannerBean
{

    private String addTime;
    private int bannerId;
    private String bannerPicUrl;
    private String clickUrl;
    private String sequence;


    public String getAddTime()
    {
        return addTime;
    }

    public void setAddTime(String addTime)
    {
        this.addTime = addTime;
    }

    public int getBannerId()
    {
        return bannerId;
    }

    public void setBannerId(int bannerId)
    {
        this.bannerId = bannerId;
    }

    public String getBannerPicUrl()
    {
        return bannerPicUrl;
    }

    public void setBannerPicUrl(String bannerPicUrl)
    {
        this.bannerPicUrl = bannerPicUrl;
    }

    public String getClickUrl()
    {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl)
    {
        this.clickUrl = clickUrl;
    }

    public String getSequence()
    {
        return sequence;
    }

    public void setSequence(String sequence)
    {
        this.sequence = sequence;
    }
}
