/*
 * Holds one list entry's fields for an article or question, with plain getters and setters and no
 * logic. Two fields start with values: the photo list begins empty, and the rest take Java
 * defaults, so missing numbers read as 0.
 */
package com.lorberix.malesocialbase.model.main;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of an article or question list.
 */
public class ArticleBean
{
    /**
     * An int here, while ArticleContentListBean keeps articleId as a String.
     */
    private int articleId;
    private int categoryId;
    /**
     * Null when the server sends no author, so check it before use.
     */
    private AuthorBean user;
    /**
     * Kept as the text the server sent; nothing here parses it.
     */
    private String addTime;
    private String title;
    private String content;
    /**
     * A String, unlike praiseCount and readCount, so it may be null where those read 0.
     */
    private String commentCount;
    /**
     * An int, so a missing count reads as 0.
     */
    private int praiseCount;
    private int readCount;
    /**
     * Starts empty, so a missing key gives the no-image layout. An explicit JSON null still
     * makes it null, which FocusListViewAdapter does not check.
     */
    private List<PhotoBean> articlePhoto = new ArrayList<>();
    /**
     * Kept apart from articlePhoto.size(), so the two can disagree if the server sends them
     * unmatched.
     */
    private int photoType; // 0 到 3，图片数，3 张及以上都是 3

    public int getArticleId()
    {
        return articleId;
    }

    public void setArticleId(int articleId)
    {
        this.articleId = articleId;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public AuthorBean getUser()
    {
        return user;
    }

    public void setUser(AuthorBean user)
    {
        this.user = user;
    }

    public String getAddTime()
    {
        return addTime;
    }

    public void setAddTime(String addTime)
    {
        this.addTime = addTime;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(String commentCount)
    {
        this.commentCount = commentCount;
    }

    public int getPraiseCount()
    {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount)
    {
        this.praiseCount = praiseCount;
    }

    public int getReadCount()
    {
        return readCount;
    }

    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }

    public List<PhotoBean> getArticlePhoto()
    {
        return articlePhoto;
    }

    public void setArticlePhoto(List<PhotoBean> articlePhoto)
    {
        // Stores the given list itself; a null here undoes the empty default.
        this.articlePhoto = articlePhoto;
    }

    public int getPhotoType()
    {
        return photoType;
    }

    public void setPhotoType(int photoType)
    {
        this.photoType = photoType;
    }
}
