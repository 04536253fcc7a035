/*
 * Holds two ReplyBean lists, catlist and hotlist, both starting empty. The setters replace the
 * lists outright, and the getters return the same list objects, so changes made by callers show up
 * here.
 */
package com.lorberix.malesocialbase.model.main;

import java.util.ArrayList;
import java.util.List;

public class ReplyListBean
{
    List<ReplyBean> catlist = new ArrayList<>(); // 最新回复
    List<ReplyBean> hotlist = new ArrayList<>(); // 最热回复

    public List<ReplyBean> getCatlist()
    {
        return catlist;
    }

    public void setCatlist(List<ReplyBean> catlist)
    {
        this.catlist = catlist;
    }

    public List<ReplyBean> getHotlist()
    {
        return hotlist;
    }

    public void setHotlist(List<ReplyBean> hotlist)
    {
        this.hotlist = hotlist;
    }
}
