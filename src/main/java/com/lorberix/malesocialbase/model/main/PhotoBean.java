/*
 * Wraps one picture address behind a getter and setter and holds nothing else.
 */
package com.lorberix.malesocialbase.model.main;

/**
 * One picture of an ArticleBean.
 */
public class PhotoBean
{
    private String photoUrl;

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl)
    {
        this.photoUrl = photoUrl;
    }
}
