/*
 * Holds one row of the user's own questions: the question id, its title, when it was added and how
 * often it was read, through plain accessors.
 */
package com.lorberix.malesocialbase.model.settings;

public class MyAskBean {
    /**
     * Id of the asked question; MyAnswerBean uses the same name for the question an answer belongs
     * to.
     */
    private int articleId;
    private String title;
    /**
     * Read as "yyyy-MM-dd"; only that prefix matters.
     */
    private String addTime;
    private int readCount;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
