/*
 * Holds a list of ArticleBean under catlist; it starts empty rather than null, though the setter
 * can store null.
 */
package com.lorberix.malesocialbase.model.main;

import java.util.ArrayList;
import java.util.List;

public class ArticleListBean
{
    List<ArticleBean> catlist = new ArrayList<>();

    public List<ArticleBean> getCatlist()
    {
        return catlist;
    }

    public void setCatlist(List<ArticleBean> catlist)
    {
        this.catlist = catlist;
    }
}
