/*
 * Wraps the banner list of a server reply, with one getter and setter and no logic.
 */
package com.lorberix.malesocialbase.model.main;

import java.util.ArrayList;
import java.util.List;

public class BannerListBean
{
    /**
     * Starts empty, not null, unless setBannerlist is given null.
     */
    private List<BannerBean> bannerlist = new ArrayList<>();

    public List<BannerBean> getBannerlist()
    {
        return bannerlist;
    }

    public void setBannerlist(List<BannerBean> bannerlist)
    {
        // Stores the given list itself, not a copy.
        this.bannerlist = bannerlist;
    }
}
