/*
 * Holds the fields of one article or question detail, with plain getters and setters and no logic.
 * The counts are ints apart from commentCount, and the id is text, so callers compare ids as
 * strings.
 */
package com.lorberix.malesocialbase.model.main;

/**
 * The one article or question held by ArticleContentBean.catlist.
 */
public class ArticleContentListBean
{
    /**
     * A String here; comparing it with ArticleBean's int id needs a conversion.
     */
    private String articleId;
    private String title;
    /**
     * No default, so it is null when the reply has no author.
     */
    private AuthorBean author;
    /**
     * HTML for an article. For a question it is the "<br>"-joined ContentBean pieces.
     */
    private String content;
    /**
     * Kept as received; nothing here formats or parses it.
     */
    private String addTime;
    /**
     * ints default to 0 when the key is absent.
     */
    private int readCount;
    private int collectCount;
    private int praiseCount;
    /**
     * Kept as the category number; nothing here checks it against the channel ids.
     */
    private int categoryId;
    /**
     * A String, because DetailFragment passes it straight to TextView.setText.
     */
    private String commentCount;

    public String getArticleId()
    {
        return articleId;
    }

    public void setArticleId(String articleId)
    {
        this.articleId = articleId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public AuthorBean getAuthor()
    {
        return author;
    }

    public void setAuthor(AuthorBean author)
    {
        this.author = author;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getAddTime()
    {
        return addTime;
    }

    public void setAddTime(String addTime)
    {
        this.addTime = addTime;
    }

    public int getReadCount()
    {
        return readCount;
    }

    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }

    public int getCollectCount()
    {
        return collectCount;
    }

    public void setCollectCount(int collectCount)
    {
        this.collectCount = collectCount;
    }

    public int getPraiseCount()
    {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount)
    {
        this.praiseCount = praiseCount;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(String commentCount)
    {
        this.commentCount = commentCount;
    }
}
