/*
 * Wraps one ArticleContentListBean under the name catlist, with a plain getter and setter.
 */
package com.lorberix.malesocialbase.model.main;

public class ArticleContentBean
{
    private ArticleContentListBean catlist;

    public ArticleContentListBean getCatlist()
    {
        return catlist;
    }

    public void setCatlist(ArticleContentListBean catlist)
    {
        this.catlist = catlist;
    }
}
